package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.event.Event;
import cn.welnetor.jraf.event.Listener;
import cn.welnetor.jraf.test.TempConfig;
import cn.welnetor.jraf.util.ConfigDocument;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** begin/end events reach a listener of the subsystem's EventCfg (no events-cfg.xml), by wildcard, sync and async. */
public class EventDispatcherTest {

	static final List<String> FIRED = new Vector<String>();
	static final CountDownLatch ASYNC = new CountDownLatch(1);

	public static class Probe extends Listener {
		public void fire(Event evt, Object src) {
			FIRED.add(evt.getName() + "-" + evt.getType() + "@" + Thread.currentThread().getName());
			if ("end".equals(evt.getType())) {
				ASYNC.countDown();
			}
		}
	}

	@Test
	public void beginSyncEndAsync() throws Exception {
		File home = TempConfig.copy();
		Files.write(new File(home, "demo/events.xml").toPath(), ("<any><Listener class=\"" + Probe.class.getName() + "\">"
				+ "<Event name=\"demo.item.*\" type=\"begin\"/><Event name=\"demo.*\" type=\"end\" async=\"true\"/>"
				+ "</Listener></any>").getBytes());
		File sys = new File(home, "sysconfig-demo.xml");
		Files.write(sys.toPath(), new String(Files.readAllBytes(sys.toPath()), "GBK")
				.replace("</sysconfig>", "<EventCfg>{2}demo/events.xml</EventCfg></sysconfig>").getBytes("GBK"));
		ConfigDocument.initConfigDoc(null, "/WEB-INF/config/index.xml");

		String me = Thread.currentThread().getName();
		EventDispatcher.fire(new Event("demo.item.add", "begin"), "src");
		assertEquals("[demo.item.add-begin@" + me + "]", FIRED.toString());
		EventDispatcher.fire(new Event("demo.item.add", "end"), "src");
		assertEquals(1, FIRED.size());
		assertTrue("the async listener ran", ASYNC.await(15, TimeUnit.SECONDS));
		assertTrue(FIRED.get(1), FIRED.get(1).startsWith("demo.item.add-end@") && !FIRED.get(1).endsWith("@" + me));

		// a listener subscribed at run time still hears its event after events-cfg.xml changes and is reloaded
		final List<String> heard = new Vector<String>();
		EventDispatcher.subscribe(new Event("demo.order.add", "begin"), new Listener() {
			public void fire(Event evt, Object src) {
				heard.add(evt.getName());
			}
		});
		File cfg = new File(home, "events-cfg.xml");
		Files.write(cfg.toPath(), "<events/>".getBytes());
		cfg.setLastModified(System.currentTimeMillis() + 5000);
		EventDispatcher.fire(new Event("demo.order.add", "begin"), "src");
		assertEquals("[demo.order.add]", heard.toString());
	}
}
