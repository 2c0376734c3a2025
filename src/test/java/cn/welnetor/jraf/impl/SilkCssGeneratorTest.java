/*
 * Creates an icon folder with two png files under a temporary folder and runs SilkCssGenerator as
 * a child JVM with that folder as its working directory. It then compares the set of lines written
 * to silk.css.
 */
package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Runs SilkCssGenerator in a working folder of its own: its fixed D:/ paths resolve under it. */
public class SilkCssGeneratorTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesOneClassPerIcon() throws Exception {
		File work = tmp.getRoot();
		// Built as a child of work, so the generator's fixed path resolves here when it runs with
		// work as its directory.
		File icons = new File(work, "D:/Project/NewJRAF1.0/web/platform/icons/fam");
		assertTrue(icons.mkdirs());
		// Only the file names matter; one byte is enough for a file to exist.
		Files.write(new File(icons, "accept.png").toPath(), new byte[] { 1 });
		Files.write(new File(icons, "add_user.png").toPath(), new byte[] { 1 });

		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), SilkCssGenerator.class.getName())
				.directory(work).inheritIO().start();
		// waitFor returns false if the child has not exited within 30 seconds.
		assertTrue(p.waitFor(30, TimeUnit.SECONDS));

		List<String> lines = Files.readAllLines(new File(work, "D:/silk.css").toPath(), StandardCharsets.UTF_8);
		Set<String> expected = new HashSet<String>();
		expected.add(".accept { background-image: url(fam/accept.png) !important; background-repeat: no-repeat; }");
		// The underscore in the file name becomes a hyphen in the class name, while the url keeps
		// the original file name.
		expected.add(".add-user { background-image: url(fam/add_user.png) !important; background-repeat: no-repeat; }");
		// Compared as sets, so the order in which the directory is listed does not matter.
		assertEquals(expected, new HashSet<String>(lines));
	}
}
