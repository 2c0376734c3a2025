package cn.welnetor.jraf.util.encode;

/**
 * Base64 编码（基于 java.util.Base64）。
 */
public final class Base64 {

	private Base64() {
	}

	/**
	 * @param source  待编码的数据
	 * @param options 8 = 不换行（调用方只传此值）
	 * @return Base64 编码文本
	 */
	public static String encodeBytes(byte[] source, int options) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] encode(byte[] source) {
		return java.util.Base64.getEncoder().encode(source);
	}
}
