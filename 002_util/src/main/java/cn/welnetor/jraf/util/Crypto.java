package cn.welnetor.jraf.util;

/**
 * 以密钥做 DES 加解密，密文为小写十六进制串。
 */
public final class Crypto {

	private Crypto() {
	}

	public static String encodeByKey(String key, String plain) throws Exception {
		byte[] bytes = DES.encode(plain.getBytes(), key.getBytes());
		StringBuffer hex = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			hex.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
			hex.append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		return hex.toString();
	}

	public static String decodeByKey(String key, String hex) throws Exception {
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(DES.decode(bytes, key.getBytes()));
	}
}
