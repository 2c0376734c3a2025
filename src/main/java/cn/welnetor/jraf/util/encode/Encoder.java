/*
 * Turns a string into the Base64 form of the MD5 digest of its UTF-8 bytes. One shared
 * MessageDigest is created lazily on the first call, and the method is synchronized because that
 * instance is reused.
 */
package cn.welnetor.jraf.util.encode;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * 专用于生成MD5_Base64编码
 */
public final class Encoder {

	private static MessageDigest digest = null;
	private static boolean initialized = false;

	/**
	 * 无参数构造函数
	 */
	private Encoder() {
	}

	/**
	 * 根据输入的字符串生成经过MD5加密过的字符串<br>
	 * 如果有异常则不对字符串加密
	 * 
	 * @param password 要加密的字符串
	 * @return 经过系统使用的MD5方式得到的信息摘要
	 */
	public synchronized static String getMD5_Base64(String password) {

		// The flag is set before the lookup, so a failed lookup is never retried and every later
		// call returns the input unchanged.
		if (!initialized) {
			initialized = true;

			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (Exception exc) {
			}
		}

		// 如果初始化出错，则不对字符串加密
		if (digest == null)
			return password;

		try {
			digest.update(password.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException ex) {
		}

		// digest() also resets the shared MessageDigest, so the next call starts from empty input.
		return Base64.encodeBytes(digest.digest(), 8);
	}

}
