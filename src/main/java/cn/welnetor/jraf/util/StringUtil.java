package cn.welnetor.jraf.util;

/**
 * 字符串工具类
 */
public final class StringUtil {

	private StringUtil() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	/**
	 * 将src中所有的from替换为to（按字面替换）
	 */
	public static String replace(String src, String from, String to) {
		if (src == null || isEmpty(from)) {
			return src;
		}
		StringBuffer sb = new StringBuffer();
		int start = 0;
		int idx;
		while ((idx = src.indexOf(from, start)) >= 0) {
			sb.append(src, start, idx).append(to);
			start = idx + from.length();
		}
		return sb.append(src.substring(start)).toString();
	}

	/**
	 * 将连续重复出现的ch合并为一个，如 "//a///b" -> "/a/b"
	 */
	public static String replaceDuplicateChar(String str, String ch) {
		if (str == null || isEmpty(ch)) {
			return str;
		}
		String twice = ch + ch;
		while (str.indexOf(twice) >= 0) {
			str = replace(str, twice, ch);
		}
		return str;
	}

	/**
	 * 是否全部为英文字母
	 */
	public static boolean isLetter(String str) {
		if (isEmpty(str)) {
			return false;
		}
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (!((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z'))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 转义后可放入JavaScript字符串（如 window.alert('...')）中，反斜杠保持不变
	 */
	public static String escapeJsHtml(String str) {
		if (str == null) {
			return null;
		}
		str = replace(str, "'", "\\'");
		str = replace(str, "\"", "\\\"");
		str = replace(str, "\r", "\\r");
		str = replace(str, "\n", "\\n");
		return replace(str, "</", "<\\/");
	}
}
