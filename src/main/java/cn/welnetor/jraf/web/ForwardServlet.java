/*
 * Forwards the request within this application to the path in the forward parameter, trimmed, or
 * to the id parameter when forward is empty; paths under WEB-INF get a 404 instead.
 */
package cn.welnetor.jraf.web;

import cn.welnetor.jraf.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 将请求转发到参数forward或id指定的地址
 */
public final class ForwardServlet extends HttpServlet {

    public void doGet(HttpServletRequest req, HttpServletResponse response) throws ServletException, IOException {
        String redirectURL = req.getParameter("forward");

        if (StringUtil.isEmpty(redirectURL)) {
            redirectURL = req.getParameter("id");
        }

        // When both parameters are empty, nothing is forwarded and the response is left empty.
        if (StringUtil.isNotEmpty(redirectURL)) {
            if (ValidPageFilter.isWebInfPath(redirectURL.trim())) {
                // 不转发到WEB-INF下的文件
                response.setStatus(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            // The trimmed target is stored as a request attribute so the page reached by the
            // forward can read it.
            req.setAttribute("~~RedirectURL@@", redirectURL.trim());

            // encodeRedirectURL may add the session ID when cookies are not in use; the path is
            // then resolved as a forward inside this context.
            req.getRequestDispatcher(response.encodeRedirectURL(redirectURL.trim())).forward(req, response);
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

}
