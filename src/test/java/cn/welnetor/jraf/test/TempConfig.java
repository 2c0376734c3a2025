package cn.welnetor.jraf.test;

import cn.welnetor.jraf.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

/**
 * Test helper: a copy of the webapp's WEB-INF/config in a new temp folder, which becomes
 * FileUtil's web root (its WEB-INF/config the home path), so tests may change the files.
 */
public final class TempConfig {

	private TempConfig() {
	}

	/** Copies the config and answers the copy's WEB-INF/config folder */
	public static File copy() throws Exception {
		File web = Files.createTempDirectory("jraf-cfg").toFile();
		File home = new File(web, "WEB-INF/config");
		copy(new File("src/main/webapp/WEB-INF/config"), home);
		FileUtil.setWebPath(web.getPath());
		FileUtil.setHomePath(home.getPath());
		return home;
	}

	private static void copy(File from, File to) throws Exception {
		if (from.isDirectory()) {
			to.mkdirs();
			File[] files = from.listFiles();
			for (int i = 0; i < files.length; i++) {
				copy(files[i], new File(to, files[i].getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}
}
