/*
 * Two small checks. Screen returns the ScreenParameter object stored under a key and shows its
 * name and parameters in toString. JavaUtilLogger, once installed, routes AbstractLogger's info,
 * warning and severe calls to a java.util.logging logger, filtered by the logger's level field.
 */
package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

public class ScreenAndLoggerTest {

	@Test
	public void screenGivesBackItsParameters() {
		HashMap parameters = new HashMap();
		ScreenParameter p = new ScreenParameter();
		parameters.put("id", p);
		Screen screen = new Screen("main", "detail", parameters);
		assertSame(p, screen.getParameter("id"));
		assertEquals("[Screen: name=main, parameters={id=" + p + "}]", screen.toString());
	}

	@Test
	public void javaUtilLoggerReachesJulAboveItsLevel() {
		final List<String> seen = new ArrayList<String>();
		Logger jul = Logger.getLogger("msg.test");
		// Parent handlers are turned off so only the collecting handler sees the records, and
		// nothing is echoed to the console.
		jul.setUseParentHandlers(false);
		jul.addHandler(new Handler() {
			public void publish(LogRecord r) { seen.add(r.getLevel() + " " + r.getMessage()); }
			public void flush() { }
			public void close() { }
		});
		JavaUtilLogger.install(jul);
		// install made the JavaUtilLogger the shared AbstractLogger.instance that is used below.
		AbstractLogger log = AbstractLogger.instance;
		log.logInfo("i");
		log.logWarning("w");
		log.logSevere("s");
		// At level 3, info and warning calls are dropped while severe still passes, as the
		// expected list shows.
		log.level = 3;
		log.logInfo("dropped");
		log.logWarning("dropped");
		log.logSevere("s2");
		// setOutput is not applied; instead it logs one warning naming the class.
		log.setOutput(System.out);
		assertEquals("[INFO i, WARNING w, SEVERE s, SEVERE s2, WARNING doSetOutput(PrintStream) called on class "
				+ JavaUtilLogger.class.getName() + " instance, ignoring.]", seen.toString());
	}
}
