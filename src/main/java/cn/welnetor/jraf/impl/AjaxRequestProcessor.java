package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.util.JDomUtil;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;

/**
 * Ajax模式的请求处理器：交互文档以XML输出，请求属性__UTF8__存在时为UTF-8编码，否则GBK。
 */
public final class AjaxRequestProcessor extends BaseDocHandler {

    protected void writeResponse(HttpServletRequest req,
            HttpServletResponse res, Document doc, String errCode,
            String errMsg) {
        try {
            if (null == doc) {
                doc = ActionDocumentBuilder.buildDocument(req.getParameter("sysName"),
                        req.getParameter("oprID"), req.getParameter("actions"), req);
            }
            if (StringUtil.isNotEmpty(errCode) && StringUtil.isNotEmpty(errMsg)) {
                new XmlDocPkgUtil(doc).writeErrorMsg(errCode, errMsg);
            }
            if (null == req.getAttribute("__UTF8__")) {
                res.getWriter().print(JDomUtil.toXML(doc));
            } else {
                res.getWriter().print(JDomUtil.toXML(doc, "UTF-8", false));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
