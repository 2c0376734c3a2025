package cn.welnetor.jraf.impl;

import javax.servlet.http.HttpSession;

/**
 * 上传进度保存在会话属性"uploadProgress"中(上传期间)
 */
public final class HttpUploadSession implements DocumentBinder {
    private static final String ATTRIBUTE = "uploadProgress";
    private final HttpSession session;

    public HttpUploadSession(HttpSession session) {
        this.session = session;
    }

    public void begin() {
        session.removeAttribute(ATTRIBUTE);
    }

    public ValueMetrics getModel() {
        return (ValueMetrics) session.getAttribute(ATTRIBUTE);
    }

    public void setModel(ValueMetrics model) {
        session.setAttribute(ATTRIBUTE, model);
    }

    public void end() {
        session.removeAttribute(ATTRIBUTE);
    }
}
