package cn.welnetor.jraf.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.test.WebAppCopy;
import cn.welnetor.jraf.test.WebAppServer;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

/** ExtDesigner's actions behind the licence gate; the JSP genjsp writes answers the page built by the genPage/store/panel/mainPage tags */
public class ExtDesignerTest {

	private static File web;

	@BeforeClass
	public static void start() throws Exception {
		web = WebAppCopy.start();
	}

	@Test
	public void shippedDemoViewIsListedReadAndGenerated() throws Exception {
		String files = WebAppCopy.bean("designer", "getFiles");
		assertTrue(files, files.contains("<filenm>demo/item.view.xml</filenm>"));
		assertTrue(WebAppCopy.bean("designer", "getContent", "path", "demo/item.view.xml")
				.contains("<mainpanel>{layout:'fit', items:[itemGrid]}</mainpanel>"));
		assertTrue(WebAppCopy.bean("designer", "genjsp", "path", "demo/item").contains("result=\"0\""));
		String page = WebAppServer.get("/demo/item.jsp");
		assertTrue(page, page.startsWith("200\n<html><head><title>demo/item.view.xml</title>")
				&& page.contains("var itemGrid = Ext.apply({xtype : \"grid\"}, {store:itemStore,")
				&& page.contains("jsp.demo.item.main = new Ext.Viewport({layout:'fit', items:[itemGrid]});\r\nitemStore.load();"));
	}

	@Test
	public void saveListReadGenerateServeRemove() throws Exception {
		String saved = WebAppCopy.bean("designer", "saveFile", "path", "Tst/Page", "action", "new",
				"func", "function hi(){}", "onload", "hi();", "mainpanel", "{layout:'fit', items:[grid1]}",
				"reccls", "Item", "recits", "[{name:'id'}]", "stocls", "store1", "stoatt", "{reader:r}",
				"jplcls", "grid1", "jplits", "{store:store1}", "jplxtp", "grid");
		assertTrue(saved, saved.startsWith("200\n") && saved.contains("result=\"0\""));
		assertTrue(new File(web, "WEB-INF/view/tst/page.view.xml").isFile());
		assertTrue(WebAppCopy.bean("designer", "getFiles").contains("<filenm>tst/page.view.xml</filenm>"));
		String content = WebAppCopy.bean("designer", "getContent", "path", "tst/page.view.xml");
		assertTrue(content, content.contains("<onload>hi();</onload>")
				&& content.contains("<records>[{xtype : \"Record\",classname:\"Item\",items:[{name:'id'}]}]</records>")
				&& content.contains("<jpanel>[{store:store1}]</jpanel>"));
		assertTrue(WebAppCopy.bean("designer", "getContent", "path", "tst/none.view.xml").contains("result=\"-1\""));

		assertTrue(WebAppCopy.bean("designer", "genjsp", "path", "tst/page").contains("result=\"0\""));
		String page = WebAppServer.get("/tst/page.jsp");
		assertTrue(page, page.startsWith("200\n<html><head><title>tst/page.view.xml</title>"));
		assertTrue(page, page.contains("<script language=\"javascript\" type=\"text/javascript\">\r\n"
				+ "var Item = Ext.data.Record.create([{name:'id'}]);\r\n"
				+ "var store1 = new Ext.data.Store({reader:r});\r\n"
				+ "var grid1 = Ext.apply({xtype : \"grid\"}, {store:store1});\r\n"
				+ "function hi(){}\r\nExt.ns(\"jsp.tst.page\");\r\n"));
		assertTrue(page, page.contains("jsp.tst.page.main = new Ext.Viewport({layout:'fit', items:[grid1]});\r\nhi();\r\n});\r\n</script>"));

		WebAppCopy.bean("designer", "saveFile", "path", "tst/page", "action", "remove");
		assertFalse(new File(web, "WEB-INF/view/tst/page.view.xml").exists());
		assertEquals(-1, WebAppCopy.bean("designer", "getFiles").indexOf("tst/page"));
	}
}
