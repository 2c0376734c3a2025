/*
 * JSP tag that writes generated page HTML at its start, wraps its body in a script element and
 * closes that element at its end. doStartTag exposes the page file as a page attribute. It builds
 * the HTML through GenFileUtil from the ___tp and ___tabId request parameters, then stores
 * GenFileUtil.genJsFile() on the request. doEndTag closes GenFileUtil and writes the closing
 * script tag, so the two calls work as a pair.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.ext.GenFileUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.BodyTagSupport;

/**
 * JSP客户端代码自动生成标签类（不能继承）
 */
public final class GenPageTag extends BodyTagSupport {
	String pageFile = null;

	/**
	 * 相关页面
	 * 
	 * @return the pageFile
	 */
	public String getPageFile() {
		return pageFile;
	}

	/**
	 * 相关页面
	 * 
	 * @param pageFile
	 *            the pageFile to set
	 */
	public void setPageFile(String pageFile) {
		this.pageFile = pageFile;
	}
	
	public int doAfterBody() throws JspException
	{
	    // Returning SKIP_BODY ends the body after a single pass.
	    return SKIP_BODY;
	}
	
	@Override
	public int doEndTag() throws JspException{
		try {

			GenFileUtil.close();

			this.pageContext.getOut().write("</script>");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return super.doEndTag();
	}

	@Override
	public int doStartTag() throws JspException {
		this.pageContext.setAttribute("viewpagefile", this.getPageFile());

		try {
			String tp = this.pageContext.getRequest().getParameter("___tp");
			String tabId = this.pageContext.getRequest().getParameter("___tabId");
			JspWriter out = this.pageContext.getOut();
			String html = GenFileUtil.genPage(this.pageFile, tp, tabId);
			out.write(html);

			this.pageContext.getOut().write(
					"\r\n<script language=\"javascript\" type=\"text/javascript\">");
			this.pageContext.getRequest().setAttribute("__gjfile__",
					GenFileUtil.genJsFile() + "");
		} catch (Exception e) {
			e.printStackTrace();
			throw new JspException(e);
		}

		// EVAL_BODY_INCLUDE writes the body directly inside the script element opened above.
		return EVAL_BODY_INCLUDE;
	}

}
