/*
 * Returns 404 for requests into /WEB-INF. It also returns 404 for pages or directories listed
 * under "sysmgrpage" in the framework configuration unless the session user is a system manager.
 * init loads those entries lower-cased. doFilter checks the container-decoded servlet path plus
 * path info, and also any "forward" target. For ".fwd" URIs with a target, only the target (from
 * "forward", else "id") is checked, and JSP targets are refused. Every path is prefixed,
 * normalized and lower-cased before comparison, so encoded, dotted or ";"-parameter forms match
 * the stored entries.
 */
package cn.welnetor.jraf.web;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.system.pcmc.util.PcmcUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 访问合法性Servlet过滤器.
 * 
 */
public final class ValidPageFilter implements Filter 
{

	/**
	 * An entry ending in "/" blocks every path under that directory; any other entry blocks one
	 * exact path. Filled in init and only read afterwards.
	 */
	private ArrayList<String> allowedPages = new ArrayList<String>();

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
		HttpServletRequest req = (HttpServletRequest)request;
		HttpServletResponse rsp = (HttpServletResponse)response;

		// getSession() creates a session when none exists, so every filtered request ends up with
		// one.
		boolean isSysManager = PcmcUtil.isSysManager((String)req.getSession().getAttribute("usercode"));

		//使用容器解码并规范化后的路径（不含上下文路径）
		String uri = req.getServletPath();
		if (null != req.getPathInfo())
			uri = uri + req.getPathInfo();
		String forward = null;
		// A ".fwd" request with a target is decided by the target alone; without one it falls
		// through to the ordinary checks below.
		if (uri.endsWith(".fwd"))
		{
			//转向页面，跳过处理，验证其目标页面
			forward = req.getParameter("forward");
			if (StringUtil.isEmpty(forward))
				forward = req.getParameter("id");
			if (StringUtil.isNotEmpty(forward))
			{
				//检查转向uri
				if (isAllowedUri(decodePath(forward), isSysManager, true))
					chain.doFilter(request, response);
				else
					rsp.setStatus(HttpServletResponse.SC_NOT_FOUND);
				// Returning here keeps the chain from being invoked a second time below.
				return;
			}
		}

		//检查当前uri
		if (!isAllowedUri(uri, isSysManager, false))
		{
			rsp.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}

		//检查forward参数指定的URL
		forward = req.getParameter("forward");
		// Checked with isFwd false, so unlike the ".fwd" case a JSP target is allowed here.
		if (StringUtil.isNotEmpty(forward))
		{
			//检查转向uri
			if (!isAllowedUri(decodePath(forward), isSysManager, false))
			{
				rsp.setStatus(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
		}
		chain.doFilter(request, response);
	}

	/**
	 * 配置过滤器
	 * @param filterConfig 过滤器的配置参数
	 * @throws ServletException
	 */
	public void init(FilterConfig filterConfig) throws ServletException 
	{
		Document config = (Document)WelneTorConfig.getConfiguration().getConfig();
		Element root = config.getRootElement();
		Element pages = root.getChild("sysmgrpage");
		if (null != pages)
		{
			List nodes = pages.getChildren("page");
			for (int i = 0; i < nodes.size(); i++)
			{
				Element e = (Element)nodes.get(i);
				String page = e.getTextTrim();
				if (StringUtil.isNotEmpty(page))
					allowedPages.add(page.toLowerCase());
			}
		}
	}

	//去掉字符串开头的前缀（如上下文路径）
	private String stripPrefix(String s, String prefix)
	{
		if (StringUtil.isNotEmpty(prefix))
			s = s.substring(prefix.length());
		return s;
	}

	//与容器转发时一样取地址的路径：去掉?后的参数并解码
	private static String decodePath(String url) throws UnsupportedEncodingException
	{
		int q = url.indexOf('?');
		// Example: "/a%2Fb.jsp?x=1" becomes "/a/b.jsp". Decoding happens before normalization, so
		// "%2e%2e" turns into ".." and is then resolved. URLDecoder also turns "+" into a space.
		return URLDecoder.decode(q < 0 ? url : url.substring(0, q), "UTF-8");
	}

	//转向地址的路径在/WEB-INF下时返回true
	public static boolean isWebInfPath(String url) throws UnsupportedEncodingException
	{
		// Both "/app/../WEB-INF/x" and "/Web-Inf;x/y" count as /WEB-INF paths here.
		return normalizePath(decodePath(url)).toLowerCase().startsWith("/web-inf");
	}

	//去掉路径段参数(;xxx)并解析"."与".."路径段
	private static String normalizePath(String uri)
	{
		// Trace: "/a/./b;s=1/../c/" keeps "a", strips "b;s=1" to "b", drops "b" at "..", keeps
		// "c", and gives "/a/c/" because the input ends with "/". A ".." at the root is dropped,
		// so "/../web-inf/x" becomes "/web-inf/x"; empty input gives "/".
		LinkedList<String> segs = new LinkedList<String>();
		for (String seg : uri.split("/"))
		{
			int p = seg.indexOf(';');
			if (p >= 0)
				seg = seg.substring(0, p);
			if (seg.length() == 0 || ".".equals(seg))
				continue;
			if ("..".equals(seg))
			{
				if (!segs.isEmpty())
					segs.removeLast();
				continue;
			}
			segs.add(seg);
		}
		StringBuilder sb = new StringBuilder();
		for (String seg : segs)
			sb.append('/').append(seg);
		if (sb.length() == 0 || uri.endsWith("/"))
			sb.append('/');
		return sb.toString();
	}

	//检查uri是否允许访问：系统管理页面只允许系统管理员访问
	private boolean isAllowedUri(String uri, boolean isSysManager, boolean isFwd)
	{
		boolean passed = true;
		// The added "/" gives relative forward targets such as "web-inf/x" the leading slash that
		// the startsWith checks expect.
		uri = "/" + uri;	//添加一个/
		uri = StringUtil.replaceDuplicateChar(uri, "/");	//消除多余的/
		uri = normalizePath(uri);
		uri = uri.toLowerCase();
		
		// Order matters: the JSP-forward rule and the /web-inf rule apply to everyone, managers
		// included; the configured list applies only to non-managers.
		if(isFwd && uri.endsWith(".jsp"))
		{
			//检查转向URL是JSP文件时，直接返回false
			passed = false;
		}
		else if (uri.startsWith("/web-inf"))
		{
			//不准直接访问/web-inf下面的页面
			passed = false;
		}
		else
		{
			// Example: entry "/admin/" blocks "/admin/users.do" for a non-manager, while "/admin"
			// without the slash blocks only that exact path. The first match ends the search.
			for (Iterator iter = allowedPages.iterator(); iter.hasNext();)
			{
				String page = (String)iter.next();
				if (page.endsWith("/"))
				{
					//以/结尾的表示指定目录，非系统管理员不准访问目录下面的页面
					if (!isSysManager && uri.startsWith(page))
					{
						passed = false;
						break;
					}
				}
				else
				{
					//否则表示指定页面
					if (!isSysManager && uri.equals(page))
					{
						passed = false;
						break;
					}
				}
			}
		}
		// Logs the normalized, lower-cased form, not the path as requested.
		if (!passed && ConfigDocument.isDebug())
			System.out.println("checkAdminURI.invalid=" + uri);
		return passed;
	}

}
