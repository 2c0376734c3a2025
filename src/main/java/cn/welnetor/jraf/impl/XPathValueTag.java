/*
 * JSP tag that selects one node by XPath from page data and keeps it as the context that nested
 * ContextHolder tags read through getContext. The root comes from the scope attribute, else the
 * enclosing tag's context, else the page root. The compiled XPath is borrowed from a shared pool
 * by its expression string and returned in finally.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.pool.XPathStackKeyedObjectPool;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.pool.KeyedObjectPool;
import org.jdom.xpath.XPath;

/**
 * Selects a single node by xpath and exposes it as the context of nested tags.
 */
public final class XPathValueTag
    extends BodyTagSupport implements ContextHolder {

    private String xpath = null;
	private Object value = null;
	private String scope = null;

    public XPathValueTag() {
    }

    public int doAfterBody() throws JspException {
        return SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
		Object res = null;
		String xpathStr = getXpath();
		if (xpathStr == null) {
			return SKIP_BODY;
		}
		//bpl root
		Object bplRoot = null;

		//check parent
		if (null == scope) {
			ContextHolder p = (ContextHolder) getParent();
			if (p != null) {
				bplRoot = p.getContext();
			}
			else {
				bplRoot = PageValues.getRoot(pageContext);
			}
		}
		else {
			bplRoot = PageValues.getRoot(pageContext, scope);
		}

		XPath xp = null;
		KeyedObjectPool pool = XPathStackKeyedObjectPool.getPool();
		try {
			xp = (XPath) pool.borrowObject(xpathStr);
			value = xp.selectSingleNode(bplRoot);
			// The body is included whenever evaluation succeeds, even when no node matched and the
			// context is null; only an exception skips it.
			return EVAL_BODY_INCLUDE;
		}
		catch (Exception e) {
			return SKIP_BODY;
		}
		finally {
			try {
				if (null != xp) {
					pool.returnObject(xpathStr, xp);
				}
			}
			catch (Exception ee) {
			}
        }

    }

    public String getXpath() {
        return xpath;
    }

    public void setXpath(String xpath) {
		if (null == xpath) {
			return;
		}
		// Same ${name} resolution as ConditionTag, reading the request attribute first and then
		// the session; if both are null the tag skips its body.
		if (xpath.startsWith("${") && xpath.endsWith("}")) {
			String xpathname = xpath.substring(2, xpath.length()-1);
			//先从request中取
			this.xpath = (String)(pageContext.getRequest().getAttribute(xpathname));
			//再从session中取
			if (null == this.xpath) {
				this.xpath = (String)(pageContext.getSession().getAttribute(xpathname));
			}
		}
		else {
			this.xpath = xpath;
		}
    }

    @Override
    public Object getContext() {
		return value;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}


}
