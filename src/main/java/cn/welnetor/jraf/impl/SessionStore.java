package cn.welnetor.jraf.impl;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * 上传文件的缓存存储方式
 */
public interface SessionStore {
    /** 设置当前请求和上传文件 */
    public void init(HttpServletRequest request, UploadedFile ufile);

    /** 存储上传文件,返回其ID */
    public String store() throws Exception;

    /** 返回指定ID的上传流 */
    public InputStream load(String id) throws Exception;
}
