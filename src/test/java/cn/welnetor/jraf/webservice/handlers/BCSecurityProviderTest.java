/*
 * Calls BCSecurityProvider.authenticate directly from a servlet on a BehindGate context, with
 * RequestContextFilter mapped ahead of it over every path. The servlet fills a MessageContext
 * built with no engine from the u and p parameters. It writes back the result, a bar, then the
 * session attributes, or "no session" when none exists. Setup writes one enabled user, one
 * disabled user and their department. The tests compare that line for the right password, a wrong
 * one, the disabled user and an unknown user.
 */
package cn.welnetor.jraf.webservice.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.test.BehindGate;
import cn.welnetor.jraf.test.TestDb;
import cn.welnetor.jraf.util.PasswordEncoder;
import cn.welnetor.jraf.web.RequestContextFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.axis.MessageContext;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Behind the licence gate: BCSecurityProvider checks usercode and password against pcmc_user and binds
 * the user's row (joined with pcmc_dept) into the HTTP session of a real request, up to OnlineUserManager.
 */
public class BCSecurityProviderTest {

	/**
	 * Set once in start and shared by both tests.
	 */
	private static String url;

	@BeforeClass
	public static void start() throws Exception {
		TestDb.init();
		String pwd = PasswordEncoder.encode("secret");
		// Both users get the same encoded password, so axis_off can only be refused for its
		// disable flag of 1.
		TestDb.sql("DELETE FROM pcmc_user WHERE usercode LIKE 'axis_%'", "DELETE FROM pcmc_dept WHERE deptid = 'axis_d'",
				"INSERT INTO pcmc_dept (deptid, deptcode, deptname) VALUES ('axis_d', 'D01', 'Axis dept')",
				"INSERT INTO pcmc_user (usercode, userid, userpwd, disable, pagesize, username, menutype, deptid) VALUES "
						+ "('axis_ok', 'u_ok', '" + pwd + "', '0', 15, 'Axis user', 'tree', 'axis_d'), "
						+ "('axis_off', 'u_off', '" + pwd + "', '1', 15, 'Off user', 'tree', 'axis_d')");
		ServletContextHandler ctx = BehindGate.context();
		ctx.addFilter(RequestContextFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		ctx.addServlet(new ServletHolder(new HttpServlet() {
			protected void doGet(HttpServletRequest req, HttpServletResponse rsp) throws IOException {
				// The context gets no request object here; whatever authenticate binds is seen
				// through getSession(false), which gives null when no session was created.
				MessageContext mc = new MessageContext(null);
				mc.setUsername(req.getParameter("u"));
				mc.setPassword(req.getParameter("p"));
				Object user = new BCSecurityProvider().authenticate(mc);
				HttpSession s = req.getSession(false);
				// Missing attributes print as "null", as JrAf.SessionBinding does in the expected
				// line.
				rsp.getWriter().print(user + "|" + (null == s ? "no session"
						: s.getAttribute("userid") + "," + s.getAttribute("usercode") + "," + s.getAttribute("username")
								+ "," + s.getAttribute("PageSize") + "," + s.getAttribute("menutype") + ","
								+ s.getAttribute("deptcode") + "," + s.getAttribute("deptname") + ","
								+ s.getAttribute("JrAf.SessionBinding")));
			}
		}), "/auth");
		url = BehindGate.start(ctx) + "/auth";
	}

	private static String auth(String user, String pwd) throws Exception {
		// Parameters go into the URL unencoded, so the names and passwords used here must be plain
		// URL-safe text.
		return new String(BehindGate.body(BehindGate.send(url + "?u=" + user + "&p=" + pwd, null, null)), "UTF-8");
	}

	@Test
	public void rightPasswordBindsTheUserIntoTheSessionUpToTheLicenceGate() throws Exception {
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setErr(new PrintStream(log, true));
		String answer;
		try {
			answer = auth("axis_ok", "secret");
		} finally {
			System.setErr(err);
		}
		// the row and its department are in the session; registering the online user meets checkUserCount
		assertEquals("null|u_ok,axis_ok,Axis user,15,tree,D01,Axis dept,null", answer);
		// authenticate returns null here as well, so this captured message is what separates the
		// right password from the refused ones.
		assertTrue(log.toString(), log.toString().contains("no valid licence is installed"));
	}

	@Test
	public void wrongPasswordDisabledOrUnknownUserIsRefusedWithoutBinding() throws Exception {
		// Each of these three leaves no session at all, so nothing was bound for them.
		assertEquals("null|no session", auth("axis_ok", "wrong"));
		assertEquals("null|no session", auth("axis_off", "secret"));
		assertEquals("null|no session", auth("axis_none", "secret"));
	}
}
