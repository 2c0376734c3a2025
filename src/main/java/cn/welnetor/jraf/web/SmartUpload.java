package cn.welnetor.jraf.web;

import cn.welnetor.jraf.impl.SmartUploadEngine;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public final class SmartUpload {
    private SmartUploadEngine uploader = new SmartUploadEngine();

    /**
     * 该类的初始化方法（在Servlet中使用）
     * @param pApplication    指Application隐含对象
     * @param pRequest        指Request隐含对象
     * @param pResponse       指Response隐含对象
     */
    public final void initialize(ServletContext pApplication, HttpServletRequest pRequest, HttpServletResponse pResponse) {
        uploader.initialize(pApplication, pRequest, pResponse);
    }

    /**
     * 该类的初始化方法（在JSP中使用）
     * @param pContext        指PageContext页面对象
     */
    public final void initialize(PageContext pContext) {
        uploader.initialize(pContext);
    }

    /**
     * 设置下载文件类型，如纯文本文件为"inline"
     * @param pContentDisp    (inline,attachment)
     */
    public void setContentDisposition(String pContentDisp) {
        uploader.setContentDisposition(pContentDisp);
    }

    /**
     * 以字节数组的形式下载文件（直接应用下载方法）
     * @param pBytes          指将被下载文件的的字节数组
     * @param pContentDisp    可能的值为"inline"常用于纯文本内容<BR>
     *                        设置为"attachment"将导致浏览器以附件形式下载文件
     * @param pContentType    giff文件为"image/gif",txt文件为"text/plain",所有文件为"application/octet-stream"或"application/force-download"
     * @param pFileName       指客户端下载时保存的文件名
     * @exception ServletException
     * @exception IOException
     */
    public void downloadBytes(byte pBytes[], String pContentDisp, String pContentType, String pFileName)
    throws ServletException, IOException {
        uploader.downloadBytes(pBytes, pContentDisp, pContentType, pFileName);
    }

    /**
     * 下载单个文件.
     * @param pFilePathName       指全路径名文件
     * @exception Exception
     */
    public void downloadFile(String pFilePathName)
    throws Exception {
        this.downloadFile(pFilePathName, null, null);
    }

    /**
     * 下载单个文件.
     * @param pFilePathName       指全路径名文件
     * @param pContentType        指下载文件的MIME类型
     * @exception Exception
     */
    public void downloadFile(String pFilePathName, String pContentType)
    throws Exception {
        this.downloadFile(pFilePathName, pContentType, null);
    }

    /**
     * 下载单个文件.
     * @param pFilePathName       指全路径名文件
     * @param pContentType        指下载文件的MIME类型
     * @param pDisplayName        指客户端下载时保存的文件名
     * @exception Exception
     */
    public void downloadFile(String pFilePathName, String pContentType, String pDisplayName)
    throws Exception {
        this.downloadFile(pFilePathName, pContentType, pDisplayName, 65000);
    }

    /**
     * 下载单个文件.
     * @param pFilePathName       指全路径名文件
     * @param pContentType        指下载文件的MIME类型
     * @param pDisplayName        指客户端下载时保存的文件名
     * @param pBufferSize         指缓冲区大小
     * @exception Exception
     */
    public void downloadFile(String pFilePathName, String pContentType, String pDisplayName, int pBufferSize)
    throws Exception {
        uploader.downloadFile(pFilePathName, pContentType, pDisplayName, pBufferSize);
    }
}
