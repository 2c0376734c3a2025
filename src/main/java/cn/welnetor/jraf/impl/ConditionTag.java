/*
 * JSP tag that evaluates an XPath against page data and includes its body only when the selected
 * value passes an optional equals or not-equals test. doStartTag takes its root from the scope
 * attribute, the enclosing ContextHolder tag or the page root, and borrows a compiled XPath from a
 * shared keyed pool that it hands back in finally. The outcome is also left in the page attribute
 * EVAL_ELSE ("TRUE" when the body was skipped) for a later else tag to read.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.pool.XPathStackKeyedObjectPool;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

import org.apache.commons.pool.KeyedObjectPool;
import org.jdom.Attribute;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * 
 * 条件标记。
 * <p>该标记用于对标记体进行条件测试，如果条件成立，则执行标记体，反之则不执行标记体，
 * 并在pageContext中设置EVAL_ELSE。
 * 如果属性的值是以${开头，并且以}结尾，表示从request或session中引用其值。
 *
 */
public final class ConditionTag
    extends BodyTagSupport implements ContextHolder {

    /**
     * xpath表示需要测试的路径。
     */
    private String xpath = null;

    /**
     * equalsValue表示是否需要将该路径下的值进行相等判断，仅当路径值等于equalsValue才为真。
     */
    private String equalsValue = null;

    /**
     * notEqualsValue表示是否需要将该路径下的值进行非等判断，仅当路径值不等于notEqualsValue才为真。
     */
    private String notEqualsValue = null;

	private String scope = null;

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
		String eValue = getEqualsValue();
		String neValue = getNotEqualsValue();
		// Without an xpath the body is skipped and EVAL_ELSE is left untouched; this happens, for
		// example, when a ${name} attribute found nothing in the request or the session.
		if (xpathStr == null) {
			return SKIP_BODY;
		}
		//bpl root
		Object bplRoot = PageValues.getRoot(pageContext);		
		//check parent
		if (null == scope) {
			// With no scope, an enclosing tag narrows the root to its context; the parent must
			// implement ContextHolder, and this cast runs outside the try.
			ContextHolder p = (ContextHolder) getParent();
			if (p != null) {
				bplRoot = p.getContext();
			}
		}
		else {
			bplRoot = PageValues.getRoot(pageContext, scope);
		}

		XPath xp = null;
		// Compiled XPath objects are borrowed per expression string and handed back in the finally
		// block.
		KeyedObjectPool pool = XPathStackKeyedObjectPool.getPool();
		try {
			xp = (XPath) pool.borrowObject(xpathStr);
			Object node = xp.selectSingleNode(bplRoot);
            
			//如果没有数据存在，则只与空值比较
			int ret = SKIP_BODY;
			// No node found: only the empty string matches. equalsValue "" includes the body and
			// notEqualsValue "" skips it; when both are set the notEqualsValue test decides, and
			// with neither set the body is skipped.
			if (node == null) {
				if (null != eValue) {
					ret = "".equals(eValue)?EVAL_BODY_INCLUDE:SKIP_BODY;
				}
				if (null != neValue) {
					ret = "".equals(neValue)?SKIP_BODY:EVAL_BODY_INCLUDE;
				}
			}
			else {
				// Attributes compare by their value, elements by their own text, and other results
				// such as numbers or strings by toString().
				String value = null;
				//取节点的值进行比较
				if (node instanceof Attribute) {
					value = ((Attribute) node).getValue();
				}
				else if (node instanceof Element) {
					value = ((Element) node).getText();
				}
				else {
					value = node.toString();
				}
				// Here equalsValue takes precedence over notEqualsValue, and a found node with no
				// test attributes always includes the body. Example: text "1" with notEqualsValue
				// "0" includes it.
				if (eValue != null) {
				    ret = value.equals(eValue)?EVAL_BODY_INCLUDE:SKIP_BODY;
				}
                else if (null != neValue) {
				    ret = value.equals(neValue) ? SKIP_BODY : EVAL_BODY_INCLUDE;
				}
				else {
				    ret = EVAL_BODY_INCLUDE;
				}
			}
			if (ret == EVAL_BODY_INCLUDE) {
			    pageContext.setAttribute("EVAL_ELSE", "FALSE");
			}
			else {
			    pageContext.setAttribute("EVAL_ELSE", "TRUE");
			}
			return ret;
		} catch (Exception e) {
			// 求值出错时跳过本体，else标签随之求值
			pageContext.setAttribute("EVAL_ELSE", "TRUE");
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
		// A value written ${name} is resolved at set time from the request attribute name and then
		// the session attribute, so "${user}" reads attribute "user". This relies on pageContext
		// being set before the attribute setters run.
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
        // Nested tags see this tag's enclosing context or the page root, not the node selected in
        // doStartTag.
        if (getParent() != null) {
            return ((ContextHolder)getParent()).getContext();
        } else {
            return PageValues.getRoot(pageContext);
        }
    }

    public String getEqualsValue() {
        return equalsValue;
    }

    public String getNotEqualsValue() {
        return notEqualsValue;
    }

    /**
     * Same ${name} resolution as setXpath; a null argument leaves the current value unchanged.
     */
    public void setEqualsValue(String equalsValue) {
		if (null == equalsValue) {
			return;
		}
		if (equalsValue.startsWith("${") && equalsValue.endsWith("}")) {
			String xpathname = equalsValue.substring(2, equalsValue.length()-1);
			//先从request中取
			this.equalsValue = (String)(pageContext.getRequest().getAttribute(xpathname));
			//再从session中取
			if (null == this.equalsValue) {
				this.equalsValue = (String)(pageContext.getSession().getAttribute(xpathname));
			}
		}
		else {
			this.equalsValue = equalsValue;
		}
    }

    public void setNotEqualsValue(String notEqualsValue) {
		if (null == notEqualsValue) {
			return;
		}
		if (notEqualsValue.startsWith("${") && notEqualsValue.endsWith("}")) {
			String xpathname = notEqualsValue.substring(2, notEqualsValue.length()-1);
			//先从request中取
			this.notEqualsValue = (String)(pageContext.getRequest().getAttribute(xpathname));
			//再从session中取
			if (null == this.notEqualsValue) {
				this.notEqualsValue = (String)(pageContext.getSession().getAttribute(xpathname));
			}
		}
		else {
			this.notEqualsValue = notEqualsValue;
		}
    }

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}


}
