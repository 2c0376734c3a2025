package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.util.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.servlet.ServletRequestContext;
import org.apache.commons.fileupload.util.Streams;

/**
 * 解析multipart/form-data请求(commons-fileupload):读取时在会话中发布进度,
 * 文件保存到磁盘(UploadFileStore, upload.filepath)或缓存(CacheSessionStore, upload.store=cache)
 */
public final class MultipartParser {
    private HttpServletRequest request = null;

    public void init(ServletContext context, HttpServletRequest request, HttpServletResponse response) {
        this.request = request;
    }

    public void parse() throws Exception {
        final HttpServletRequest req = request;
        final UploadProgressTracker tracker = new UploadProgressTracker(req);
        final FileUploadRequest uploadRequest = new FileUploadRequest(req);
        final String encoding = req.getCharacterEncoding();
        final boolean toCache = "cache".equals(WelneTorConfig.getConfiguration().getString("upload.store", "file"));
        try {
            tracker.markStart();
            FileItemIterator iter = new ServletFileUpload().getItemIterator(new ServletRequestContext(req) {
                public InputStream getInputStream() throws IOException {
                    return new ProgressInputStream(req.getInputStream(), tracker);
                }
            });
            while (iter.hasNext()) {
                FileItemStream item = iter.next();
                tracker.setFieldName(item.getFieldName());
                InputStream in = item.openStream();
                if (item.isFormField()) {
                    uploadRequest.addField(item.getFieldName(), null == encoding ? Streams.asString(in) : Streams.asString(in, encoding));
                    continue;
                }
                java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
                Streams.copy(in, bytes, true);
                UploadedFile file = new UploadedFile(item.getFieldName(), item.getName(), item.getContentType(), bytes.toByteArray());
                if (!"".equals(file.getFileName())) {
                    if (toCache) {
                        SessionStore store = new CacheSessionStore();
                        store.init(req, file);
                        file.setSavePath(store.store());
                    } else {
                        UploadStore store = new UploadFileStore();
                        store.setSettings(req, file);
                        File target = new File(FileUtil.getPhysicalPath(store.generatePath()));
                        target.getParentFile().mkdirs();
                        OutputStream out = new FileOutputStream(target);
                        try {
                            out.write(file.getContent());
                        } finally {
                            out.close();
                        }
                    }
                }
                uploadRequest.getUploadedFiles().add(file);
            }
        } catch (Exception ex) {
            throw new FileItemListException(uploadRequest, ex.getMessage(), uploadRequest.getUploadedFiles());
        } finally {
            tracker.release();
        }
        request = uploadRequest;
    }

    public HttpServletRequest getRequest() {
        return request;
    }
}
