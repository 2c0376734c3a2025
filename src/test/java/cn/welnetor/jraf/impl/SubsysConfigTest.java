package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.test.TempConfig;
import cn.welnetor.jraf.util.ConfigDocument;
import cn.welnetor.jraf.web.HttpProcesser;
import cn.welnetor.jraf.web.SwitchCenter;

import java.io.File;
import java.nio.file.Files;

import org.jdom.Document;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/** SubsysConfig's editing calls on a copy of the shipped config; the programmatic API meets the licence gate. */
public class SubsysConfigTest {

	private static File home;

	@BeforeClass
	public static void config() throws Exception {
		home = TempConfig.copy();
		ConfigDocument.initConfigDoc(null, "/WEB-INF/config/index.xml");
	}

	private static String read(String file) throws Exception {
		return new String(Files.readAllBytes(new File(home, file).toPath()), "GBK");
	}

	@Test
	public void operationAddedChangedDeletedInFileAndLookups() throws Exception {
		new File(home, "op").mkdir();
		SubsysConfig sc = (SubsysConfig) ConfigDocument.getSystemConfig("demo");
		sc.createOprFile("t-op.xml");
		assertTrue(read("sysconfig-demo.xml").contains("{2}op/t-op.xml"));

		Element opr = new Element("Operation").setAttribute("id", "t").setAttribute("desc", "T");
		opr.addContent(new Element("Action").setAttribute("name", "all").setAttribute("base", "ListAll"));
		sc.updateOpr(opr, "t", "{2}op/t-op.xml");
		assertEquals("ListAll", ConfigDocument.getActionElement("demo", "t", "all").getAttributeValue("base"));
		assertTrue(read("op/t-op.xml").contains("<Operation id=\"t\""));

		// renamed: the saved element, with its actions, is found under the new id
		sc.updateOpr(new Element("Operation").setAttribute("id", "t2").setAttribute("desc", "T2"), "t", null);
		assertNull(ConfigDocument.getOprElement("demo", "t"));
		assertEquals("T2", ConfigDocument.getOprDesc("demo", "t2"));
		assertTrue(ConfigDocument.getOprElement("demo", "t2").getDocument() != null);
		assertTrue(read("op/t-op.xml").contains("<Operation id=\"t2\" desc=\"T2\""));

		sc.deleteOpr("t2", true, true);
		assertNull(ConfigDocument.getOprElement("demo", "t2"));
		assertFalse(read("op/t-op.xml").contains("t2"));
	}

	@Test
	public void tableInANewFileOutlivesARestart() throws Exception {
		new File(home, "db").mkdir();
		SubsysConfig sc = (SubsysConfig) ConfigDocument.getSystemConfig("demo");
		sc.updateTable(new Element("Table").setAttribute("name", "t_tbl").setAttribute("pk", "tid"), "t-db.xml");
		assertTrue(read("sysconfig-demo.xml").contains("{2}db/t-db.xml"));
		AppConfigManager restarted = new AppConfigManager();
		restarted.init(null, "/WEB-INF/config/index.xml");
		assertEquals("tid", restarted.getTableElement("demo", "t_tbl").getAttributeValue("pk"));
	}

	@Test
	public void subsystemWithoutDescIsLoaded() throws Exception {
		Files.write(new File(home, "index-nodesc.xml").toPath(), read("index.xml").replace(" desc=\"Demo\"", "").getBytes("GBK"));
		AppConfigManager cfg = new AppConfigManager();
		cfg.init(null, "/WEB-INF/config/index-nodesc.xml");
		assertTrue(cfg.getSysConfig("demo") != null && cfg.getGlobalSession() != null);
		assertNull(cfg.getSysDesc("demo"));
	}

	@Test
	public void switchCenterMeetsTheLicenceGate() throws Exception {
		Document res = SwitchCenter.doPost(HttpProcesser.createRequestPackage("demo", "item", "all"));
		assertEquals("-1", res.getRootElement().getChild("Response").getAttributeValue("result"));
		assertTrue(res.getRootElement().getChild("Response").getChild("Error").getChildText("Msg").contains("no valid licence"));
		// an action the subsystem does not have fails with a message, not a silent answer
		res = SwitchCenter.doPost(HttpProcesser.createRequestPackage("demo", "item", "nosuch"));
		assertEquals("-1", res.getRootElement().getChild("Response").getAttributeValue("result"));
		assertTrue(res.getRootElement().getChild("Response").getChild("Error").getChildText("Msg").startsWith("An exception occurred"));
	}
}
