package cn.welnetor.jraf.impl;

import java.util.ArrayList;

/**
 * 请求中上传的文件
 */
public final class UploadedFileList extends ArrayList<UploadedFile> {
    private static final long serialVersionUID = 1L;
}
