package cn.welnetor.jraf.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class GZipEncodeFilter implements Filter {

    private FilterConfig filterConfig = null;

    private int minimumThreshold = 128;

    /**
     * 采用GZip压缩的阈值，即响应内容超过此值时采用压缩，默认为0
     */
    protected int compressionThreshold;

    public void init(FilterConfig filterConfig) {

        this.filterConfig = filterConfig;

        if (filterConfig != null) {
            String str = filterConfig.getInitParameter("compressionThreshold");

            if (str != null) {
                compressionThreshold = Integer.parseInt(str);

                if ((compressionThreshold != 0) && (compressionThreshold < minimumThreshold)) {
                    compressionThreshold = minimumThreshold;
                }
            } else {
                compressionThreshold = 0;
            }
        } else {
            compressionThreshold = 0;
        }
    }

    public void setFilterConfig(FilterConfig filterConfig) {
        init(filterConfig);
    }

    public FilterConfig getFilterConfig() {
        return filterConfig;
    }

    public void destroy() {
        this.filterConfig = null;
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) request;

        HttpServletResponse httpServletResponse = (HttpServletResponse) response;

        String filterSign = (String) httpServletRequest.getAttribute("GZipEncodeFilter.zip");

        if ("true".equals(filterSign)) {
            chain.doFilter(request, response);
            return;
        } else {
            httpServletRequest.setAttribute("GZipEncodeFilter.zip", "true");
        }

        int gzipFlag = 0;
        String zipType = null;

        String acceptEncoding = httpServletRequest.getHeader("Accept-Encoding");

        if (null != acceptEncoding) {
            acceptEncoding = acceptEncoding.toLowerCase();

            if (acceptEncoding.indexOf("gzip") != -1) {
                zipType = "gzip";
                gzipFlag = 1;
            } else if (acceptEncoding.indexOf("x-gzip") != -1) {
                zipType = "x-gzip";
                gzipFlag = 1;
            }
        }

        if (gzipFlag == 0) {
            chain.doFilter(request, response);
        } else {
            GZipEncodeFilter$GZipEncodableResponse encodableResponse = new GZipEncodeFilter$GZipEncodableResponse(
                    this, httpServletResponse, zipType);
            encodableResponse.setCompressionThreshold(this.compressionThreshold);

            // 出错时不结束压缩输出，由容器回答错误
            chain.doFilter(request, encodableResponse);
            encodableResponse.finishResponse();
        }
    }
}
