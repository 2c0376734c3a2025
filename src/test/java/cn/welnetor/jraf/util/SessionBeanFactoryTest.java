package cn.welnetor.jraf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import cn.welnetor.jraf.db.DBConnection;
import cn.welnetor.jraf.impl.AppConfigManager;
import cn.welnetor.jraf.test.TestDb;

import com.sunline.jraf.ejb.interfaces.SequenceSession;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.Test;

/** The EJB tier through SessionBeanFactory (stand-in container, Sequence entity in jraf_ejb_sequence, blockSize 10). */
public class SessionBeanFactoryTest {

	@Test
	public void sequenceNumbersComeInBlocksOfTheStoredSequence() throws Exception {
		TestDb.sql("DELETE FROM jraf_ejb_sequence WHERE name IN ('ejbtest', 'ejbold')",
				"INSERT INTO jraf_ejb_sequence (name, seq_index) VALUES ('ejbold', 40)");
		// a new sequence is created at index 0; its first block starts at index + blockSize
		assertEquals(10L, SessionBeanFactory.getSequenceSessionInstance().getNextSequenceNumber("ejbtest"));
		assertEquals(11L, SessionBeanFactory.getSequenceSessionInstance().getNextSequenceNumber("ejbtest"));
		SequenceSession seq = SessionBeanFactory.getSequenceSessionInstance();
		for (int i = 12; i < 20; i++) {
			assertEquals(i, seq.getNextSequenceNumber("ejbtest"));
		}
		// the second block starts where the first ended, and is stored
		assertEquals(20L, seq.getNextSequenceNumber("ejbtest"));
		assertEquals(21L, seq.getNextSequenceNumber("ejbtest"));
		Connection conn = DBConnection.getConnection(null);
		ResultSet rs = conn.createStatement().executeQuery("SELECT seq_index FROM jraf_ejb_sequence WHERE name = 'ejbtest'");
		rs.next();
		assertEquals(20L, rs.getLong(1));
		conn.close();
		// a sequence found in the table goes on from its stored index
		assertEquals(50L, seq.getNextSequenceNumber("ejbold"));
	}

	@Test
	public void setConfigMakesConfigDocumentsConfigTheGivenOne() throws Exception {
		TestDb.init();
		AppConfigManager cfg = new AppConfigManager();
		SessionBeanFactory.getJrafConfigInstance().setConfig(cfg);
		assertSame(cfg, ConfigDocument.getConfig());
	}
}
