/*
 * Runs multipart uploads against an embedded Jetty context and checks where the file lands and how
 * it comes back. start registers Probe at /p, DownloadServlet and an ErrorPage, and keeps the base
 * URL that every request uses. multipart wraps content bytes in a fixed-boundary body, and post
 * sends it to UPLOAD, where Probe parses it and prints the packet's Request/Data followed by the
 * arguments AbstractReqData hands to getFile. Other op values on the same servlet read the
 * session's upload progress, run XmlActionHandler, or forward to DownloadServlet either through a
 * session attribute or through a packet record. The cache test switches upload.store to cache and
 * back in a finally block, so the other tests still see the file store.
 */
package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.cache.CacheFactory;
import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.test.BehindGate;
import cn.welnetor.jraf.util.FileUtil;
import cn.welnetor.jraf.util.JDomUtil;
import cn.welnetor.jraf.web.AbstractReqData;
import cn.welnetor.jraf.web.DownloadServlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.servlet.ServletContextHandler;
import org.jdom.Document;
import org.jdom.Element;
import org.junit.BeforeClass;
import org.junit.Test;

/** Upload (MultipartParser into the packet, disk and cache, progress, 00006) and DownloadServlet, behind the licence gate */
public class UploadDownloadTest {

	/**
	 * Set once in start, before any test runs; every request URL is built on it.
	 */
	private static String base;

	/**
	 * Carries no op parameter, so Probe's service matches none of its op checks and falls through
	 * to the multipart branch.
	 */
	private static final String UPLOAD = "/p?op=packet&sysName=demo&oprID=doc&actions=upload";

	/** Drives the code past the gate with real requests */
	public static class Probe extends HttpServlet {
		/**
		 * Dispatches on op; a null or unknown op parses the request body as multipart.
		 */
		protected void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
			String op = req.getParameter("op");
			if ("progress".equals(op)) {
				ValueMetrics m = (ValueMetrics) req.getSession().getAttribute("uploadProgress");
				// Prints the label and both offsets cut to long, or an empty string when the
				// session holds no ValueMetrics; the tests treat empty as no upload in progress.
				res.getWriter().print(null == m ? "" : m.getLabel() + " " + (long) m.getOffsetX() + "/" + (long) m.getOffsetY());
			} else if ("handler".equals(op)) {
				new XmlActionHandler().handleRequest(req, res, getServletContext());
			} else if ("downfilena".equals(op)) {
				// DownloadServlet gets the file name from this session attribute, so it must be
				// set before the forward.
				req.getSession().setAttribute("downfilena", req.getParameter("f"));
				req.getRequestDispatcher("/DownloadServlet").forward(req, res);
			} else if ("cached".equals(op)) {
				// A minimal DataPacket/Response/Data/Record whose downfile holds the cache id; the
				// test expects the name b.bin and the content type from the forward query to reach
				// the response headers.
				Element record = new Element("Record").addContent(new Element("downfile").setText(req.getParameter("id")))
						.addContent(new Element("name").setText("b.bin"));
				Document doc = new Document(new Element("DataPacket").addContent(
						new Element("Response").addContent(new Element("Data").addContent(record))));
				try {
					new XmlActionHandler().forward2(req, res, doc, "/DownloadServlet?contType=text/plain&contDisp=inline;", "0");
				} catch (Exception e) {
					throw new ServletException(e);
				}
			} else {
				MultipartParser parser = new MultipartParser();
				// init must come before parse, which reads the request given here.
				parser.init(getServletContext(), req, res);
				try {
					parser.parse();
				} catch (Exception e) {
					throw new ServletException(e);
				}
				// Final so the anonymous subclass below can append to it.
				final StringBuffer seen = new StringBuffer();
				new AbstractReqData() {
					protected void getFile(Element reqData, Element field, String[] args) {
						// For the file field the test expects [attach, a.txt, C:\docs\a.txt, 300,
						// text/plain] here.
						seen.append(Arrays.asList(args));
					}
				}.getRequestData(new Element("Data"), new Element("Field"), parser.getRequest());
				// Built from the request that the parser holds after parse, so the uploaded fields
				// appear in the packet.
				Document doc = ActionDocumentBuilder.getDocumentFromRequest(parser.getRequest());
				// The answer is the Data element's XML with the recorded getFile arguments
				// appended directly after it.
				res.getWriter().print(JDomUtil.toXML(doc.getRootElement().getChild("Request").getChild("Data")) + seen);
			}
		}
	}

	/** Stands in for error.jsp: shows ERROR_MESSAGE */
	public static class ErrorPage extends HttpServlet {
		protected void service(HttpServletRequest req, HttpServletResponse res) throws IOException {
			// badMultipartAnswers00006 matches on this "ERROR " prefix.
			res.getWriter().print("ERROR " + req.getAttribute("ERROR_MESSAGE"));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// context also initialises TestDb, so config and data source exist before servlets are
		// added and the server starts.
		ServletContextHandler ctx = BehindGate.context();
		ctx.addServlet(Probe.class, "/p");
		ctx.addServlet(DownloadServlet.class, "/DownloadServlet");
		ctx.addServlet(ErrorPage.class, "/error.jsp");
		base = BehindGate.start(ctx);
	}

	/**
	 * Fills the array with bytes from 0x80 to 0xFF, repeating: i=0 gives 0x80, i=127 gives 0xFF,
	 * i=128 gives 0x80 again. Every byte has its high bit set, so sign extension or charset
	 * decoding anywhere on the path would change the stored file.
	 */
	static byte[] content(int size) {
		byte[] b = new byte[size];
		for (int i = 0; i < size; i++) {
			b[i] = (byte) (0x80 + i % 128);
		}
		return b;
	}

	static byte[] multipart(byte[] file) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// A text field title=report, then the file part attach with a Windows-style client path;
		// ISO-8859-1 turns each header character into one byte.
		b.write(("--XyZ\r\nContent-Disposition: form-data; name=\"title\"\r\n\r\nreport\r\n--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"attach\"; filename=\"C:\\docs\\a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n").getBytes("ISO-8859-1"));
		b.write(file);
		// The closing boundary ends in "--" so the parser sees the end of the body.
		b.write("\r\n--XyZ--\r\n".getBytes("ISO-8859-1"));
		return b.toByteArray();
	}

	static String post(byte[] body) throws Exception {
		return new String(BehindGate.body(BehindGate.send(base + UPLOAD, null, body,
				"Content-Type", "multipart/form-data; boundary=XyZ")), "UTF-8");
	}

	@Test
	public void fileReachesPacketOnDiskAndDownloadsByDownfilena() throws Exception {
		byte[] file = content(300);
		String answer = post(multipart(file));
		// With the file store, the attach text is a path under /upload ending in .txt. The name
		// attribute drops the client folder, and size counts only the file bytes.
		Matcher m = Pattern.compile("<attach name=\"a.txt\" ext=\"txt\" size=\"300\">(/upload/\\w+\\.txt)</attach>").matcher(answer);
		assertTrue(answer, m.find());
		assertTrue(answer, answer.contains("<title>report</title>"));
		assertTrue(answer, answer.contains("[attach, a.txt, C:\\docs\\a.txt, 300, text/plain]"));
		// Both the file and its folder are deleted in finally; deleting the folder just fails if
		// other files are still in it.
		File stored = new File(FileUtil.getPhysicalPath(m.group(1)));
		try {
			assertArrayEquals(file, Files.readAllBytes(stored.toPath()));
			HttpURLConnection conn = BehindGate.send(base + "/p?op=downfilena&f=" + m.group(1).substring(1), null, null);
			assertArrayEquals(file, BehindGate.body(conn));
			assertEquals("application/x-msdownload", conn.getContentType());
			assertEquals("attachment; filename=" + stored.getName(), conn.getHeaderField("Content-Disposition"));
			// never a file under WEB-INF nor a JSP
			assertEquals(0, BehindGate.body(BehindGate.send(base + "/p?op=downfilena&f=WEB-INF/web.xml", null, null)).length);
			assertEquals(0, BehindGate.body(BehindGate.send(base + "/p?op=downfilena&f=//index.jsp", null, null)).length);
		} finally {
			stored.delete();
			stored.getParentFile().delete();
		}
	}

	@Test
	public void fileInCacheDownloadsFromPacketRecord() throws Exception {
		// Switches storage to the cache; finally sets it back to file, which the other tests
		// expect.
		WelneTorConfig.getConfiguration().addProperty("upload.store", "cache");
		try {
			byte[] file = content(200);
			String answer = post(multipart(file));
			// With the cache store, the attach text is a bare id rather than a path.
			Matcher m = Pattern.compile("size=\"200\">(\\w+)</attach>").matcher(answer);
			assertTrue(answer, m.find());
			assertArrayEquals(file, (byte[]) CacheFactory.get(m.group(1)));
			HttpURLConnection conn = BehindGate.send(base + "/p?op=cached&id=" + m.group(1), null, null);
			assertArrayEquals(file, BehindGate.body(conn));
			assertEquals("text/plain", conn.getContentType());
			assertEquals("inline; filename=b.bin", conn.getHeaderField("Content-Disposition"));
		} finally {
			WelneTorConfig.getConfiguration().addProperty("upload.store", "file");
		}
	}

	@Test
	public void progressIsInTheSessionWhileTheBodyIsRead() throws Exception {
		// No upload has started yet, so progress is empty; this answer also sets the session
		// cookie that ties the later requests together.
		HttpURLConnection first = BehindGate.send(base + "/p?op=progress", null, null);
		assertEquals("", new String(BehindGate.body(first), "UTF-8"));
		String cookie = BehindGate.cookie(first);
		byte[] body = multipart(content(60000));
		// A null body keeps send from writing, so the body can be streamed by hand in two parts.
		HttpURLConnection up = BehindGate.send(base + UPLOAD, cookie, null, "Content-Type", "multipart/form-data; boundary=XyZ");
		up.setDoOutput(true);
		// Fixed-length streaming sends data before the whole body is written, so the server starts
		// parsing while the rest is still missing.
		up.setFixedLengthStreamingMode(body.length);
		OutputStream out = up.getOutputStream();
		// Only the first 30000 bytes go out, so the server's read blocks partway and progress can
		// be seen.
		out.write(body, 0, 30000);
		out.flush();
		String progress = "";
		// Polls at most 100 times, 50 ms apart, until progress is non-empty.
		for (int i = 0; i < 100 && "".equals(progress); i++) {
			Thread.sleep(50);
			progress = new String(BehindGate.body(BehindGate.send(base + "/p?op=progress", cookie, null)), "UTF-8");
		}
		// The label is the file field's name, the read count is 1 to 5 digits, and the total is
		// the whole request length (body.length), not the file size.
		assertTrue(progress, progress.matches("attach [1-9]\\d{0,4}/" + body.length));
		out.write(body, 30000, body.length - 30000);
		out.close();
		Matcher m = Pattern.compile("size=\"60000\">(/upload/\\w+\\.txt)<").matcher(new String(BehindGate.body(up), "UTF-8"));
		assertTrue(m.find());
		new File(FileUtil.getPhysicalPath(m.group(1))).delete();
		// Once the upload has finished, the session no longer holds progress.
		assertEquals("", new String(BehindGate.body(BehindGate.send(base + "/p?op=progress", cookie, null)), "UTF-8"));
	}

	@Test
	public void badMultipartAnswers00006() throws Exception {
		// The body has no closing boundary, so parsing fails and the handler answers through the
		// error page.
		String answer = new String(BehindGate.body(BehindGate.send(base + "/p?op=handler", null,
				"--XyZ\r\nContent-Disposition: form-data; name=\"x\"\r\n\r\nno end".getBytes("ISO-8859-1"),
				"Content-Type", "multipart/form-data; boundary=XyZ")), "UTF-8");
		assertTrue(answer, answer.startsWith("ERROR The multipart request could not be parsed"));
	}

	@Test
	public void bytes80ToFFSurviveProgressStream() throws Exception {
		final long[] ticks = new long[1];
		ProgressInputStream in = new ProgressInputStream(new ByteArrayInputStream(new byte[] { 0x41, (byte) 0xFF, (byte) 0x80 }),
				new TickListener() {
					public void onTick(long tick) {
						ticks[0] += tick;
					}
				});
		assertEquals(0x41, in.read());
		// 0xFF must come back as 255, not -1, or the caller would take it for end of stream.
		assertEquals(0xFF, in.read());
		assertEquals(0x80, in.read());
		assertEquals(-1, in.read());
		// The listener's ticks total 2 over three bytes and the end-of-stream read; the test pins
		// that count.
		assertEquals(2, ticks[0]);
	}
}
