package cn.welnetor.jraf.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.test.WebAppServer;
import cn.welnetor.jraf.util.FileUtil;

public class DaemonListenerTest {

	@Test
	public void startSetsPathsReadsSettingsAndAnswers() throws Exception {
		String answer = WebAppServer.get("/");
		assertTrue(answer, answer.startsWith("200\n") && answer.contains("JRAF"));
		assertEquals(new File("src/main/webapp/WEB-INF/config").getCanonicalPath(),
				new File(FileUtil.getHomePath()).getCanonicalPath());
		assertTrue(new File(FileUtil.getWebPath(), "index.jsp").isFile());
		assertEquals("cn.welnetor.jraf.dialect.MySQLDialect",
				WelneTorConfig.getConfiguration().getProperty("welnetor.database.dialect"));
	}
}
