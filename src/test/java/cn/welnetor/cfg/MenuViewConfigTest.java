/*
 * Holds two tests, and each starts with TestDb.init and a fresh TempConfig copy so that saved
 * files do not leak between runs. The first round-trips a title through MenuViewConfig.save into
 * menuviewcfg.xml, then checks which seeded ltstru rows getSearchFields returns and in what order.
 * The second reads Mapping names from the copied configuration and checks the option HTML and name
 * lookups that CfgUtil builds from seeded code tables.
 */
package cn.welnetor.cfg;

import static org.junit.Assert.assertEquals;

import cn.welnetor.cfg.util.CfgUtil;
import cn.welnetor.cfg.util.Mapping;
import cn.welnetor.jraf.test.TempConfig;
import cn.welnetor.jraf.test.TestDb;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.jdom.Element;
import org.junit.Test;

/** The configuration helpers used from pages: MenuViewConfig, Mapping (shipped files in a temp copy) and CfgUtil (MariaDB) */
public class MenuViewConfigTest {

	@Test
	public void menuViewConfigFileAndFields() throws Exception {
		TestDb.init();
		File home = TempConfig.copy();
		Element demo = MenuViewConfig.getPridElement("demo");
		assertEquals("Demo", demo.getChildText("title"));
		// A non-ASCII title checks that save writes text which the GBK read below can recover.
		demo.getChild("title").setText("\u6f14\u793a");
		MenuViewConfig.save(demo);
		assertEquals("\u6f14\u793a", MenuViewConfig.getPridElement("demo").getChildText("title"));
		String saved = new String(Files.readAllBytes(new File(home, "menuviewcfg.xml").toPath()), "GBK");
		// Counting split pieces shows the new title occurs exactly once in the file, so save
		// replaced the demo element instead of adding a second copy.
		assertEquals(1, saved.split("\u6f14\u793a").length - 1);

		TestDb.sql("DELETE FROM ltstru WHERE struid IN (911, 912, 913, 914)",
				"INSERT INTO ltstru (struid, mttype, mtordr, mttagx, mtfild, mtname, mtstat) VALUES"
						+ " (911, 'M1', 2, '20', 'ref', 'Reference', 'M'), (912, 'M1', 1, '32A', 'amt', 'Amount', 'O'),"
						+ " (913, 'M1', 3, '50', 'hid', 'Hidden', 'H'), (914, 'M1', 4, '59', '', 'No field', 'M')");
		// Of the four M1 rows, 913 has mtstat 'H' and 914 has an empty mtfild, and only 911 and
		// 912 return. They come back by mtordr: 912 has 1 and 911 has 2, so amt precedes ref.
		List rows = MenuViewConfig.getSearchFields("M1").getChildren("Record");
		assertEquals(2, rows.size());
		assertEquals("amt", ((Element) rows.get(0)).getChildText("mtfild"));
		assertEquals("ref", ((Element) rows.get(1)).getChildText("mtfild"));
		assertEquals(3, MenuViewConfig.getSearchSwiftFields().getChild("Metadata").getChild("Fields").getChildren().size());
	}

	@Test
	public void mappingAndCodeTables() throws Exception {
		TestDb.init();
		TempConfig.copy();
		// getOPName takes the upper-case "DEMO", while the other three lookups take the lower-case
		// "demo".
		assertEquals("item", Mapping.getOPName("DEMO"));
		assertEquals("demotr", Mapping.getTRTable("demo"));
		assertEquals("demopk", Mapping.getMAPKName("demo"));
		assertEquals("DEMO", Mapping.getTRName("demo"));

		TestDb.sql("CREATE TABLE IF NOT EXISTS cfgtest_dm (dmbh VARCHAR(8), dmmc VARCHAR(32))", "DELETE FROM cfgtest_dm",
				"INSERT INTO cfgtest_dm VALUES ('2', 'Two'), ('1', 'One')",
				"DELETE FROM DM_BH WHERE xxcode = 'X1'", "INSERT INTO DM_BH VALUES ('c1', 'Class 1', 'X1')",
				"DELETE FROM pcmc_dept WHERE deptid = 'cfgtest'", "INSERT INTO pcmc_dept VALUES ('cfgtest', '110000000', 'Dept 110')");
		// Rows are inserted with '2' before '1' but come out ordered by dmbh; with null as the
		// second argument no option is marked selected.
		assertEquals("<option value=\"1\">One</option><option value=\"2\">Two</option>", CfgUtil.getOptions("cfgtest_dm", null));
		assertEquals("Two", CfgUtil.getDMMC("cfgtest_dm", "2"));
		// An unknown code gives the empty string, not null, so pages can print the result
		// directly.
		assertEquals("", CfgUtil.getDMMC("cfgtest_dm", "9"));
		assertEquals("<option value=\"c1\">Class 1</option>", CfgUtil.getClassOptions("X1"));
		// The short code "110" finds the dept row whose second column is '110000000'.
		assertEquals("Dept 110", CfgUtil.getDeptname("110"));
	}
}
