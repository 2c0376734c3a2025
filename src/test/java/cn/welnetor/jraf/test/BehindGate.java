package cn.welnetor.jraf.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Test helper for paths behind the licence gate: the webapp folder in a plain embedded Jetty context
 * (sessions; config and MariaDB through TestDb) to which a test adds the servlets and filters it drives.
 */
public final class BehindGate {

	private BehindGate() {
	}

	public static ServletContextHandler context() throws Exception {
		TestDb.init();
		ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
		ctx.setContextPath("/");
		ctx.setResourceBase("src/main/webapp");
		return ctx;
	}

	/** Starts the context; answers its base URL */
	public static String start(ServletContextHandler ctx) throws Exception {
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		server.setHandler(ctx);
		server.start();
		return "http://127.0.0.1:" + connector.getLocalPort();
	}

	/** Sends a request (GET when body is null) with the given cookie and request headers (name, value, ...) */
	public static HttpURLConnection send(String url, String cookie, byte[] body, String... headers) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setInstanceFollowRedirects(false);
		if (null != cookie) {
			conn.setRequestProperty("Cookie", cookie);
		}
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		if (null != body) {
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		return conn;
	}

	/** The body of the answer (error body for status >= 400) */
	public static byte[] body(HttpURLConnection conn) throws Exception {
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (null != in) {
			byte[] buf = new byte[4096];
			for (int n = in.read(buf); n != -1; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			in.close();
		}
		return out.toByteArray();
	}

	/** The session cookie (JSESSIONID=...) the answer set */
	public static String cookie(HttpURLConnection conn) {
		String c = conn.getHeaderField("Set-Cookie");
		return null == c ? null : c.substring(0, c.indexOf(';'));
	}
}
