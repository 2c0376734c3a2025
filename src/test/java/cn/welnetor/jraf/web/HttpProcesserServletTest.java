/*
 * Posts UTF-8 forms to HttpProcesserServlet on the shared web application and checks the page for
 * two outcomes: the licence refusal for the all action and the unknown-action message for an
 * action named login.
 */
package cn.welnetor.jraf.web;

import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.test.WebAppServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.AfterClass;
import org.junit.Test;

/** The front door: a form post that the login filter lets through (nologin, or an action named login) meets the licence gate; an unknown action answers 00001. */
public class HttpProcesserServletTest {

	@AfterClass
	public static void stop() throws Exception {
		WebAppServer.stop();
	}

	private static String post(String form) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(WebAppServer.start() + "/HttpProcesserServlet").openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes Scanner return the whole stream as one token, and the status goes
		// first so "200\n..." can be checked with startsWith; an empty body would make next()
		// throw.
		return conn.getResponseCode() + "\n" + new Scanner(conn.getInputStream(), "UTF-8").useDelimiter("\\A").next();
	}

	@Test
	public void formPostMeetsTheLicenceGate() throws Exception {
		String page = post("sysName=demo&oprID=item&actions=all");
		assertTrue(page, page.startsWith("200\n") && page.contains("no valid licence is installed"));
	}

	@Test
	public void unknownActionAnswers00001() throws Exception {
		String page = post("sysName=demo&oprID=item&actions=login");
		assertTrue(page, page.contains("actions:login Unknown subsystem, operation or action"));
	}
}
