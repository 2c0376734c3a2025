/*
 * Extracts zip archives into a directory and builds zip archives from a file or directory tree,
 * using the org.apache.tools.zip classes. unZip creates the target directory through createDirs
 * and rejects any entry whose canonical path falls outside it. It then copies each file entry's
 * stream to disk, optionally nesting files under an extra Ext subdirectory. zip opens the output
 * stream and hands it to the recursive addToZip, which writes directory and file entries under a
 * base name.
 */
package cn.welnetor.jraf.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Enumeration;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

public final class ZipUtil {

	static final int BUFFER_SIZE = 2048;

	// with an empty Ext creates outPutPath, otherwise each segment of Ext below it
	@SuppressWarnings({ "unused", "null" })
	private static void createDirs(String outPutPath, String Ext) {
		File file = new File(outPutPath);
		try {
			if (Ext == "" && !file.exists()) {
				file.mkdir();
			} else if (Ext != "") {
				Ext = Ext.replace('\\', '/');
				String[] dirs = Ext.split("/");

				// Each segment is created below the previous one, so 'a/b' makes outPutPath/a and
				// then outPutPath/a/b; mkdir makes only one level per call, hence the loop.
				for (int i = 0; i < dirs.length; i++) {

					File subFile = new File(outPutPath + File.separator
							+ dirs[i]);
					if (!subFile.exists())
						subFile.mkdir();
					outPutPath += File.separator + dirs[i];
				}
			}
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}

	}

	/**
	 * Delegates with a null Ext, so every file lands at its own entry path under descDir.
	 */
	public static void unZip(String filePath, String descDir) throws Exception {
		unZip(filePath, descDir, null);
	}

	/**
	 * When Ext is non-empty, an Ext directory is inserted between each file and its parent: entry
	 * a/b.txt with Ext x goes to descDir/a/x/b.txt, and a top-level b.txt goes to descDir/x/b.txt.
	 */
	@SuppressWarnings({ "unused", "null" })
	public static void unZip(String filePath, String descDir, String Ext)
			throws Exception {

		String path = descDir;
		String zPath = filePath;
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(zPath);
			Enumeration<?> emu = zipFile.getEntries();
			ZipEntry zipInfo = null;

			// create base desc dir
			createDirs(path, "");

			while (emu.hasMoreElements()) {
				zipInfo = (ZipEntry) emu.nextElement();
				// 条目只能解压到descDir之内
				if (!new File(path, zipInfo.getName().replace('\\', '/')).getCanonicalPath()
						.startsWith(new File(path).getCanonicalPath() + File.separator)) {
					// An entry such as ../x.txt resolves above descDir and aborts the whole
					// extraction, while entries handled before it stay written.
					throw new Exception(zipInfo.getName() + " is not in " + path);
				}
				if (zipInfo.isDirectory()) {
					String zipName = zipInfo.getName();
					// Directory entry names end in a slash; dropping it turns dir/ into dir before
					// the single-level mkdir.
					String dStr = zipName.substring(0, zipName.length() - 1);
					File file = new File(path + File.separator + dStr);

					if (!file.exists())
						file.mkdir();

				} else {
					String zipName = zipInfo.getName().replace('\\', '/');
					String desName = path;
					if (Ext != null && !Ext.equals("")) {
						desName = desName + "/" + Ext;
						createDirs(path, Ext);
					}

					// Entries with a path are split: their parent directories are created, desName
					// becomes that location (plus Ext if given), and zipName keeps only the last
					// segment.
					if (zipName.indexOf("/") != -1) {
						if (Ext != null && !Ext.equals("")) {
							createDirs(path, zipName.substring(0, zipName
									.lastIndexOf("/"))
									+ "/" + Ext);
						} else {
							createDirs(path, zipName.substring(0, zipName
									.lastIndexOf("/")));
						}

						desName = path + "/"
								+ zipName.substring(0, zipName.lastIndexOf("/"));
						if (Ext != null && !Ext.equals("")) {
							desName = desName + "/" + Ext;
						}
						zipName = zipName.substring(
								zipName.lastIndexOf("/") + 1, zipName.length());
					}

					File file = new File(desName + "/" + zipName);

					file.createNewFile();

					InputStream in = zipFile.getInputStream(zipInfo);
					FileOutputStream outStream = new FileOutputStream(file);
					int size, buf = 1024;
					byte[] buffer = new byte[buf];
					while ((size = in.read(buffer)) != -1)
						outStream.write(buffer, 0, size);

					outStream.close();
					in.close();
				}
			}
		} catch (Exception e) {
			// The error is logged and then rethrown so callers still see it; the finally block
			// closes the archive either way.
			System.out.println("[File error:]" + e.getMessage());
			throw e;
		} finally {
			if (null != zipFile)
				zipFile.close();
		}
	}

	/**
	 * Recursively stores inputFile in a new archive under the entry name base, closing the stream
	 * after the whole tree is written.
	 */
	public static void zip(String zipFileName, File inputFile, String base)
			throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
				zipFileName));

		addToZip(out, inputFile, base);
		System.out.println("zip done");
		out.close();
	}

	private static void addToZip(ZipOutputStream out, File inputFile,
			String base) throws Exception {
		if (inputFile.isDirectory()) {
			File[] files = inputFile.listFiles();
			// An empty base writes no directory entry, so children appear at the archive root;
			// base temp gives temp/ followed by temp/f.txt.
			if (base.length() > 0)
				out.putNextEntry(new ZipEntry(base + "/"));
			base = base.length() == 0 ? "" : base + "/";
			for (int i = 0; i < files.length; i++) {
				addToZip(out, files[i], base + files[i].getName());
			}

		} else {
			// A file entry takes the accumulated base as its name, its bytes are copied one at a
			// time, and the name is printed.
			out.putNextEntry(new ZipEntry(base));
			FileInputStream in = new FileInputStream(inputFile);
			System.out.println(base);
			int b;
			while ((b = in.read()) != -1) {
				out.write(b);
			}
			in.close();
		}
	}

	/**
	 * Zips a fixed directory with base temp; any exception is silently dropped.
	 */
	public static void main(String[] arg) {

		try {

			File inputFile = new File("D:/temp");
			String base = "temp";

			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(
					"D:/temp.zip"));

			addToZip(out, inputFile, base);
			System.out.println("zip done");
			out.close();

		} catch (Exception ex) {
		}

	}
}
