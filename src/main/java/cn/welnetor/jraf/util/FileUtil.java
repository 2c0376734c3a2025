package cn.welnetor.jraf.util;

import java.io.File;

/**
 * 文件路径工具类：保存配置目录（home）和Web根目录的物理路径，均以分隔符结尾
 */
public final class FileUtil {

	private static String homePath = "";

	private static String webPath = "";

	private FileUtil() {
	}

	private static String withSeparator(String path) {
		if (path == null) {
			return "";
		}
		if (path.endsWith("/") || path.endsWith(File.separator)) {
			return path;
		}
		return path + File.separator;
	}

	public static void setHomePath(String path) {
		homePath = withSeparator(path);
	}

	public static String getHomePath() {
		return homePath;
	}

	public static void setWebPath(String path) {
		webPath = withSeparator(path);
	}

	public static String getWebPath() {
		return webPath;
	}

	/**
	 * 取物理路径：已在home/web目录下或已存在的绝对路径原样返回，否则视为相对于Web根目录的路径
	 */
	public static String getPhysicalPath(String path) {
		if (path == null) {
			return null;
		}
		if ((homePath.length() > 0 && path.startsWith(homePath))
				|| (webPath.length() > 0 && path.startsWith(webPath))
				|| (new File(path).isAbsolute() && new File(path).exists())) {
			return path;
		}
		String relative = path;
		while (relative.startsWith("/") || relative.startsWith("\\")) {
			relative = relative.substring(1);
		}
		return new File(webPath + relative.replace('/', File.separatorChar)).getPath();
	}

	/**
	 * 创建目录，recursive为true时连同不存在的上级目录一起创建
	 */
	public static void createDirs(String dir, boolean recursive) {
		File file = new File(dir);
		if (recursive) {
			file.mkdirs();
		} else {
			file.mkdir();
		}
	}
}
