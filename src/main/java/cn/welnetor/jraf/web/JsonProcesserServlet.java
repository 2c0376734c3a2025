package cn.welnetor.jraf.web;

import cn.welnetor.jraf.impl.JsonDocHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 为用户前端提供业务操作或查询支持Servlet, JSON模式，UTF-8编码
 */
public class JsonProcesserServlet extends HttpProcesserServlet {

	/** JSON返回的Response页面类型. */
	private static final String JSON_CONTENT_TYPE = "application/json;charset=UTF-8";

	/**
	 * 所有应答(含子类直接输出的)均为JSON.
	 */
	protected void service(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		response.setContentType(JSON_CONTENT_TYPE);
		super.service(request, response);
	}

	/**
	 * 完成doGet()方法.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		new JsonDocHandler().process(request, response, this.getServletContext());
	}

	private static final long serialVersionUID = 0;
}
