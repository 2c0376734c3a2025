/*
 * Handles Ajax GET requests the same way as AjaxProcesserServlet, except that the reply uses
 * UTF-8. Before processing, it also marks the request with a "__UTF8__" attribute. This doGet
 * fully replaces the parent's method and does not call it, so the GBK content type is never set on
 * this path.
 */
package cn.welnetor.jraf.web;

import cn.welnetor.jraf.impl.AjaxRequestProcessor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 为用户前端提供业务操作或查询支持Servlet, Ajax模式，UTF-8编码
 * 
 * 
 */
public final class AjaxUTFProcesserServlet extends AjaxProcesserServlet {

    // ~ Static fields/initializers
    // =============================================

    /** Ajax返回的Response页面类型. */
    private static final String XML_UTF8_CONTENT_TYPE = "text/xml; charset=UTF-8";

    // ~ Constructors
    // ===========================================================

    /**
     * servlet的构造方法.
     */
    public AjaxUTFProcesserServlet() {
        super();
    }

    // ~ Methods
    // ================================================================

    /**
     * 完成doGet()方法.
     *
     * @param request
     *            javax.servlet.http.HttpServletRequest
     * @param response
     *            javax.servlet.http.HttpServletResponse
     * @throws javax.servlet.ServletException
     * @throws java.io.IOException
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        /* Ajax模式整个容器统一UTF-8编码 */
        response.setContentType(XML_UTF8_CONTENT_TYPE);
        // 设置UTF8编码的标识
        request.setAttribute("__UTF8__", "UTF8");
        // By this point the content type and the "__UTF8__" attribute are already set, so the
        // processor sees both when it reads the request and writes the reply.
        AjaxRequestProcessor processer = new AjaxRequestProcessor();
        processer.process(request, response, this
                .getServletContext());
    }

    private static final long serialVersionUID = 0;
}
