/*
 * Checks the key generators that DBOprProxy hands out. A table counter in jraf_sequence restarts
 * at 1 once its rows are deleted, and getNextSequenceNumber and getNextSequence with an empty
 * generator name share it. A separate daily counter is also checked. "uuid" or the
 * UUIDHexGenerator class name gives 32 lower-case hex characters, different on each call.
 */
package cn.welnetor.jraf.id;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.welnetor.jraf.db.DBOprProxy;
import cn.welnetor.jraf.test.TestDb;

import org.junit.Test;

/** Key generators as DBOprProxy hands them out */
public class IdGeneratorTest {

	@Test
	public void tableDailyAndUuidKeys() throws Exception {
		TestDb.sql("DELETE FROM jraf_sequence WHERE name LIKE 't_gen_test%'");
		assertEquals(1L, DBOprProxy.getNextSequenceNumber("t_gen_test"));
		// The empty generator name continues the same counter, so 2 follows 1.
		assertEquals(2L, ((Long) DBOprProxy.getNextSequence("", "t_gen_test")).longValue());
		// the daily counter is kept apart from the table counter and starts at 1
		assertEquals(1L, DBOprProxy.getNextSequenceToday("t_gen_test"));
		assertEquals(2L, DBOprProxy.getNextSequenceToday("t_gen_test"));

		// The short name and the full class name both select the hex UUID generator.
		String u1 = (String) DBOprProxy.getNextSequence("uuid", "t_gen_test");
		String u2 = (String) DBOprProxy.getNextSequence(UUIDHexGenerator.class.getName(), "t_gen_test");
		assertTrue(u1.matches("[0-9a-f]{32}"));
		assertTrue(u2.matches("[0-9a-f]{32}"));
		assertFalse(u1.equals(u2));
	}
}
