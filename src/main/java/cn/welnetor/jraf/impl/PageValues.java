package cn.welnetor.jraf.impl;

import javax.servlet.http.HttpSession;
import javax.servlet.jsp.PageContext;

/**
 * 页面取值：页面被转发时所带的结果文档（request属性xmlDoc，或session属性session_pre_xmlDoc）
 */
public final class PageValues {

	private PageValues() {
	}

	/** 结果文档：先取本次请求转发的文档，没有时取session中上次转发的文档 */
	public static Object getRoot(PageContext pageContext) {
		Object root = pageContext.getRequest().getAttribute("xmlDoc");
		return null != root ? root : getRoot(pageContext, "session");
	}

	/** 按范围取结果文档：scope为session时取session中上次转发的文档，否则取本次请求的文档 */
	public static Object getRoot(PageContext pageContext, String scope) {
		if ("session".equalsIgnoreCase(scope)) {
			HttpSession session = pageContext.getSession();
			return null == session ? null : session.getAttribute("session_pre_xmlDoc");
		}
		return pageContext.getRequest().getAttribute("xmlDoc");
	}
}
