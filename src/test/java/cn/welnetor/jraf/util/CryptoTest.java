package cn.welnetor.jraf.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

import cn.welnetor.jraf.util.encode.Base64;
import cn.welnetor.jraf.util.encode.Encoder;

/** DES, MD5, PasswordEncoder/Crypto, Base64/Encoder, ObfStr, TipsUtil (welnetor.xml). */
public class CryptoTest {

	@BeforeClass
	public static void home() {
		FileUtil.setHomePath("src/main/webapp/WEB-INF/config");
	}

	private static byte[] half(byte[] b, int i) {
		return Arrays.copyOfRange(b, 8 * i, 8 * i + 8);
	}

	@Test
	public void desBothModesAndMd5() throws Exception {
		byte[] key = "KEY_HERE".getBytes();
		byte[] plain = "ABCDEFGHABCDEFGH".getBytes();
		// welnetor.xml says DesFlag=false: ECB, equal blocks give equal cipher blocks
		byte[] ecb = DES.encode(plain, key);
		assertArrayEquals(half(ecb, 0), half(ecb, 1));
		assertArrayEquals(plain, DES.decode(ecb, key));

		Field flag = DES.class.getDeclaredField("desFlag");
		flag.setAccessible(true);
		flag.set(null, "true");
		try {
			byte[] cbc = DES.encode(plain, key);
			assertFalse(Arrays.equals(half(cbc, 0), half(cbc, 1)));
			assertArrayEquals(plain, DES.decode(cbc, key));
		} finally {
			flag.set(null, "false");
		}

		assertEquals("kAFQmDzST7DWlj99KOF/cg==", Base64.encodeBytes(DES.md5("abc".getBytes()), 8));
	}

	@Test
	public void passwordDecodesWithCryptoKey() throws Exception {
		String enc = PasswordEncoder.encode("123");
		assertTrue(enc, enc.matches("[0-9a-f]{16}"));
		assertEquals("123", Crypto.decodeByKey("KEY_HERE", enc));
		assertEquals(enc, Crypto.encodeByKey("KEY_HERE", "123"));
	}

	@Test
	public void decodeGivesBackWhatIsNoCipherText() throws Exception {
		// a one-character sysName, oprID or actions (no session: the default key)
		assertEquals("w", Crypto.decode(new org.eclipse.jetty.server.Request(null, null), "w"));
	}

	@Test
	public void base64AndObfStr() {
		assertEquals("kAFQmDzST7DWlj99KOF/cg==", Encoder.getMD5_Base64("abc"));
		assertEquals("YWJj", new String(Base64.encode("abc".getBytes())));
		assertEquals("de.schlichtherle.license.ftp.Resources", new ObfStr(new long[] { -1350665201776450749L,
				-216656036460523244L, -1481304226977776272L, -2463710388362402838L, -6044068851221630479L,
				-2266461419465064627L }).toString());
	}

	@Test
	public void tipsFromWelnetorXml() {
		assertEquals("No permission for this action", TipsUtil.getSysMsgByCode("00011"));
		assertNull(TipsUtil.getSysMsgByCode("99999"));
	}
}
