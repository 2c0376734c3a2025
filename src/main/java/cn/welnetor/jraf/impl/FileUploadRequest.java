package cn.welnetor.jraf.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * 解析后的multipart请求:表单字段作为参数,文件在getUploadedFiles()中
 */
public final class FileUploadRequest extends HttpServletRequestWrapper {
    private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();
    private final UploadedFileList files = new UploadedFileList();

    public FileUploadRequest(HttpServletRequest request) {
        super(request);
    }

    void addField(String name, String value) {
        List<String> values = fields.get(name);
        if (null == values) {
            values = new ArrayList<String>();
            fields.put(name, values);
        }
        values.add(value);
    }

    public UploadedFileList getUploadedFiles() {
        return files;
    }

    public String getParameter(String name) {
        List<String> values = fields.get(name);
        return null == values ? super.getParameter(name) : values.get(0);
    }

    public String[] getParameterValues(String name) {
        List<String> values = fields.get(name);
        return null == values ? super.getParameterValues(name) : values.toArray(new String[values.size()]);
    }

    public Map<String, String[]> getParameterMap() {
        Map<String, String[]> map = new LinkedHashMap<String, String[]>(super.getParameterMap());
        for (String name : fields.keySet()) {
            map.put(name, getParameterValues(name));
        }
        return map;
    }

    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(getParameterMap().keySet());
    }
}
