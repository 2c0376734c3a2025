package cn.welnetor.jraf.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.auth.OnlineUser;
import cn.welnetor.jraf.auth.OnlineUserManager;
import cn.welnetor.jraf.test.BehindGate;
import cn.welnetor.jraf.test.TestDb;
import cn.welnetor.jraf.test.WebAppServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.EnumSet;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.servlet.DispatcherType;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/** Login filters, gzip, encoding and page guards: logged-out paths through web.xml, logged-in ones behind the gate */
public class FiltersTest {

	private static final String Q = "?sysName=demo&oprID=item&actions=list";

	static String text(HttpURLConnection conn, String enc) throws Exception {
		return new String(BehindGate.body(conn), enc);
	}

	static String web(String path, String... headers) throws Exception {
		HttpURLConnection conn = BehindGate.send(WebAppServer.start() + path, null, null, headers);
		return conn.getResponseCode() + " " + text(conn, "GBK");
	}

	@Test
	public void loggedOutRequestsGetLoginAnswersAndNologinPasses() throws Exception {
		assertTrue(web("/HttpProcesserServlet" + Q).contains("The JRAF web application is running."));
		String xml = web("/x.ajax" + Q);
		assertTrue(xml, xml.contains("result=\"-3\"") && xml.contains("Session失效"));
		String json = web("/JsonProcesserServlet" + Q);
		assertTrue(json, json.contains("\"result\":\"-3\""));
		String open = web("/HttpProcesserServlet?sysName=demo&oprID=doc&actions=catalog");
		assertFalse(open, open.contains("The JRAF web application is running."));
		assertFalse(web("/x.ajax?sysName=demo&oprID=doc&actions=catalog").contains("result=\"-3\""));
	}

	static String gunzip(String path) throws Exception {
		HttpURLConnection zipped = BehindGate.send(WebAppServer.start() + path, null, null, "Accept-Encoding", "gzip");
		assertEquals("gzip", zipped.getHeaderField("Content-Encoding"));
		GZIPInputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(BehindGate.body(zipped)));
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		for (int b = in.read(); b != -1; b = in.read()) {
			out.write(b);
		}
		return out.toString("GBK");
	}

	@Test
	public void gzipForGzipClientsAndGbkValueIntact() throws Exception {
		assertTrue(gunzip("/x.ajax" + Q).contains("result=\"-3\""));
		// a page reached by a forward and written through the writer (the error page of the licence refusal)
		String forwarded = gunzip("/HttpProcesserServlet?sysName=demo&oprID=item&actions=all");
		assertTrue(forwarded, forwarded.contains("no valid licence is installed"));
		HttpURLConnection plain = BehindGate.send(WebAppServer.start() + "/x.ajax" + Q, null, null);
		assertEquals(null, plain.getHeaderField("Content-Encoding"));
		assertTrue(text(plain, "GBK").contains("result=\"-3\""));
		HttpURLConnection gbk = BehindGate.send(WebAppServer.start() + "/x.ajax", null, "sysName=%D6%D0%CE%C4".getBytes("ISO-8859-1"),
				"Content-Type", "application/x-www-form-urlencoded");
		String answer = text(gbk, "GBK");
		assertTrue(answer, answer.contains("<SysName>中文</SysName>"));
		// a servlet that fails under gzip answers an error, not a finished page
		ServletContextHandler ctx = BehindGate.context();
		ctx.addFilter(GZipEncodeFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		ctx.addServlet(Failing.class, "/fail");
		assertEquals(500, BehindGate.send(BehindGate.start(ctx) + "/fail", null, null, "Accept-Encoding", "gzip").getResponseCode());
	}

	public static class Failing extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException, ServletException {
			res.getWriter().print("half");
			throw new ServletException("failed");
		}
	}

	@Test
	public void guardedPagesAnswer404() throws Exception {
		assertTrue(web("/x.fwd?forward=/").startsWith("200 ") && web("/x.fwd?forward=/").contains("JRAF web application"));
		assertTrue(web("/x.fwd?forward=/WEB-INF/web.xml").startsWith("404 "));
		assertTrue(web("/x.fwd?id=/index.jsp").startsWith("404 "));
		assertTrue(web("/x.fwd?id=/index.jsp%3Fa%3D1").startsWith("404 "));
		assertTrue(web("/admin/index.html").startsWith("404 "));
		assertTrue(web("/index.jsp?forward=/admin/").startsWith("404 "));
	}

	/** Behind the gate: sets session attributes and an online user as the login action would */
	public static class Probe extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			if (null != req.getParameter("usercode")) {
				req.getSession().setAttribute("usercode", req.getParameter("usercode"));
				req.getSession().setAttribute("userid", req.getParameter("usercode"));
			}
			res.getWriter().print("passed");
		}
	}

	@Test
	public void loggedInPathsBehindTheGate() throws Exception {
		TestDb.sql("DELETE FROM pcmc_user WHERE usercode IN ('t_mgr', 't_usr')",
				"INSERT INTO pcmc_user (usercode, userid, sysmanager) VALUES ('t_mgr', 't_mgr', '1'), ('t_usr', 't_usr', '0')");
		ServletContextHandler ctx = BehindGate.context();
		FilterHolder single = ctx.addFilter(CheckLoginFilter.class, "/h/*", EnumSet.of(DispatcherType.REQUEST));
		single.setInitParameter("single", "true");
		ctx.addFilter(CheckLoginAjaxFilter.class, "*.ajax", EnumSet.of(DispatcherType.REQUEST));
		ctx.addFilter(ValidPageFilter.class, "/admin/*", EnumSet.of(DispatcherType.REQUEST));
		ctx.addServlet(Probe.class, "/login");
		ctx.addServlet(Probe.class, "/h/*");
		ctx.addServlet(Probe.class, "*.ajax");
		ctx.addServlet(DefaultServlet.class, "/");
		String base = BehindGate.start(ctx);

		String usr = BehindGate.cookie(BehindGate.send(base + "/login?usercode=t_usr", null, null));
		assertEquals(404, BehindGate.send(base + "/admin/index.html", usr, null).getResponseCode());
		String mgr = BehindGate.cookie(BehindGate.send(base + "/login?usercode=t_mgr", null, null));
		assertTrue(text(BehindGate.send(base + "/admin/index.html", mgr, null), "UTF-8").contains("System management"));

		// registering the online user is refused by the licence gate (checkUserCount): begin past it
		OnlineUser user = new OnlineUser();
		user.getOnlineUserAction().setRemoteAddr("127.0.0.1");
		java.lang.reflect.Field users = OnlineUserManager.class.getDeclaredField("onlineUsers");
		users.setAccessible(true);
		((Map) users.get(OnlineUserManager.getInstance())).put("t_mgr", user);
		assertEquals("passed", text(BehindGate.send(base + "/h/x" + Q, mgr, null), "UTF-8"));
		HttpURLConnection local = BehindGate.send(base + "/login.ajax?F=/demo/list.jsp", mgr, null);
		assertEquals(302, local.getResponseCode());
		assertTrue(local.getHeaderField("Location").endsWith("/demo/list.jsp"));
		assertEquals(400, BehindGate.send(base + "/login.ajax?F=http://elsewhere.example/", mgr, null).getResponseCode());
		user.getOnlineUserAction().setRemoteAddr("10.1.2.3");
		String refused = text(BehindGate.send(base + "/h/x" + Q, mgr, null), "GBK");
		assertTrue(refused, refused.contains("[10.1.2.3]") && refused.contains("location.replace('/')"));
		TestDb.sql("DELETE FROM pcmc_user WHERE usercode IN ('t_mgr', 't_usr')");
	}
}
