/*
 * Captures what LiDumper.main prints and collects every 0x…L hex long from it, in order. It
 * rebuilds a string from those longs with ObfStr, which must equal the Base64 of the Li.class
 * resource bytes.
 */
package cn.welnetor.jraf.impl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import cn.welnetor.jraf.util.ObfStr;

public class LiDumperTest {

	@Test
	public void printsLiteralThatDecodesToBase64OfLiClass() throws Exception {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// System.out is swapped and then restored in finally, so an exception from main cannot
		// leave output redirected.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			LiDumper.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		String literal = buf.toString("UTF-8").trim();

		List<Long> longs = new ArrayList<Long>();
		Matcher m = Pattern.compile("0x([0-9a-fA-F]+)L").matcher(literal);
		while (m.find()) {
			// parseUnsignedLong accepts values with the top bit set, such as 0xFFFFFFFFFFFFFFFF,
			// and yields the negative long that the literal denotes.
			longs.add(Long.parseUnsignedLong(m.group(1), 16));
		}
		long[] conversions = new long[longs.size()];
		for (int i = 0; i < conversions.length; i++) {
			conversions[i] = longs.get(i).longValue();
		}

		InputStream in = getClass().getClassLoader().getResourceAsStream("cn/welnetor/jraf/li/Li.class");
		String expected = java.util.Base64.getEncoder().encodeToString(in.readAllBytes());
		in.close();
		assertEquals(expected, new ObfStr(conversions).toString());
	}
}
