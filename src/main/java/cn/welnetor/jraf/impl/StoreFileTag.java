/*
 * A JSP body tag that, at its start, writes GenFileUtil.genStore's output for the page attribute
 * viewpagefile. A failure is printed, and the tag still includes its body, which doAfterBody
 * evaluates only once.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.ext.GenFileUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public final class StoreFileTag extends BodyTagSupport {

    public int doAfterBody() throws JspException {
        return SKIP_BODY;
    }

    @Override
    public int doEndTag() throws JspException {
        return super.doEndTag();
    }

    @Override
    public int doStartTag() throws JspException {
        try {
            String page = (String) pageContext.getAttribute("viewpagefile");
            pageContext.getOut().write(GenFileUtil.
                                       genStore(page));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return EVAL_BODY_INCLUDE;
    }

    public StoreFileTag() {
    }

}
