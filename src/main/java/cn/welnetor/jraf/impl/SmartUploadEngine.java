package cn.welnetor.jraf.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

/**
 * SmartUpload的下载实现:字节数组或Web目录下的文件
 */
public final class SmartUploadEngine {
    private ServletContext application = null;
    private HttpServletResponse response = null;
    private String contentDisposition = null;

    public void initialize(ServletContext application, HttpServletRequest request, HttpServletResponse response) {
        this.application = application;
        this.response = response;
    }

    public void initialize(PageContext context) {
        initialize(context.getServletContext(), (HttpServletRequest) context.getRequest(),
                (HttpServletResponse) context.getResponse());
    }

    public void setContentDisposition(String contentDisposition) {
        this.contentDisposition = contentDisposition;
    }

    public void downloadBytes(byte[] bytes, String disp, String type, String name) throws ServletException, IOException {
        response.setContentType(null == type || "".equals(type) ? "application/x-msdownload" : type);
        response.setContentLength(bytes.length);
        response.setHeader("Content-Disposition", (null == disp ? "attachment;" : disp) + " filename=" + encode(name));
        response.getOutputStream().write(bytes);
    }

    /** path为Web目录下的路径 */
    public void downloadFile(String path, String type, String displayName, int bufSize) throws Exception {
        File file = new File(application.getRealPath(path));
        response.setContentType(null == type || "".equals(type) ? "application/x-msdownload" : type);
        response.setContentLength((int) file.length());
        String disp = null == contentDisposition ? "attachment;" : contentDisposition;
        if (null != displayName && "".equals(displayName)) {
            response.setHeader("Content-Disposition", disp);
        } else {
            response.setHeader("Content-Disposition", disp + " filename=" + encode(null == displayName ? file.getName() : displayName));
        }
        InputStream in = new FileInputStream(file);
        try {
            OutputStream out = response.getOutputStream();
            byte[] buffer = new byte[bufSize];
            for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
        }
    }

    private static String encode(String name) throws IOException {
        return null == name ? "" : URLEncoder.encode(name, "UTF-8").replace("+", "%20");
    }
}
