package cn.welnetor.jraf.util;

import javax.servlet.http.HttpServletRequest;

/**
 * 请求参数的读取：请求属性优先于请求参数。
 */
public final class HttpRequestProxy {

	private HttpRequestProxy() {
	}

	/** 字符串型的请求属性，否则请求参数 */
	public static String getParameter(HttpServletRequest req, String name) {
		Object attr = req.getAttribute(name);
		if (attr instanceof String) {
			return (String) attr;
		}
		return req.getParameter(name);
	}

	/** scheme://host:port/context，末尾无 / */
	public static String getRequestServerPath(HttpServletRequest req) {
		return req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + req.getContextPath();
	}
}
