package cn.welnetor.jraf.impl;

/**
 * 上传进度:字段名、开始时间、请求长度、已读字节、当前时间
 */
public final class ElementSpecImpl implements ValueMetrics, java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private String fieldName;
    private long startTime;
    private long contentLength;
    private long bytesRead;
    private long currentTime;

    public ElementSpecImpl(String fieldName, long startTime, long contentLength, long bytesRead, long currentTime) {
        this.fieldName = fieldName;
        this.startTime = startTime;
        this.contentLength = contentLength;
        this.bytesRead = bytesRead;
        this.currentTime = currentTime;
    }

    public void reset() {
        fieldName = null;
        startTime = contentLength = bytesRead = currentTime = 0;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public void setBytesRead(long bytesRead) {
        this.bytesRead = bytesRead;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /** 已读字节 */
    public float getOffsetX() {
        return bytesRead;
    }

    /** 请求长度 */
    public float getOffsetY() {
        return contentLength;
    }

    /** 字段名 */
    public String getLabel() {
        return fieldName;
    }

    /** 已读百分比 */
    public int getIndex() {
        return contentLength > 0 ? (int) (bytesRead * 100 / contentLength) : 0;
    }

    public String getTitle() {
        return fieldName;
    }

    /** 已读/总长,已用毫秒 */
    public String getDescription() {
        return bytesRead + "/" + contentLength + ", " + (currentTime - startTime) + "ms";
    }

    /** 已读比例(0-1) */
    public float getScale() {
        return contentLength > 0 ? (float) bytesRead / contentLength : 0f;
    }
}
