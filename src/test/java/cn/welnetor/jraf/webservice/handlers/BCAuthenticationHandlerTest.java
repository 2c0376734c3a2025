/*
 * Sends a SOAP getVersion envelope to /services/Version on the shared web application with Basic
 * credentials: none, a wrong password, then the right one. A department and a user with an encoded
 * password are written to the test database first. Each call returns "status\nbody". All three
 * calls end in 401 with Server.Unauthenticated. The right password is told apart only by the
 * licence message written to System.err, which is captured for that call.
 */
package cn.welnetor.jraf.webservice.handlers;

import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.test.BehindGate;
import cn.welnetor.jraf.test.TestDb;
import cn.welnetor.jraf.test.WebAppServer;
import cn.welnetor.jraf.util.PasswordEncoder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;

import java.util.Base64;

import org.junit.AfterClass;
import org.junit.Test;

/**
 * The front door: a SOAP call of the Version service through the webapp's web.xml and server-config.wsdd;
 * BCAuthenticationHandler refuses it unless the user checks out, and a right password meets the licence gate.
 */
public class BCAuthenticationHandlerTest {

	private static final String SOAP = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
			+ "<soapenv:Body><getVersion/></soapenv:Body></soapenv:Envelope>";

	@AfterClass
	public static void stop() throws Exception {
		WebAppServer.stop();
	}

	private static String call(String basic) throws Exception {
		// The header pair is still passed when there are no credentials, so the unused name X-None
		// carries an empty value.
		String auth = null == basic ? "X-None" : "Authorization"; // no credentials: no Authorization header
		HttpURLConnection conn = BehindGate.send(WebAppServer.start() + "/services/Version", null, SOAP.getBytes("UTF-8"),
				"Content-Type", "text/xml; charset=utf-8", "SOAPAction", "\"\"", auth,
				null == basic ? "" : "Basic " + Base64.getEncoder().encodeToString(basic.getBytes("UTF-8")));
		return conn.getResponseCode() + "\n" + new String(BehindGate.body(conn), "UTF-8");
	}

	@Test
	public void soapCallIsRefusedUnlessAuthenticatedAndThenMeetsTheLicenceGate() throws Exception {
		WebAppServer.start();
		TestDb.sql("DELETE FROM pcmc_user WHERE usercode LIKE 'axis_%'", "DELETE FROM pcmc_dept WHERE deptid = 'axis_d'",
				"INSERT INTO pcmc_dept (deptid, deptcode, deptname) VALUES ('axis_d', 'D01', 'Axis dept')",
				"INSERT INTO pcmc_user (usercode, userid, userpwd, disable, pagesize, username, menutype, deptid) VALUES "
						+ "('axis_ok', 'u_ok', '" + PasswordEncoder.encode("secret") + "', '0', 15, 'Axis user', 'tree', 'axis_d')");

		String answer = call(null);
		assertTrue(answer, answer.startsWith("401\n") && answer.contains("Server.Unauthenticated")
				&& answer.contains("User 'null' not authenticated (unknown user)"));
		answer = call("axis_ok:wrong");
		assertTrue(answer, answer.startsWith("401\n") && answer.contains("Server.Unauthenticated")
				&& answer.contains("User 'axis_ok' not authenticated"));

		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// System.err is swapped for an autoflushing buffer only around the right-password call and
		// restored in finally, so a failing call never leaves it redirected.
		System.setErr(new PrintStream(log, true));
		try {
			answer = call("axis_ok:secret");
		} finally {
			System.setErr(err);
		}
		// the password checks out; binding the online user meets SubSystemLoader.checkUserCount, so the call is refused
		assertTrue(answer, answer.startsWith("401\n") && answer.contains("Server.Unauthenticated"));
		// All three answers look alike, so this captured message is the only sign the password was
		// accepted.
		assertTrue(log.toString(), log.toString().contains("no valid licence is installed"));
	}
}
