package cn.welnetor.jraf.util;

import cn.welnetor.jraf.auth.OnlineUserManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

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
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("not a hex string of whole bytes: " + hex);
		}
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return new String(DES.decode(bytes, key.getBytes()));
	}

	/** 会话用户的密钥（无用户时为缺省密钥） */
	private static String userKey(HttpServletRequest req) {
		HttpSession session = req.getSession(false);
		String userid = null == session ? null : (String) session.getAttribute("userid");
		return OnlineUserManager.getInstance().getUserKey(userid);
	}

	/** 用会话用户的密钥解密；不是该密钥的密文则原样返回 */
	public static String decode(HttpServletRequest req, String v) throws Exception {
		if (null == v) {
			return null;
		}
		try {
			return decodeByKey(userKey(req), v);
		} catch (Exception e) {
			return v;
		}
	}

	/** 用会话用户的密钥加密url中sysName、oprID、actions的值 */
	public static String encodeUrl(HttpServletRequest req, String url) {
		int q = null == url ? -1 : url.indexOf('?');
		if (q < 0) {
			return url;
		}
		StringBuffer sb = new StringBuffer(url.substring(0, q + 1));
		String[] params = url.substring(q + 1).split("&", -1);
		for (int i = 0; i < params.length; i++) {
			int eq = params[i].indexOf('=');
			String name = eq < 0 ? params[i] : params[i].substring(0, eq);
			if (eq > 0 && ("sysName".equals(name) || "oprID".equals(name) || "actions".equals(name))) {
				try {
					params[i] = name + "=" + encodeByKey(userKey(req), params[i].substring(eq + 1));
				} catch (Exception e) {
				}
			}
			sb.append(i > 0 ? "&" : "").append(params[i]);
		}
		return sb.toString();
	}
}
