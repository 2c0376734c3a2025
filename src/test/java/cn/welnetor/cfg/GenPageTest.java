package cn.welnetor.cfg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.test.TestDb;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jetty.util.IO;
import org.jdom.Element;
import org.junit.Test;

/** GenPage with the shipped templates and two pages' field rows in MariaDB, in a temp edu.mtfolder */
public class GenPageTest {

	private static String read(File file, String charset) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), charset);
	}

	@Test
	public void jspCGenerateAndGenerateXml() throws Exception {
		TestDb.sql("DELETE FROM JC_JH_YMDY WHERE ymclm IN ('tp1', 'tp2', 'edu')", "DELETE FROM JC_JH_BZGF WHERE bbm = 'tst'",
				"INSERT INTO JC_JH_BZGF VALUES ('NAME', 'tst', 'Name', 20, 'x'), ('AMT', 'tst', 'Amount', 12, 'n')",
				"INSERT INTO JC_JH_YMDY VALUES ('tp1', 'AMT', 'tst', 2, 'AMT', 'check(this);'),"
						+ " ('tp1', 'NAME', 'tst', 1, 'NAME', ''), ('tp2', 'NAME', 'tst', 1, 'NAME', ''),"
						+ " ('edu', '', '', 0, 'tp2', ''), ('edu', '', '', 0, 'tp1', '')");
		File mt = Files.createTempDirectory("mt").toFile();
		IO.copyDir(new File("src/main/webapp/mt/template"), new File(mt, "template"));
		WelneTorConfig.getConfiguration().addProperty("edu.mtfolder", mt.getPath() + "/");

		GenPage gen = new GenPage();
		assertEquals("[PageTemplate]", gen.getTmplList().toString());
		Element pages = gen.getymclm();
		assertEquals("tp1", ((Element) pages.getChildren("Record").get(0)).getChildText("xxbm"));
		gen.jspC();
		gen.generate("PageTemplate", new String[] {"tp1", "tp2"});
		String tp1 = read(new File(mt, "tp1.jsp"), "UTF-8");
		assertTrue(tp1, tp1.startsWith("<%@ page contentType=\"text/html; charset=UTF-8\" %>\n<html><head><title>tp1</title>"));
		assertTrue(tp1, tp1.indexOf("<tr><td>Name</td><td><input type=\"text\" name=\"name\" maxlength=\"20\" /></td></tr>")
				< tp1.indexOf("<tr><td>Amount</td><td><input type=\"text\" name=\"amt\" maxlength=\"12\" onChange=\"change_amt();\"/>"
						+ "\r\n<script language=\"javascript\">\r\nfunction change_amt()\r\n{\r\ncheck(this);\r\n}\r\n</script>\r\n</td></tr>"));
		String tp2 = read(new File(mt, "tp2.jsp"), "UTF-8");
		assertEquals(1, tp2.split("<input ").length - 1);
		assertTrue(tp2, tp2.contains("<title>tp2</title>"));

		gen.generateXml("PageTemplate", new String[] {"tp1", "tp2"});
		String xml = read(new File(mt, "business.xml"), "GBK");
		assertTrue(xml, xml.contains("<Operation id=\"TP1\"") && xml.contains("<Operation id=\"TP2\""));
		assertTrue(xml, xml.contains("<Field name=\"amt\" title=\"Amount\" type=\"double\" notnull=\"false\" />"));
		// a business.xml that cannot be read is left as it is, not written over with only these pages
		Files.write(new File(mt, "business.xml").toPath(), "<DataPacket><Operation id=\"OTHER\">".getBytes("GBK"));
		try {
			gen.generateXml("PageTemplate", new String[] {"tp1"});
			fail("generateXml wrote over a business.xml it could not read");
		} catch (RuntimeException e) {
			assertEquals("<DataPacket><Operation id=\"OTHER\">", read(new File(mt, "business.xml"), "GBK"));
		}
	}
}
