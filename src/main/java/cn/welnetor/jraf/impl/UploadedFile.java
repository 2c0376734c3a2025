package cn.welnetor.jraf.impl;

/**
 * 一个上传的文件:字段名、文件名、类型、内容及保存后的值(保存路径或缓存ID)
 */
public final class UploadedFile {
    private final String fieldName;
    private final String filePath;
    private final String fileName;
    private final String contentType;
    private final byte[] content;
    private String savePath = "";

    public UploadedFile(String fieldName, String filePath, String contentType, byte[] content) {
        this.fieldName = fieldName;
        this.filePath = null == filePath ? "" : filePath;
        this.fileName = this.filePath.substring(Math.max(this.filePath.lastIndexOf('/'), this.filePath.lastIndexOf('\\')) + 1);
        this.contentType = contentType;
        this.content = content;
    }

    public String getFieldName() {
        return fieldName;
    }

    /** 客户端提交的文件名(可能含路径) */
    public String getFilePath() {
        return filePath;
    }

    public String getFileName() {
        return fileName;
    }

    /** 扩展名,不含"." */
    public String getExtension() {
        int dot = fileName.lastIndexOf('.');
        return dot < 0 ? "" : fileName.substring(dot + 1);
    }

    public String getContentType() {
        return contentType;
    }

    public long getSize() {
        return content.length;
    }

    public byte[] getContent() {
        return content;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /** 保存路径或缓存ID,即字段的值 */
    public String getValue() {
        return savePath;
    }
}
