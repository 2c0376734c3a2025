/*
 * Checks the login state of Ajax requests using the sysName, oprID and actions parameters. A
 * "login" action goes down the chain first, and then the new online user gets the client's address
 * and user agent. Actions set as no-login in ConfigDocument go through without checks, except on
 * URIs that contain "/login.ajax". Every other request needs a session "userid" and a live entry
 * in OnlineUserManager. When either is missing, an XML error document is written and the session's
 * credential attributes are removed. The optional single mode turns away requests from an address
 * other than the recorded one.
 */
package cn.welnetor.jraf.web;

import cn.welnetor.jraf.auth.OnlineUser;
import cn.welnetor.jraf.auth.OnlineUserAction;
import cn.welnetor.jraf.auth.OnlineUserManager;
import cn.welnetor.jraf.impl.ActionDocumentBuilder;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.JDomUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;

/**
 * 表现层的请求过滤器，主要用于检测用户是否登录.
 * 
 * 
 */
public final class CheckLoginAjaxFilter implements Filter {
	private FilterConfig filterConfig; // Filter的配置

	/**
	 * Set from the "caslogin" init parameter. When it is "true", login failures report result -4
	 * instead of -3.
	 */
	private String casLoginParam = null; // 登陆参数

    /**
     * Set from the "single" init parameter. Only the exact value "true" turns on the one-address
     * check.
     */
    private String singleParam = null; // 单机登陆参数

	/**
	 * Filter初始化
	 * 
	 * @param filterConfig
	 *            FilterConfig 配置
	 */
	public void init(FilterConfig filterConfig) {
		this.filterConfig = filterConfig;
		this.casLoginParam = this.filterConfig.getInitParameter("caslogin");
	    this.singleParam = this.filterConfig.getInitParameter("single");
	}

	protected FilterConfig getFilterConfig() {
		return (this.filterConfig);
	}

	/**
	 * Filter 中断方法
	 */
	public void destroy() {
	}

	/**
	 * 是否登录
	 * 
	 * @param request
	 *            javax.servlet.ServletRequest
	 * @param response
	 *            javax.servlet.ServletResponse
	 * @param chain
	 *            javax.servlet.FilterChain
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		OnlineUserManager mgr = OnlineUserManager.getInstance();
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		Document doc;
		// 按当前Session的过期时间设置在线用户的会话时长
		mgr.setSessionDuration(httpRequest.getSession().getMaxInactiveInterval());

		// A null or empty session "userid" is treated as not logged in.
		String userId = (String) httpRequest.getSession().getAttribute(
				"userid");
		String sysName = httpRequest.getParameter("sysName");
		String oprId = httpRequest.getParameter("oprID");
		String action = httpRequest.getParameter("actions");

		/**
		 * 把remoteAddress和UserAgent传递到OnlineUserAction这个对象中保存起来
		 */
			String requestURI = httpRequest.getRequestURI();
			// The chain runs first so the login handler can put "userid" in the session. The key
			// is then read again for the new user. Any exception is ignored, and the filter
			// returns in every case.
			if ("login".equals(action)) {
				try {
					chain.doFilter(request, response);
					String key = (String) httpRequest.getSession().getAttribute("userid");
					OnlineUser user = mgr.getOnlineUser(key);
					// There is no online user when the login did not succeed, so nothing is
					// recorded.
					if (null != user){
						user.getOnlineUserAction().initRemoteAddr_UserAgent(httpRequest);
					}
					return;
				} catch (Exception e){
					return;
				}

			}

		// lastIndexOf returns -1 when "/login.ajax" is absent. Requests to the login page
		// therefore always get the session checks, even if their action is set as no-login.
		if (-1 == requestURI.lastIndexOf("/login.ajax")
				&& ConfigDocument.checkActNoLoginFlag(sysName, oprId, action)) {
			/* 不需要登录的操作 */
			chain.doFilter(request, response);

		} else if (null == userId || "".equals(userId)) {
			/* Session中的用户ID已经不存在 */
			doc = createErrDoc(httpRequest);
			XmlDocPkgUtil xmlPkgUtil = new XmlDocPkgUtil(doc);
			xmlPkgUtil.writeHintMsg("Session失效");
			// The error reply is written here, and the chain is not called.
			print(httpResponse, doc);
			// 销毁凭证
			httpRequest.getSession().removeAttribute("usercode");
			// Removes the user code and the CAS assertion so they cannot be used with the expired
			// session.
			httpRequest.getSession().removeAttribute("_const_cas_assertion_");
		} else {
			/* 再判断在线用户列表中该用户是否已经过期 */
			OnlineUser user = mgr.getOnlineUser(userId);

			// The session is still alive, but the online user manager no longer holds this user,
			// so the request is refused the same way as a missing session.
			if (null == user) {
				/* 虽然Session时间还存在,但在线用户事件已过期 */
				doc = createErrDoc(httpRequest);
				XmlDocPkgUtil xmlPkgUtil = new XmlDocPkgUtil(doc);
				xmlPkgUtil.writeHintMsg("OnlineUser失效");
				print(httpResponse, doc);
				// 销毁凭证
				httpRequest.getSession().removeAttribute("usercode");
				httpRequest.getSession().removeAttribute("_const_cas_assertion_");
			} else {

      /* single为true时限制单机登陆 */
      if ("true".equals(this.singleParam) && !httpRequest.getRemoteAddr().equals(user.getOnlineUserAction().getRemoteAddr())){
          // Reached only in single mode, when the request address differs from the one recorded at
          // login. The message shows the first request time and the recorded address, and the
          // chain is not called.
          OnlineUserAction action2 = user.getOnlineUserAction();
          doc = createErrDoc(httpRequest);
          XmlDocPkgUtil xmlPkgUtil = new XmlDocPkgUtil(doc);
          xmlPkgUtil.writeHintMsg("您已登录，" + action2.getFirstRequestTime() + " ["+user.getOnlineUserAction().getRemoteAddr()+"]");
          print(httpResponse, doc);
          return;
      }
				// A user who is already logged in and opens the login page is sent on to parameter
				// F instead of logging in again.
				if (-1 != requestURI.lastIndexOf("/login.ajax")) {
					// 已登录时转到参数F指定的页面
					String target = request.getParameter("F");
					// For example, "/app/main.jsp" is redirected, while a target with a scheme or
					// host gets a 400 reply.
					if (isLocalTarget(target)) {
						httpResponse.sendRedirect(target);
					} else {
						httpResponse.sendError(HttpServletResponse.SC_BAD_REQUEST);
					}
					return;
				}

				// The last request time, the action and the URL are updated before the chain runs,
				// so the online user record shows the current request.
				OnlineUserAction userAction = user.getOnlineUserAction();
				userAction.updateLastRequestTime();
				userAction.setAction(sysName, oprId, action);
				userAction.setUrl(requestURI);
				chain.doFilter(request, response);
			}
		}
	}

	/**
	 * 判断跳转地址是否为本站内的相对地址(不含协议与主机).
	 *
	 * @param target
	 * @return
	 */
	private static boolean isLocalTarget(String target) {
		// A missing target is refused. A value starting with "//" is refused at once, because a
		// URI would read the part after it as a host.
		if (null == target || target.startsWith("//")) {
			return false;
		}
		try {
			URI uri = new URI(target);
			// A target counts as local only when it has no scheme and no authority. For example,
			// "/main.jsp" gives true, and a value starting with "http:" gives false.
			return null == uri.getScheme() && null == uri.getRawAuthority();
		} catch (URISyntaxException e) {
			// A target that cannot be parsed as a URI is refused.
			return false;
		}
	}

	/**
	 * 创建登录校验失败时返回的交互文档.
	 *
	 * @param request
	 * @return
	 */
	public Document createErrDoc(HttpServletRequest request) {
		// Built from the same request parameters, so the error reply names the operation that was
		// refused.
		Document doc = ActionDocumentBuilder.buildDocument(request
				.getParameter("sysName"), request.getParameter("oprID"),
				request.getParameter("actions"), request);
		XmlDocPkgUtil xmlPkgUtil = new XmlDocPkgUtil(doc);
		// The result is "-4" when "caslogin" is "true", and "-3" otherwise.
		String result = "true".equals(this.casLoginParam) ? "-4" : "-3";
		xmlPkgUtil.setResult(result);
		return doc;
	}

	/**
	 * 输出消息
	 * 
	 * @param response
	 *            javax.servlet.http.HttpServletResponse Servlet 响应
	 * @param xmlDoc
	 *            org.jdom.Document 交互文档
	 */
	public void print(HttpServletResponse response, Document xmlDoc) {
		try {
			response.setContentType("text/xml; charset=GBK");
			PrintWriter pw = response.getWriter();
			String xml = JDomUtil.toXML(xmlDoc);
			// The XML is also printed to standard output before it is written to the response.
			System.out.println(xml);
			pw.print(xml);
		} catch (Exception e) {
			// Errors are only printed and are not passed on, so the client may get an empty reply.
			e.printStackTrace();
		}
	}

}
