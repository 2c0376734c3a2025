/*
 * Writes a JDOM document to the HTTP response as JSON. When no document is passed, one is built
 * from the request's sysName, oprID and actions parameters. A non-empty error message is first
 * written into the document.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.util.JsonUtil;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;

public final class JsonDocHandler extends BaseDocHandler{
	/**
	 * 将文档以JSON格式写入响应，文档为空时按请求参数构建
	 */
	protected void writeResponse(HttpServletRequest httpservletrequest,
			HttpServletResponse httpservletresponse, Document doc, String errFd,String errMsg)
			{
		try{
		if (null==doc){
		doc= ActionDocumentBuilder.buildDocument(httpservletrequest.getParameter("sysName"),
				httpservletrequest.getParameter("oprID"),httpservletrequest.getParameter("actions"),httpservletrequest);
			}
		if (StringUtil.isNotEmpty(errMsg)){
			XmlDocPkgUtil xmlUtil=new XmlDocPkgUtil(doc);
			// The message is written only when the field name is also non-empty; a message without
			// a field is dropped without notice.
			if (StringUtil.isNotEmpty(errFd))
			xmlUtil.writeErrorMsg(errFd,errMsg);
		}
		httpservletresponse.getWriter().print(JsonUtil.toJson(doc));
		}catch(Exception e){
			e.printStackTrace();
			// Any failure, whether building, annotating or serialising the document, is printed
			// and rethrown unchecked.
			throw new IllegalStateException(e);	// 由容器回答错误
		}
	}

}
