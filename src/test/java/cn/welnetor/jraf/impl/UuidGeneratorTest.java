/*
 * Checks both UUID generators through java.util.UUID's own field readers. Random ones, with a null
 * or a seeded Random, must be version 4, RFC variant and distinct; time-based ones must be version
 * 1, with rising timestamps near the wall clock, the timer's clock sequence and the default node
 * id.
 */
package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;
import java.util.UUID;

import org.junit.Test;

import com.fasterxml.uuid.UUIDTimer;

public class UuidGeneratorTest {

	@Test
	public void randomUuidsAreVersion4AndDiffer() {
		UuidGenerator[] generators = { new RandomUuidGenerator(null), new RandomUuidGenerator(new Random(7)) };
		for (UuidGenerator g : generators) {
			UUID a = g.generate(), b = g.generate();
			assertEquals(Binding.RANDOM_BASED, g.getVersion());
			assertEquals(4, a.version());
			assertEquals(2, a.variant());
			assertFalse(a.equals(b));
		}
	}

	@Test
	public void timeBasedUuidsAreVersion1WithTimeClockAndNode() throws Exception {
		UUIDTimer timer = new UUIDTimer(new Random(), null);
		TimeBasedUuidGenerator g = new TimeBasedUuidGenerator(null, timer);
		long before = System.currentTimeMillis();
		UUID a = g.generate(), b = g.generate();
		assertEquals(Binding.TIME_BASED, g.getVersion());
		assertEquals(1, a.version());
		assertEquals(2, a.variant());
		assertFalse(a.equals(b));
		assertTrue(b.timestamp() > a.timestamp());
		// 100-ns intervals since 1582-10-15
		long millis = (a.timestamp() - 0x01B21DD213814000L) / 10000;
		assertTrue(Math.abs(millis - before) < 5000);
		// A UUID holds 14 clock-sequence bits, so the timer's value is masked before comparing.
		assertEquals(timer.getClockSequence() & 0x3FFF, a.clockSequence());
		byte[] node = new byte[8];
		// The node id is written from offset 2 of an eight-byte buffer, and the long read from
		// that buffer must equal node().
		NodeIdProvider.getDefault().writeNodeId(node, 2);
		assertEquals(BitConverter.toLong(node, 0), a.node());
	}
}
