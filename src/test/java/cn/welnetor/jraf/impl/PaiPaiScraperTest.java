/*
 * Starts a local HTTP server with the shipped data file and launches PaiPaiScraper in shop mode 0
 * in a child JVM, with GBK as its default encoding and that server as its HTTP proxy. A daemon
 * thread collects the child's output lines into a shared list. The test thread waits on that list
 * until the last expected URL appears or 30 seconds pass. It then kills the process and stops the
 * server before checking which item URLs were printed.
 */
package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import cn.welnetor.jraf.stub.PaiPaiStandIn;

/**
 * PaiPaiScraper in shop mode (0), run as its own JVM (pages are read in the platform charset: GBK)
 * against the paipai.com stand-in as its HTTP proxy, with the shipped data file and /paiskip.properties.
 */
public class PaiPaiScraperTest {

	@Test
	public void printsShopItemsBetweenOneAndTwoYuan() throws Exception {
		HttpServer server = PaiPaiStandIn.start(0, "stubs/cn/welnetor/jraf/stub/paipai-data.txt");
		Process p = null;
		final List<String> out = new ArrayList<String>();
		try {
			// A separate JVM lets file.encoding and the proxy properties take effect from startup
			// without changing this JVM.
			p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dfile.encoding=GBK",
					"-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + server.getAddress().getPort(),
					"-cp", System.getProperty("java.class.path"), PaiPaiScraper.class.getName(), "0")
					.redirectErrorStream(true).start();
			// Decoded as GBK to match the child's file.encoding; stderr is merged into the same
			// stream.
			final BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream(), "GBK"));
			Thread reader = new Thread() {
				public void run() {
					try {
						for (String line = r.readLine(); line != null; line = r.readLine()) {
							// Each line is added under the list's lock, and notifyAll wakes the
							// waiting test thread so it can recheck.
							synchronized (out) {
								out.add(line);
								out.notifyAll();
							}
						}
					} catch (Exception e) {
					}
				}
			};
			// A daemon thread, so a readLine still blocked after the process is killed cannot keep
			// the JVM alive.
			reader.setDaemon(true);
			reader.start();
			long end = System.currentTimeMillis() + 30000;
			synchronized (out) {
				// the 1.50 item is the last on the shop page
				while (!out.contains("http://auction1.paipai.com/ABC0001E") && System.currentTimeMillis() < end) {
					// wait(500) releases the lock and rechecks the deadline at least twice a
					// second, even when no line arrives.
					out.wait(500);
				}
			}
		} finally {
			if (p != null) {
				// The child is killed in every case, whether the URL was seen or the deadline
				// passed.
				p.destroyForcibly();
			}
			server.stop(0);
		}
		synchronized (out) {
			assertTrue(out.toString(), out.contains("http://auction1.paipai.com/ABC0001E")); // 1.50
			assertTrue(out.toString(), out.contains("http://auction1.paipai.com/ABC0001C")); // 1.10
			assertFalse(out.toString(), out.contains("http://auction1.paipai.com/ABC0001D")); // 3.00
			assertFalse(out.toString(), out.contains("http://auction1.paipai.com/ABC0001F")); // 1.20, excluded
		}
	}
}
