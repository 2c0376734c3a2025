package cn.welnetor.jraf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.welnetor.jraf.impl.SequenceGenerator2;

/** ZipUtil, MathUtil, DatetimeUtil, JsonUtil, SequenceGenerator2. */
public class UtilTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static void write(File f, String text) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	@Test
	public void folderZippedAndUnzippedIntoSubfolder() throws Exception {
		File src = tmp.newFolder("src");
		write(new File(src, "a.txt"), "A");
		write(new File(src, "sub/b.txt"), "B");
		String zip = new File(tmp.getRoot(), "src.zip").getPath();
		ZipUtil.zip(zip, src, "");

		List names = new ArrayList();
		java.util.zip.ZipFile zf = new java.util.zip.ZipFile(zip);
		names.addAll(Collections.list(zf.entries()));
		zf.close();
		assertEquals("[a.txt, sub/, sub/b.txt]", sortedNames(names));

		File out = new File(tmp.getRoot(), "out");
		ZipUtil.unZip(zip, out.getPath(), "x");
		assertEquals("A", read(new File(out, "x/a.txt")));
		assertEquals("B", read(new File(out, "sub/x/b.txt")));

		// a file that is no archive is refused, not taken as unzipped
		write(new File(tmp.getRoot(), "broken.zip"), "not a zip");
		try {
			ZipUtil.unZip(new File(tmp.getRoot(), "broken.zip").getPath(), out.getPath());
			fail("a broken archive was taken");
		} catch (Exception e) {
			assertEquals(2, out.list().length);
		}
	}

	private static String sortedNames(List entries) {
		List names = new ArrayList();
		for (int i = 0; i < entries.size(); i++) {
			names.add(entries.get(i).toString());
		}
		Collections.sort(names);
		return names.toString();
	}

	@Test
	public void roundHalfUp() {
		assertEquals(2.68, MathUtil.ROUND(2.675, 2), 0);
		assertEquals(1.01, MathUtil.ROUND(1.005, 2), 0);
		assertEquals(-3.1416, MathUtil.ROUND(-3.1415926, 4), 0);
	}

	@Test
	public void dayArithmeticAndFormats() {
		assertEquals("2024-03-01", DatetimeUtil.getNextDay("2024-02-29"));
		assertEquals("2024-02-29", DatetimeUtil.getPreDay("2024-03-01"));
		assertEquals("2024-01-01", DatetimeUtil.getNextDay("2023-12-31 10:00:00"));
		assertEquals("", DatetimeUtil.getPreDay("bad"));
		long t = DatetimeUtil.parseDate("2024-02-29 13:14:15", null);
		assertEquals("02-29 13:14", DatetimeUtil.formatDate(t, DatetimeUtil.FORMAT_DATE_SHORT + " " + DatetimeUtil.FORMAT_TIME_SHORT));
		assertEquals("2024-02-29", DatetimeUtil.getEndOfMonth("2024-02-10"));
	}

	@Test
	public void jsonOfDataPacket() {
		Element resp = new Element("Response").setAttribute("result", "0");
		resp.addContent(new Element("Hint").addContent(new Element("Msg").setAttribute("code", "1").setText("ok")));
		resp.addContent(new Element("Forward").addContent(new Element("ftype").setText("1"))
				.addContent(new Element("forward").setText("/a.jsp")));
		Element data = new Element("Data");
		data.addContent(new Element("PageInfo").addContent(new Element("RecordCount").setText("1")));
		data.addContent(new Element("Record").addContent(new Element("name").setText("say \"hi\"</")));
		resp.addContent(data);
		Document doc = new Document(new Element("Packet").addContent(resp));
		assertEquals("{\"result\":\"0\",\"hint_code\":\"1\",\"hint_description\":\"ok\","
				+ "\"Forward\":{\"ftype\":\"1\",\"forward\":\"/a.jsp\"},\"PageInfo\":{\"RecordCount\":\"1\"},"
				+ "\"Data\":[{\"name\":\"say \\\"hi\\\"<\\/\"}]}", JsonUtil.toJson(doc));
		assertEquals("{}", JsonUtil.toJson(new Document(new Element("Packet"))));
	}

	@Test
	public void sequenceGenerator2PrintsPermutations() {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf));
		try {
			SequenceGenerator2.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String[] lines = buf.toString().trim().split("\\s+");
		assertEquals(3672, lines.length);
		assertEquals("00O00O00", lines[lines.length - 1]);
		assertEquals("ooOooOoo", lines[0]);
		for (int i = 0; i < lines.length; i++) {
			assertTrue(lines[i], lines[i].length() == 8 && lines[i].matches("[oO0]*")
					&& lines[i].indexOf("ooo") < 0 && lines[i].indexOf("OOO") < 0 && lines[i].indexOf("000") < 0);
		}
	}
}
