package cn.welnetor.jraf.test;

import java.io.File;
import java.io.FileOutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.eclipse.jetty.util.IO;

/**
 * Test helper: WebAppServer serving a temp copy of the webapp, so tests may write pages and files into it
 * (cookies kept between requests). Its t/bean.jsp runs behind the licence gate: it builds the packet from
 * the request with ActionDocumentBuilder and calls the doPost of the demo operation's bean, answering the Response.
 */
public final class WebAppCopy {

	private static final String BEAN_JSP = "<%@ page contentType=\"text/xml; charset=UTF-8\" %><%"
			+ "String opr = request.getParameter(\"opr\");"
			+ "org.jdom.Document d = cn.welnetor.jraf.impl.ActionDocumentBuilder.getActionDocument(\"demo\", opr, request.getParameter(\"act\"), request);"
			+ "Object bean = Class.forName(cn.welnetor.jraf.util.ConfigDocument.getOprElement(\"demo\", opr).getAttributeValue(\"bean\")).newInstance();"
			+ "d = (org.jdom.Document) bean.getClass().getMethod(\"doPost\", org.jdom.Document.class).invoke(bean, d);"
			+ "out.print(cn.welnetor.jraf.util.JDomUtil.toXML(d.getRootElement().getChild(\"Response\")));%>";

	private WebAppCopy() {
	}

	/** Copies the webapp (with t/bean.jsp) and starts WebAppServer on the copy; answers the copy's folder */
	public static File start() throws Exception {
		File web = Files.createTempDirectory("jraf-web").toFile();
		IO.copyDir(new File("src/main/webapp"), web);
		write(new File(web, "t/bean.jsp"), BEAN_JSP);
		System.setProperty("jraf.webapp", web.getPath());
		CookieHandler.setDefault(new CookieManager());
		WebAppServer.start();
		return web;
	}

	public static void write(File file, String text) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Runs an action of a demo operation's bean; params are name, value, ...; answers "status\nResponse" */
	public static String bean(String opr, String act, String... params) throws Exception {
		StringBuffer query = new StringBuffer("/t/bean.jsp?opr=" + opr + "&act=" + act);
		for (int i = 0; i < params.length; i += 2) {
			query.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		return WebAppServer.get(query.toString());
	}
}
