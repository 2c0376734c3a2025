/*
 * Rebuilds a string from an array of longs. The first long seeds a `java.util.Random`, and each
 * later long is XORed with the next random long. Each result yields eight bytes, low byte first,
 * which are decoded as UTF-8 and cut at the first NUL character.
 */
package cn.welnetor.jraf.util;

import java.io.UnsupportedEncodingException;
import java.util.Random;

/**
 * 此类负责完成对字符串形式配置参数的解密处理。
 */
public final class ObfStr {

	private final String value;

	public ObfStr(long[] conversions) {
		int n = conversions.length;
		// An array of one element gives no bytes and an empty value. An empty array fails on the
		// first index.
		byte[] bytes = new byte[8 * (n - 1)];

		long key = conversions[0];
		Random rnd = new Random(key);
		for (int i = 1; i < n; i++) {
			long next = rnd.nextLong();
			long c = conversions[i] ^ next;
			int from = 8 * (i - 1);
			int to = Math.min(bytes.length, 8 + from);
			for (int j = from; j < to; j++) {
				bytes[j] = (byte) (c & 0xFF);
				c = c >> 8;
			}
		}
		String s;
		try {
			s = new String(bytes, new String(new char[]{'U', 'T', 'F', '8'}));
		} catch (UnsupportedEncodingException e) {
			throw new AssertionError(e);
		}
		int z = s.indexOf(0);
		this.value = z != -1 ? s.substring(0, z) : s;
	}

	@Override
	public String toString() {
		return value;
	}
}
