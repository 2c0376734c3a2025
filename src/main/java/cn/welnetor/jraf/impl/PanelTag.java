/*
 * On start writes the panel markup generated for the page's viewpagefile attribute, then lets the
 * body through once.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.ext.GenFileUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public final class PanelTag extends BodyTagSupport {
   
	public int doAfterBody() throws JspException {
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		return super.doEndTag();
	}

	public int doStartTag() throws JspException {				
		try {
			String pageId=(String)pageContext.getAttribute("viewpagefile");
            pageContext.getOut().write(GenFileUtil.genPanel(pageId));             			
		} catch (Exception e) {
			e.printStackTrace();
			// Failures are printed and rethrown as JspException, so the page stops instead of
			// rendering without the panel.
			throw new JspException(e);
		}
		// EVAL_BODY_INCLUDE writes the body straight to the output without buffering it.
		return EVAL_BODY_INCLUDE;
	}

}
