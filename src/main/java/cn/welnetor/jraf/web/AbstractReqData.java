package cn.welnetor.jraf.web;

import cn.welnetor.jraf.impl.FileUploadRequest;
import cn.welnetor.jraf.impl.UploadedFile;
import cn.welnetor.jraf.impl.UploadedFileList;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Element;

/**
 * 简单请求信息类。
 * 
 * 
 */
public abstract class AbstractReqData {

    /**
     * 得到请求数据，包括参数和文件数据
     * 
     * @param reqData
     *            org.jdom.Element 请求数据节点
     * @param field
     *            field数据结构
     * @param request
     *            javax.servlet.http.HttpServletRequest
     */
    public void getRequestData(Element reqData, Element field,
            HttpServletRequest request) {
        getParams(reqData, field, request);
        getFiles(reqData, field, request);
    }

    /**
     * 得到请求数据
     * 
     * @param reqData
     *            org.jdom.Element 请求数据节点
     * @param field
     *            field数据结构
     * @param request
     *            javax.servlet.http.HttpServletRequest
     */
    protected void getParams(Element reqData, Element field,
            HttpServletRequest request) {

    }

    /**
     * 得到请求文件
     * 
     * @param reqData
     *            org.jdom.Element 请求数据节点
     * @param field
     *            field数据结构
     * @param request
     *            javax.servlet.http.HttpServletRequest
     */
    protected void getFiles(Element reqData, Element field,
            HttpServletRequest request) {
        if (!(request instanceof FileUploadRequest)) {
            return;
        }
        FileUploadRequest fileUploadRequest = (FileUploadRequest) request;
        UploadedFileList uFileList = fileUploadRequest.getUploadedFiles();
        if (null == uFileList) {
            return;
        }
        for (int index = 0; index < uFileList.size(); index++) {
            UploadedFile file = uFileList.get(index);
            String[] args = new String[5];
            args[0] = file.getFieldName();
            args[1] = file.getFileName();
            args[2] = file.getFilePath();
            args[3] = String.valueOf(file.getSize());
            args[4] = file.getContentType();
            getFile(reqData, field, args);
        }
    }

    /**
     * 得到上传文件的信息
     * 
     * @param reqData
     *            org.jdom.Element 请求数据节点
     * @param field
     *            field数据结构
     * @param args
     *            参数信息
     */
    protected void getFile(Element reqData, Element field, String[] args) {

    }
}
