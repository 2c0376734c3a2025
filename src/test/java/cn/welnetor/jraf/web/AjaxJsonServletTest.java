package cn.welnetor.jraf.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.test.BehindGate;
import cn.welnetor.jraf.test.WebAppServer;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.AfterClass;
import org.junit.Test;

/** The Ajax and JSON front doors as web.xml joins them: XML or JSON in their charsets, the licence refusal, the login rules. */
public class AjaxJsonServletTest {

	private static final String NO_LICENCE = "\u6ca1\u6709\u5b89\u88c5\u6709\u6548\u7684\u8bb8\u53ef\u8bc1";

	@AfterClass
	public static void stop() throws Exception {
		WebAppServer.stop();
	}

	/** "content type\nbody", the body read in the given charset */
	private static String get(String path, String charset) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(WebAppServer.start() + path).openConnection();
		return conn.getContentType() + "\n" + new String(BehindGate.body(conn), charset);
	}

	@Test
	public void ajaxAnswersGbkXml() throws Exception {
		String xml = get("/item.ajax?sysName=demo&oprID=item&actions=all", "GBK");
		assertTrue(xml, xml.startsWith("text/xml; charset=GBK\n<?xml version=\"1.0\" encoding=\"GBK\"?>"));
		assertTrue(xml, xml.contains("<Ver>" + NO_LICENCE + " (no valid licence is installed)</Ver>"));
		assertTrue(xml, xml.contains("<Response result=\"-1\"><Hint /><Error><Msg code=\"00005\">"));
		// the login filter lets an action named login through: unknown in demo
		xml = get("/item.ajax?sysName=demo&oprID=item&actions=login", "GBK");
		assertTrue(xml, xml.contains("<Msg code=\"00001\">sysName:demo,oprID:item,actions:login Unknown"));
	}

	@Test
	public void utf8AjaxAnswersUtf8Xml() throws Exception {
		String xml = get("/AjaxUTFProcesserServlet?sysName=demo&oprID=item&actions=all", "UTF-8");
		assertTrue(xml, xml.startsWith("text/xml;charset=utf-8\n<?xml version=\"1.0\" encoding=\"UTF-8\"?>"));
		assertTrue(xml, xml.contains("<Ver>" + NO_LICENCE) && xml.contains("<Msg code=\"00005\">"));
	}

	@Test
	public void jsonPathAnswersJson() throws Exception {
		// nologin and oauth="true": passes to the licence gate (user limit, 00005)
		assertEquals("application/json;charset=utf-8\n{\"result\":\"-1\",\"error_code\":\"00005\",\"error_description\":\"An exception occurred\"}",
				get("/demo/item/all.json", "UTF-8"));
		// login-only action, no OAuth user
		assertEquals("application/json;charset=utf-8\n{\"result\":\"-1\",\"error_code\":\"00013\",\"error_description\":\"Not Logged In\"}",
				get("/demo/item/list.json", "UTF-8"));
	}
}
