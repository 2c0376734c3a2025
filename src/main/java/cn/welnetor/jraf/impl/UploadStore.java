package cn.welnetor.jraf.impl;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * 上传文件的磁盘存储方式
 */
public interface UploadStore {
    /** 设置当前请求和上传文件 */
    public void setSettings(HttpServletRequest request, UploadedFile settings);

    /** 生成保存路径(非空时写入上传文件) */
    public String generatePath() throws Exception;

    /** 打开已保存的文件 */
    public InputStream openFile(String path) throws Exception;
}
