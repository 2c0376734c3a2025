/*
 * Answers GET requests with a new captcha image from CaptchaService. If that fails, it saves the
 * exception message in the session attribute "validateCaptchaErr" instead of passing the error on.
 */
package cn.welnetor.jraf.web;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public final class CaptchaServlet extends HttpServlet {
    private static final long serialVersionUID = 0;

    public void doGet(HttpServletRequest request,
            HttpServletResponse response)
            throws ServletException, IOException {
        try {
            // The returned instance is not kept; writeCaptchaImage uses the same singleton.
            CaptchaService.getInstance();
            CaptchaService.writeCaptchaImage(request, response);
        } catch (Exception e) {
            request.getSession().setAttribute("validateCaptchaErr",
                    e.getMessage());
        }

    }
}
