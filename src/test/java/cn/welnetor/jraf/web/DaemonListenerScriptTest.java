/*
 * Writes a minimal config file whose daemonListener script schedules FiringJob through a timer
 * object, starts Jetty with the temporary directory as resource base and the listener attached,
 * and waits for the job to run twice.
 */
package cn.welnetor.jraf.web;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Test;

/** DaemonListener's scheduled jobs: daemonListener.script schedules a TimerTask through TimerJobScheduler */
public class DaemonListenerScriptTest {

	/**
	 * With a count of two the latch opens only after a second run, so the test shows the job
	 * repeats on its 1000 ms period and does not just fire once after 100 ms; it is static because
	 * the script makes its own FiringJob instance.
	 */
	private static final CountDownLatch FIRED = new CountDownLatch(2);

	public static class FiringJob extends cn.welnetor.jraf.util.TimerTask {
		public void run() {
			FIRED.countDown();
		}
	}

	@Test
	public void scriptSchedulesJobThatFires() throws Exception {
		File web = Files.createTempDirectory("daemon").toFile();
		File config = new File(web, "WEB-INF/config");
		config.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(config, "welnetor.xml"));
		out.write(("<config><daemonListener><script>timer.schedule(\"t\", "
				+ "new cn.welnetor.jraf.web.DaemonListenerScriptTest.FiringJob(), 100L, 1000L);</script>"
				+ "</daemonListener></config>").getBytes("GBK"));
		out.close();
		Server server = new Server(0);
		ServletContextHandler context = new ServletContextHandler();
		// The config file was written under WEB-INF/config of this directory, which is where the
		// listener is expected to read it.
		context.setResourceBase(web.getPath());
		context.addEventListener(new DaemonListener());
		server.setHandler(context);
		server.start();
		try {
			// Ten seconds leaves ample room for the 100 ms delay plus one period, and the finally
			// stops the server whether or not the latch opens.
			assertTrue("job fired twice", FIRED.await(10, TimeUnit.SECONDS));
		} finally {
			server.stop();
		}
	}
}
