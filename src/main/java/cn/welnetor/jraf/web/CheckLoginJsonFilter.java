/*
 * Applies the same login gate as the HTML filter but answers failures with a JSON body instead of
 * a forward or a script. The actions parameter picks the path: login runs the chain and then
 * records the client address and user agent; actions ConfigDocument marks as login-free pass
 * through; anything else needs a non-empty session userid, a matching online user and, when single
 * is "true", the recorded remote address. Each failure builds an error document with createErrDoc,
 * adds a hint through XmlDocPkgUtil and writes it with print.
 */
package cn.welnetor.jraf.web;

import cn.welnetor.jraf.auth.OnlineUser;
import cn.welnetor.jraf.auth.OnlineUserAction;
import cn.welnetor.jraf.auth.OnlineUserManager;
import cn.welnetor.jraf.impl.ActionDocumentBuilder;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.util.JsonUtil;
import cn.welnetor.jraf.util.XmlDocPkgUtil;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;

/**
 * 登录检查过滤器，所有业务逻辑的入口
 * 
 * 根据属性single的值，判断同一用户是否可以同时登录，默认为false
 */
public final class CheckLoginJsonFilter implements Filter {
    // The filter configuration object we are associated with. If this value is
    // null, this filter instance is not currently configured.

    private FilterConfig filterConfig;

    /**
     * Holds the caslogin init parameter; createErrDoc uses it to pick the result code.
     */
    private String casLogin = null;

    /**
     * Only the exact string "true" enables the one-address-per-user check.
     */
    private String singleLogin = null;

    /**
     * Place this filter into service.
     */
    public void init(FilterConfig filterConfig) {
        this.filterConfig = filterConfig;
        casLogin = this.filterConfig.getInitParameter("caslogin");
        singleLogin = this.filterConfig.getInitParameter("single");
    }

    /**
     * Return the filter configuration object for this filter.
     */
    protected FilterConfig getFilterConfig() {
        return (this.filterConfig);
    }

    /**
     * Take this filter out of service.
     */
    public void destroy() {

    }

    /*
     * @param request The servlet request we are processing
     * 
     * @param response The servlet response we are producing
     * 
     * @param chain The filter chain we are processing
     * 
     * @exception IOException if an input/output error occurs
     * 
     * @exception ServletException if a servlet error occurs
     */
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException,
            ServletException {
        OnlineUserManager onlineUserManager = OnlineUserManager.getInstance();

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        // getSession() creates a session if needed, and its timeout is handed to the manager on
        // each request.
        onlineUserManager.setSessionDuration(httpRequest.getSession().getMaxInactiveInterval());

        // 取登陆用户编号
        String userid = (String) httpRequest.getSession().getAttribute("userid");
        // 系统编号
        String sysName = httpRequest.getParameter("sysName");
        // 事务编号
        String oprID = httpRequest.getParameter("oprID");
        // 具体操作号
        String actions = httpRequest.getParameter("actions");
        String requestURI = httpRequest.getRequestURI();

        if ("login".equals(actions)) {
            // Any exception from the chain or the lookup is swallowed by the empty catch below, so
            // the response stays as the chain produced it and no error body is added.
            try {
                // userid is read from the session only after the chain returns, so a value set
                // while handling this login request is found.
                chain.doFilter(request, response);

                OnlineUser onlineUser = onlineUserManager.getOnlineUser((String) httpRequest.getSession().getAttribute(
                        "userid"));

                if (null != onlineUser) {
                    onlineUser.getOnlineUserAction().initRemoteAddr_UserAgent(httpRequest);
                }
            } catch (Exception e) {
                // 登录异常时直接结束本次请求
            }
        } else if (ConfigDocument.checkActNoLoginFlag(sysName, oprID, actions)) {
            // 查看当前具体操作是否为无需登陆操作
            chain.doFilter(request, response);
        } else {
            if (null == userid || "".equals(userid)) {

                // The error body is written before the session attributes are removed, and the
                // chain does not run for this request.
                Document errDoc = createErrDoc(httpRequest);

                new XmlDocPkgUtil(errDoc).writeHintMsg("Session失效");
                print(httpResponse, errDoc);

                // session过期操作
                httpRequest.getSession().removeAttribute("usercode");
                // 业务集成强制登出
                httpRequest.getSession().removeAttribute("_const_cas_assertion_");

                return;
            }

            OnlineUser onlineUser = onlineUserManager.getOnlineUser(userid);

            // A userid with no matching online user gets the same result code as a missing
            // session, but a different hint text.
            if (null == onlineUser) {
                Document errDoc = createErrDoc(httpRequest);

                new XmlDocPkgUtil(errDoc).writeHintMsg("OnlineUser失效");
                print(httpResponse, errDoc);

                // session过期操作
                httpRequest.getSession().removeAttribute("usercode");
                // 业务集成强制登出
                httpRequest.getSession().removeAttribute("_const_cas_assertion_");

                return;
            } else if ("true".equals(singleLogin)
                    && !httpRequest.getRemoteAddr().equals(onlineUser.getOnlineUserAction().getRemoteAddr())) {
                // Reached when single login is on and the remote address differs from the recorded
                // one; unlike the other two failures, the session attributes are left in place.
                OnlineUserAction onlineUserAction = onlineUser.getOnlineUserAction();

                // 构造返回信息

                Document errDoc = createErrDoc(httpRequest);

                new XmlDocPkgUtil(errDoc).writeHintMsg("您已登录，" + onlineUserAction.getFirstRequestTime() + " ["
                        + onlineUser.getOnlineUserAction().getRemoteAddr() + "]");
                print(httpResponse, errDoc);

                return;
            }

            // Only requests that passed every check record the last request time, the current
            // action and the URI before the chain runs.
            OnlineUserAction onlineUserAction = onlineUser.getOnlineUserAction();
            onlineUserAction.updateLastRequestTime();
            onlineUserAction.setAction(sysName, oprID, actions);

            onlineUserAction.setUrl(requestURI);

            chain.doFilter(request, response);
        }
    }

    /**
     * Builds the error document from the request's own sysName, oprID and actions, then sets its
     * result to -4 when caslogin is "true" and to -3 for any other value, including null.
     */
    public Document createErrDoc(HttpServletRequest httpRequest) {
        Document errDoc = ActionDocumentBuilder.buildDocument(httpRequest.getParameter("sysName"), httpRequest
                .getParameter("oprID"), httpRequest.getParameter("actions"), httpRequest);

        new XmlDocPkgUtil(errDoc).setResult("true".equals(casLogin) ? "-4" : "-3");

        return errDoc;
    }

    /**
     * Serialises the document with JsonUtil and writes it as UTF-8 JSON. A failure, such as
     * getWriter throwing because getOutputStream was already used, is printed and swallowed, so
     * callers cannot tell whether the body was sent.
     */
    public void print(HttpServletResponse httpResponse, Document xmlDoc) {
        try {
            httpResponse.setContentType("application/json;charset=UTF-8");

            httpResponse.getWriter().print(JsonUtil.toJson(xmlDoc));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
