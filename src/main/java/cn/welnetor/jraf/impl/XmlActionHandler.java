/*
 * Handles one web request from start to finish. It turns the request into an XML action document,
 * dispatches it when it is valid, checks the Response element of the result, and forwards to a
 * page chosen by a request parameter or by the action's configured Flow. forward2 and showError
 * are the two exits from handleRequest, and showError itself goes through forward2 when an error
 * page is configured. The only state they share is errorPage, which handleRequest reloads from
 * configuration before either exit can read it.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.auth.OnlineUserManager;
import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.Crypto;
import cn.welnetor.jraf.util.HttpRequestProxy;
import cn.welnetor.jraf.util.JDomUtil;
import cn.welnetor.jraf.util.SessionFactory;
import cn.welnetor.jraf.util.StringUtil;
import cn.welnetor.jraf.util.TipsUtil;
import cn.welnetor.jraf.web.ValidPageFilter;

import java.io.IOException;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jdom.Document;
import org.jdom.Element;

public class XmlActionHandler {

    /**
     * 处理任务请求
     *
     * @param req   HttpServletRequest
     * @param res   HttpServletResponse
     * @param servlet ServletContext
     *
     * @throws ServletException 处理时servlet级别异常
     * @throws IOException      处理或响应时io异常
     */
    public void handleRequest(HttpServletRequest req,
                              HttpServletResponse res,
                              ServletContext servlet) throws
            ServletException, IOException {
        // Read on every call so that the later forward2 and showError calls see the configured
        // error page. An empty value makes showError fall back to a script alert.
        errorPage = WelneTorConfig.getConfiguration().getString(
                "welnetor.errpage");
        //将请求的服务器地址存入到session中去
        String path = HttpRequestProxy.getRequestServerPath(req);
        SessionFactory.getSession().put("request.serv.path", path);
        long st = new java.util.Date().getTime();
        HttpServletRequest request = req;

        // A multipart body is parsed only when the request is not already a FileUploadRequest, and
        // the parser's request replaces request for all later steps. A parse failure reports code
        // 00006 with the exception message and ends the request.
        if (!( ( request) instanceof FileUploadRequest) &&
            null != request.getContentType() &&
            request.getContentType().startsWith("multipart/form-data")) {

            try {
                MultipartParser parser = new MultipartParser();
                parser.init(servlet, request, res);
                parser.parse();
                request = parser.getRequest();
            } catch (Exception ex) { //请求出错
                showError(request, res, null, "00006",
                          TipsUtil.getSysMsgByCode("00006") + ex.getMessage());
                return;
            }
        }

        try {
            //0.封装Request到Document
            Document doc = ActionDocumentBuilder.getDocumentFromRequest(
                    request);
            // No document means the request could not be turned into an action. The sysName, oprID
            // and actions parameters are echoed with message 00001 so the error shows what was
            // asked for.
            if (doc == null) {
                StringBuffer indexError = new StringBuffer("sysName:").append(
                        request.getParameter("sysName")).append(",").append(
                        "oprID:").append(request.getParameter("oprID")).append(
                        ",").append("actions:").append(request.getParameter(
                        "actions")).append(" ").append(TipsUtil.getSysMsgByCode(
                        "00001"));
                showError(request, res, null,
                          "00001", indexError.toString());
                return;
            }

            //1.分析Request


            String sysName = doc.getRootElement().getChildTextTrim("SysName");
            String oprID = doc.getRootElement().getChildTextTrim("OprID");
            String action = doc.getRootElement().getChildTextTrim("Action");

            HttpSession session = request.getSession();
            // Only sessions without a userid are checked against the online-user count. A refusal
            // from checkUserCount becomes a RuntimeException, which the outer catch reports as
            // 00005.
            if (session.getAttribute("userid") == null) {
                int userCount = OnlineUserManager.getInstance().getOnlineUsers().
                        size();

                try {
                    new SubSystemLoader().checkUserCount(userCount, null);
                } catch (Exception ex) {
                    throw new RuntimeException(ex.getMessage());
                }
            }

            //2.Dispatch请求到Webservice
            Document webserviceResult = doc;

            // Valid documents are replaced by the dispatch result. Otherwise the request document
            // itself serves as the result and is only printed, as GBK XML, in debug mode.
            if (DocumentTypeChecker.validateRequest(doc)) {
                webserviceResult = ActionDispatcher.dispatch(doc, req, true, true);
            } else {
                if (ConfigDocument.isDebug()) {
                    System.out.println(JDomUtil.toXML(webserviceResult, "GBK", true));
                }
            }
            //3.根据结果跟踪相应状态
            Element self = ConfigDocument.getActionElement(sysName, oprID,
                    action);
            Element response = webserviceResult.getRootElement().getChild(
                    "Response");

            long ed = new java.util.Date().getTime();
            response.setAttribute("ElapsedTime", "" + (ed - st));

            StringBuffer errorMsg = new StringBuffer();
            StringBuffer errorMsgHtml = new StringBuffer();
            java.util.List msgs = response.getChild("Error").getChildren();
            Element msg;
            // Each Error child's text is joined with the two-character sequence backslash-n, for
            // use inside a JavaScript string, and is also wrapped in p tags.
            for (int i = 0, max = msgs.size(); i < max; i++) {
                msg = (Element) msgs.get(i);
                final String msgText = msg.getText();
                errorMsg.append(msgText).append("\\n");
                errorMsgHtml.append("<p>").append(msgText).append("</p>");
            }
            final int msgLen = errorMsg.length();
            // Drops the trailing separator: for messages A and B, the text A\nB\n becomes A\nB.
            if (msgLen > 0) {
                errorMsg.delete(msgLen - 2, msgLen);
            }

            String result = response.getAttributeValue("result");

            // A result of -1 ends the request with the collected messages. If there are none, code
            // 00002 and its system text are used; otherwise the code stays null.
            if ("-1".equals(result)) {
                //webservice调用错误,付出错误信息
                String errorCode = null;
                if (errorMsg.length() == 0) {
                    errorCode = "00002";
                    errorMsg.append(TipsUtil.getSysMsgByCode(errorCode));
                }
                showError(request, res, webserviceResult,
                          errorCode, errorMsg.toString()
                );
                return;
            }
            //如果存在,则合并页面请求传入的提示和错误信息
            Document reqDocument = (Document) request.getAttribute("xmlDoc");
            if (null != reqDocument) {
                try {
                    List hintMsgs = (reqDocument.getRootElement()
                                     .getChild("Response")
                                     .getChild("Hint")).cloneContent();
                    (webserviceResult.getRootElement().getChild("Response")
                     .getChild("Hint")).removeChild("Msg");
                    (webserviceResult.getRootElement().getChild("Response")
                     .getChild("Hint")).addContent(hintMsgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    List errorMsgs = (reqDocument.getRootElement()
                                      .getChild("Response")
                                      .getChild("Error")).cloneContent();
                    (webserviceResult.getRootElement().getChild("Response")
                     .getChild("Error")).removeChild("Msg");
                    (webserviceResult.getRootElement().getChild("Response")
                     .getChild("Error")).addContent(errorMsgs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            //4.判断跳转页面
            String forward = request.getParameter("forward");
            String fwdresult = request.getParameter("fwdresult");
            // True only when the target came from the configured Flow rather than from the forward
            // parameter.
            boolean loadedForward = false;
            String forwardType = "0"; //forward 类型
            // A forward parameter that has no "forward" after its first character gets an empty
            // forward= appended, joined with & when a query string already exists. For example,
            // /a.jsp?x=1 becomes /a.jsp?x=1&forward=.
            if (StringUtil.isNotEmpty(forward) &&
                forward.indexOf("forward") <= 0) {
                if (forward.indexOf("?") > 0) { //页面有参数
                    forward = forward + "&forward=";
                } else {
                    forward = forward + "?forward=";
                }
            }
            // Without a forward parameter, the first Forward element whose result attribute
            // matches wins. The match is against fwdresult, or against the dispatch result when
            // fwdresult is empty, and the winner supplies the encoded path and the ftype. With
            // result 0 and no fwdresult, a Forward with result 0 is chosen.
            if (StringUtil.isEmpty(forward)) {
                loadedForward = true;
                Element flowElement = self.getChild("Flow");
                if (flowElement != null) {
                    java.util.List forwards = flowElement.getChildren("Forward");
                    for (int i = 0, max = forwards.size(); i < max; i++) {
                        Element flowNode = (Element) forwards.get(i);
                        if ( (StringUtil.isEmpty(fwdresult) &&
                              result.equals(flowNode.getAttributeValue("result")))
                            || (StringUtil.isNotEmpty(fwdresult) &&
                                fwdresult.equals(flowNode.getAttributeValue(
                                "result")))) {
                            forward = Crypto.encodeUrl(request,
                                    flowNode.getAttributeValue("path"));
                            forwardType = flowNode.getAttributeValue("ftype");
                            break;
                        }
                    }
                }
            }

            // Falls back to forward2 with no page, which leads to the error page or code 00003.
            // This happens when there is no target, when the target points into WEB-INF by either
            // check, or when a caller-supplied forward follows a result other than 0.
            if (StringUtil.isEmpty(forward) ||
                -1 != forward.toLowerCase().indexOf("web-inf") || ValidPageFilter.isWebInfPath(forward) ||
                (!loadedForward && !"0".equals(result))) {
                forward2(request, res, webserviceResult, null, forwardType);
                return;
            }
            //5.转发
            forward2(request, res, webserviceResult, forward, forwardType);            
        } catch (IOException ex) {
            // IOExceptions reach the container unchanged. Every other failure is printed and
            // reported as 00005 with its message.
            throw ex;
        } catch (Exception ex) {
            ex.printStackTrace();
            showError(request, res, null, "00005", TipsUtil.getSysMsgByCode(
                    "00005") + " " + ex.getMessage());
        }
    }

    /**
     * 转发到指定页面
     *
     * @param req  HttpServletRequest
     * @param res  HttpResponse
     * @param doc  将转发的Document
     * @param page 跳转的地址
     *
     * @throws Exception
     */
    protected void forward2(HttpServletRequest req,
                            HttpServletResponse res, Document doc, String page,
                            String forwardType) throws
            Exception {
        // An empty page means the configured error page; without one, showError reports 00003.
        // This cannot loop back here, because showError calls forward2 only when errorPage is set.
        if (StringUtil.isEmpty(page)) {
            if (StringUtil.isNotEmpty(errorPage)) {
                page = errorPage;
            } else {
                showError(req, res, doc, "00003", TipsUtil.getSysMsgByCode(
                        "00003"));
                return;
            }
        }
        req.setAttribute("xmlDoc", doc);

        String forawrdPage = null;
        // Unless the target contains httpprocesserservlet? (checked case-insensitively), the
        // document and page replace the previous pair held in the session as session_pre_xmlDoc
        // and session_pre_fwdjsp.
        if (-1 == page.toLowerCase().indexOf("httpprocesserservlet?")) {
            //保存本次转发的文档和页面
            req.getSession().setAttribute("session_pre_xmlDoc", doc);
            req.getSession().setAttribute("session_pre_fwdjsp", page);
        }
        if ("0".equals(forwardType)) {
            req.getRequestDispatcher(res.encodeRedirectURL(page)).forward(req,
                    res);
        } else {
            req.getRequestDispatcher(res.encodeRedirectURL(page)).forward(req, res);
        }
    }

    /**
     * 显示出错信息
     *
     * @param req      HttpServletRequest
     * @param res      HttpResponse
     * @param errorMsg String
     */
    protected void showError(HttpServletRequest req,
                             HttpServletResponse res, Document doc,
                             String errCode, String errorMsg) {
        try {
            // With an error page configured, the message reaches it through the request attribute
            // ERROR_MESSAGE, via forward2 with no page. Otherwise the code writes a script that
            // alerts the escaped message and moves the browser back one page. Exceptions here are
            // only printed.
            if (StringUtil.isNotEmpty(errorPage)) {
                req.setAttribute("ERROR_MESSAGE", errorMsg);
                forward2(req, res, doc, null,"0");
          } else {
                java.io.PrintWriter out = res.getWriter();
                out.println("<script language='JavaScript'>");
                out.println("    window.alert('" +
                            StringUtil.escapeJsHtml(errorMsg) + "');");
                out.println("    history.go(-1);");
                out.println("</script>");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Set from welnetor.errpage at the start of each handleRequest call.
     */
    private String errorPage = null;
}
