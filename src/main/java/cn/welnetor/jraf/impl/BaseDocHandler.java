package cn.welnetor.jraf.impl;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 以文档方式应答的请求处理器(Ajax、JSON)：处理过程同XmlActionHandler，
 * 但不转发页面，而是把跳转目标写入Response/Forward后由writeResponse输出交互文档。
 */
public abstract class BaseDocHandler extends XmlActionHandler {

    /**
     * 处理任务请求
     *
     * @param req     HttpServletRequest
     * @param res     HttpServletResponse
     * @param servlet ServletContext
     */
    public void process(HttpServletRequest req, HttpServletResponse res,
                        ServletContext servlet) throws ServletException,
            IOException {
        handleRequest(req, res, servlet);
    }

    /**
     * 跳转目标写入Response/Forward/{ftype,forward}，然后输出文档
     */
    protected void forward2(HttpServletRequest req,
                            HttpServletResponse res, Document doc, String page,
                            String forwardType) throws Exception {
        if (null != page) {
            Element forward = new Element("Forward");
            forward.addContent(new Element("ftype").setText(forwardType));
            forward.addContent(new Element("forward").setText(page));
            doc.getRootElement().getChild("Response").addContent(forward);
        }
        writeResponse(req, res, doc, null, null);
    }

    /**
     * 出错信息写入文档输出
     */
    protected void showError(HttpServletRequest req,
                             HttpServletResponse res, Document doc,
                             String errCode, String errorMsg) {
        writeResponse(req, res, doc, errCode, errorMsg);
    }

    /**
     * 输出交互文档
     *
     * @param doc     交互文档，为null时按请求参数构建
     * @param errCode 错误码
     * @param errMsg  错误信息
     */
    protected abstract void writeResponse(HttpServletRequest req,
            HttpServletResponse res, Document doc, String errCode,
            String errMsg);
}
