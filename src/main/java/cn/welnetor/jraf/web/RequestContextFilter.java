package cn.welnetor.jraf.web;

import cn.welnetor.jraf.context.ApplicationContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/**
 * 用于将请求对象附加到应用场景上下文中的Servlet过滤器.
 * 
 */
public final class RequestContextFilter implements Filter 
{

	/**
	 * 配置过滤器
	 * @param filterConfig 过滤器的配置参数
	 * @throws ServletException
	 */
	public void init(FilterConfig filterConfig) throws ServletException 
	{ }

	/**
	 * 在过滤器结束运行时清除他的所有资源
	 */
	public void destroy() 
	{ }

	/**
	 * 过滤request/response对
	 * @param request  the request to be filtered
	 * @param response the response to be filtered
	 * @param chain    provides access to the next filter in the chain for this filter to pass the request and response to for further processing
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException 
	{
		ApplicationContext.setRequest((HttpServletRequest)request);
		try
		{
			chain.doFilter(request, response);
		}
		finally	//确保总是清除ApplicationContext中的请求内容
		{
			ApplicationContext.setRequest(null);
		}
	}

}
