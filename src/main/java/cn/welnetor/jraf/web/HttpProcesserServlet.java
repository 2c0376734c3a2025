/*
 * Boots the framework when the servlet starts, then hands every GET or POST to an XML action
 * handler. init loads subsystems first, printing the message of any failure and continuing. It
 * then points FileUtil at the real /WEB-INF/config directory, creates the logger, and initializes
 * ConfigDocument from the "config" init parameter or, when that is absent, the default path. POST
 * reuses the GET path, which sets the GBK HTML content type before the handler writes the
 * response.
 */
package cn.welnetor.jraf.web;

import cn.welnetor.jraf.impl.XmlActionHandler;
import cn.welnetor.jraf.impl.SubSystemLoader;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.FileUtil;
import cn.welnetor.jraf.util.Log;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Http请求处理全局Servlet类。<br>
 * 
 */
public class HttpProcesserServlet extends HttpServlet 
{

	private static final long serialVersionUID = 0L;
	/**
	 * Set before the handler runs because the container fixes the writer's charset once getWriter
	 * is called.
	 */
	private static final String contentType = "text/html; charset=GBK";
	
	//缺省配置文件
	private String configPath = "/WEB-INF/config/index.xml";
	
	private cn.welnetor.jraf.util.Log log = null;

	public HttpProcesserServlet() { }

	public void init() throws ServletException 
	{
		try 
		{
			//先加载子系统
			new SubSystemLoader().load(0, null);
		}
		catch (Exception e)
		{
			System.out.println(e.getMessage());
		}
		
		// The home path is set before the logger and ConfigDocument are created here.
		FileUtil.setHomePath(this.getServletContext().getRealPath("/WEB-INF/config"));
		this.log = new Log(HttpProcesserServlet.class.getName());
		
		Object obj = null;
		
		//装载配置文件
		String strTmp = this.getServletConfig().getInitParameter("config");
		if (strTmp != null) 
			this.configPath = strTmp;
		//初如化ConfigDocument
		this.log.logInfo("初始化WEB池的ConfigDocument...");
		ConfigDocument.initConfigDoc(this.getServletContext(), this.configPath);
	}

	//Process the HTTP Get request
	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
	{
		res.setContentType(HttpProcesserServlet.contentType);
		// A fresh handler per request, so no handler instance is shared between concurrent
		// requests.
		XmlActionHandler cw= new XmlActionHandler();
		cw.handleRequest(req, res , this.getServletContext());
	}

	//Process the HTTP Post request
	public void doPost(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
	{
		this.doGet(req, res);
	}

	//Clean up resources
	public void destroy() { }

}
