/*
 * Sends a file to the client through SmartUpload in one of two ways. When an earlier step left a
 * JDOM document in the xmlDoc request attribute, the bytes come from CacheFactory under the key in
 * Response/Data/Record/downfile and are sent with that record's name and the contType and contDisp
 * parameters. Otherwise a path stored in the downfilena session attribute is normalised and sent
 * unless it lies under WEB-INF or ends in .jsp. Any failure is printed and rethrown as a
 * ServletException.
 */
package cn.welnetor.jraf.web;

import cn.welnetor.jraf.cache.CacheFactory;
import cn.welnetor.jraf.util.StringUtil;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jdom.Document;
import org.jdom.Element;

public final class DownloadServlet extends HttpServlet {
    private static final String contentType = "text/html; charset=GBK";

    public void init() throws ServletException {
    }

    public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try {
            Document xmlDoc = (Document) request.getAttribute("xmlDoc");

            if (null != xmlDoc) {
                // A missing Response, Data or Record element throws a NullPointerException, which
                // the catch below turns into a ServletException.
                Element recordElement = xmlDoc.getRootElement().getChild("Response").getChild("Data").getChild("Record");

                String name = recordElement.getChildText("name");

                byte[] downfile = (byte[]) CacheFactory.get(recordElement.getChildText("downfile"));

                SmartUpload downloader = new SmartUpload();

                downloader.initialize(getServletContext(), request, response);

                String contType = request.getParameter("contType");
                String contDisp = request.getParameter("contDisp");

                downloader.downloadBytes(downfile, contDisp, contType, name);
            } else {
                String downfilena = (String) request.getSession().getAttribute("downfilena");

                if (null != downfilena) {
                    // Backslashes become slashes and a leading slash is added before the check,
                    // e.g. WEB-INF\web.xml becomes /WEB-INF/web.xml ahead of the
                    // replaceDuplicateChar step.
                    downfilena = "/" + downfilena.replace("\\", "/");
                    downfilena = StringUtil.replaceDuplicateChar(downfilena, "/");

                    // Lower-casing makes both tests case-insensitive, so /Web-Inf/ paths and names
                    // ending in .JSP are refused as well.
                    String lc_downfilena = downfilena.toLowerCase();

                    // 禁止下载WEB-INF下的文件及JSP页面
                    if (!lc_downfilena.startsWith("/web-inf/") && !lc_downfilena.endsWith(".jsp")) {
                        SmartUpload downloader = new SmartUpload();

                        downloader.initialize(getServletContext(), request, response);

                        downloader.setContentDisposition(null);

                        downloader.downloadFile(downfilena);
                    }
                }

                // Removed after the path was sent, refused or absent, but not when the download
                // throws, so a stored path does not carry over into later requests.
                request.getSession().removeAttribute("downfilena");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new ServletException(e);
        }
    }

    /**
     * Handles the HTTP <code>POST</code> method.
     * 
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        doGet(request, response);
    }

    /**
     * Destroys the servlet.
     */
    public void destroy() {

    }

}
