/*
 * Answers Ajax GET requests with XML. It sets a GBK content type and then hands the request, the
 * response and the servlet context to an AjaxRequestProcessor, which does all the business
 * handling.
 */
package cn.welnetor.jraf.web;

import cn.welnetor.jraf.impl.AjaxRequestProcessor;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 利用Ajax技术实现为用户前端提供业务操作或查询支持Servlet, Ajax模式.
 * 
 * 
 */
public class AjaxProcesserServlet extends HttpProcesserServlet {

	/** Ajax返回的Response页面类型. */
	private static final String XML_CONTENT_TYPE = "text/xml; charset=GBK";

	// ///////////////////////////////////////////服务器生命周期方法开始////////////////////////////////////////////////

	/**
	 * servlet的构造方法.
	 */
	public AjaxProcesserServlet() {
		super();
	}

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
		/* Ajax模式返回GBK编码的xml */
		response.setContentType(XML_CONTENT_TYPE);
		// A new processor is created for each request, so no processor state is carried from one
		// request to the next.
		AjaxRequestProcessor processer = new AjaxRequestProcessor();
		processer.process(request, response, this
				.getServletContext());
	}

	private static final long serialVersionUID = 0;
}
