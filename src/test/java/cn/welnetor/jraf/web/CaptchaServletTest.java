/*
 * Starts an embedded Jetty with session support that carries the captcha servlet and a small
 * checking servlet, then drives both over real HTTP. Each test fetches an image and takes the
 * session id from its Set-Cookie header. It finds that session in the server's session handler and
 * reads the expected answer out of the stored captcha object by reflection. It then posts answers
 * to the checking servlet, with and without the cookie. The server, context and base URL are
 * static, set once in start and shared by both tests, so stop must run after all of them.
 */
package cn.welnetor.jraf.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import javax.imageio.ImageIO;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** CaptchaServlet at /captcha.jpg on an embedded Jetty; /check calls CaptchaService.validateCaptchaResponse. */
public class CaptchaServletTest {

	private static Server server;
	private static ServletContextHandler context;
	private static String base;

	public static class CheckServlet extends HttpServlet {
		private static final long serialVersionUID = 0;

		/**
		 * Writes the boolean result as text, so the body the tests compare is exactly "true" or
		 * "false"; the answer comes from the form parameter named answer.
		 */
		protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			resp.getWriter().print(CaptchaService.validateCaptchaResponse(req.getParameter("answer"), req));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets Jetty pick a free port, so base can only be built after server.start(), from
		// the first connector's local port.
		server = new Server(0);
		// SESSIONS is required because the captcha is stored in the HttpSession and the tests read
		// it back through getSessionHandler.
		context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.addServlet(CaptchaServlet.class, "/captcha.jpg");
		context.addServlet(CheckServlet.class, "/check");
		server.setHandler(context);
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** GET the captcha; returns the session cookie. */
	private static String getCaptcha(BufferedImage[] image) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/captcha.jpg").openConnection();
		assertEquals(200, c.getResponseCode());
		assertEquals("image/jpeg", c.getContentType());
		InputStream in = c.getInputStream();
		image[0] = ImageIO.read(in);
		in.close();
		// Only the name=value part before the first semicolon is kept, which is the form a Cookie
		// request header takes; a response without Set-Cookie would throw here.
		return c.getHeaderField("Set-Cookie").split(";")[0];
	}

	private static HttpSession session(String cookie) {
		String id = cookie.substring(cookie.indexOf('=') + 1);
		// The id is cut at the first dot, so a cookie value such as abc123.node0 is looked up as
		// abc123.
		return context.getSessionHandler().getSession(id.substring(0, id.indexOf('.')));
	}

	/** The right answer, read from the captcha kept in the session. */
	private static String answerOf(HttpSession session) throws Exception {
		Object captcha = session.getAttribute("validateCaptcha");
		assertNotNull(captcha);
		// Reads the private response field of whatever object is stored under validateCaptcha, so
		// renaming that field or that attribute breaks both tests.
		Field f = captcha.getClass().getDeclaredField("response");
		f.setAccessible(true);
		return (String) f.get(captcha);
	}

	private static String check(String cookie, String answer) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + "/check").openConnection();
		c.setDoOutput(true);
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		OutputStream out = c.getOutputStream();
		out.write(("answer=" + URLEncoder.encode(answer, "UTF-8")).getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String s = new String(in.readAllBytes(), "UTF-8");
		in.close();
		return s;
	}

	@Test
	public void imageKeptInSessionAndRightAnswerPasses() throws Exception {
		BufferedImage[] image = new BufferedImage[1];
		String cookie = getCaptcha(image);
		assertNotNull(image[0]);
		assertEquals(60, image[0].getWidth());
		assertEquals(25, image[0].getHeight());
		HttpSession session = session(cookie);
		String answer = answerOf(session);
		assertEquals(4, answer.length());
		// The answer is sent lowercased, so passing means lowercase input is accepted; the null
		// attribute afterwards shows a successful check removes the captcha from the session.
		assertEquals("true", check(cookie, answer.toLowerCase()));
		assertNull(session.getAttribute("validateCaptcha"));
	}

	@Test
	public void wrongOrMissingCaptchaFails() throws Exception {
		BufferedImage[] image = new BufferedImage[1];
		String cookie = getCaptcha(image);
		String answer = answerOf(session(cookie));
		// Changing only the first character keeps the length but makes the answer differ, e.g.
		// "ABCD" becomes "BBCD" and "K7pq" becomes "A7pq".
		String wrong = answer.charAt(0) == 'A' ? "B" + answer.substring(1) : "A" + answer.substring(1);
		assertEquals("false", check(cookie, wrong));
		// the captcha is used up by the wrong try: the right answer now fails too
		assertEquals("false", check(cookie, answer));
		// no captcha in the session at all
		assertEquals("false", check(null, answer));
	}
}
