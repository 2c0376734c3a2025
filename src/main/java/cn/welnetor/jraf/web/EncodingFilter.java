/*
 * Sets the character encoding of each filtered request before the rest of the chain runs, using
 * the encoding init parameter, or ASCII when it is absent.
 */
package cn.welnetor.jraf.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 指定HTTP请求信息<code>HttpServletRequest</code>的缺省字符编码
 */
public final class EncodingFilter implements Filter {
    private FilterConfig filterConfig = null;

    /**
     * Used when the init parameter is missing; an empty string from the parameter still replaces
     * it, because only null is checked.
     */
    private String encoding = "ASCII";

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;

        if (null != filterConfig.getInitParameter("encoding")) encoding = filterConfig.getInitParameter("encoding");
    }

    public void destroy() {
        this.filterConfig = null;

        this.encoding = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        ((HttpServletRequest) request).setCharacterEncoding(encoding);

        // setCharacterEncoding only takes effect if nothing earlier has read parameters or the
        // body, so this filter has to run before such code.
        chain.doFilter(request, response);
    }
}
