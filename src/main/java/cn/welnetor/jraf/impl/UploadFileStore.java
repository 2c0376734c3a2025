/*
 * Stores uploaded files under a configured upload directory with generated names. setSettings must
 * be called first, because generatePath builds the path from those settings and, when the path is
 * non-empty, writes it back with setSavePath. openFile maps a stored path to a physical file and
 * opens it for reading. The id generator and the upload path are static and shared by every
 * instance; the path is read once from upload.filepath, defaulting to /upload/.
 */
package cn.welnetor.jraf.impl;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.id.IdentifierGenerator;
import cn.welnetor.jraf.id.UUIDHexGenerator;
import cn.welnetor.jraf.util.FileUtil;

import java.io.FileInputStream;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * UploadFileStore
 */
public final class UploadFileStore implements UploadStore {

    /**
     * Setter for property settings.
     *
     * @param request current request
     * @param settings - property settings
     *
     */
    @Override
    public void setSettings(final HttpServletRequest request,
                            final UploadedFile settings) {
        this.settings = settings;
    }

    private UploadedFile settings = null;

    /**
     * 生成保存路径,非空时写入上传文件信息.
     *
     * @return String
     * @throws Exception
     */
    @Override
    public String generatePath() throws Exception {
        final String savePath = buildPath();
        if (!"".equals(savePath)) {
            settings.setSavePath(savePath);
        }
        return savePath;
    }

    @Override
    public InputStream openFile(final String strPath) throws Exception {
        final String phisicPath = FileUtil.getPhysicalPath(strPath);
        return new FileInputStream(phisicPath);
    }

    /**
     * Returns an empty string when the settings carry no file name. Otherwise it returns a new id
     * prefixed by the upload path, plus a dot and the extension when one exists, so id X with
     * extension txt under /upload/ gives /upload/X.txt.
     */
    private final String buildPath() throws Exception {
        final String fileName = settings.getFileName();
        final String fileNameExtension = settings.getExtension();
        if (null != fileName && !"".equals(fileName)) {
            String newFileName = (String) idGenerator.generate(null);
            StringBuffer buffer = new StringBuffer();
            buffer.append(ufs_uploadPath).append(newFileName);
            if (null != fileNameExtension && !"".equals(fileNameExtension)) {
                buffer.append(".").append(settings.getExtension());
            }
            return buffer.toString();
        } else {
            return "";
        }
    }

    private static IdentifierGenerator idGenerator = (IdentifierGenerator) new
            UUIDHexGenerator();
    private static String ufs_uploadPath =
            WelneTorConfig.getConfiguration().getString(
            "upload.filepath", "/upload/");
}
