/*
 * A JSP body tag that, at its start, writes into the page output the text GenFileUtil.genMain
 * builds. Its arguments are the page attribute viewpagefile followed by the tag's name, title and
 * path attributes, in that order. Any failure is printed and rethrown as a JspException. The body
 * is then included once, since doAfterBody stops any further evaluation.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.ext.GenFileUtil;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.BodyTagSupport;

public final class MainPageTag extends BodyTagSupport {
    String title=null;
    String name=null;
    String path=null;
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
                                     genMain(page,name,title,path));

        } catch (Exception ex) {
          ex.printStackTrace();
          throw new JspException(ex);
        }
        return EVAL_BODY_INCLUDE;
    }

    public MainPageTag() {
    }
    public String getTitle(){
    	 return title;
       }
       public void setTitle(String title){
    	this.title=title;
       }
       public String getName(){
    	 return name;
       }
       public void setName(String name){
    	this.name=name;
       }
       public String getPath(){
     	 return path;
        }
        public void setPath(String path){
     	this.path=path;
        }
  
}
