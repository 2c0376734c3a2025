package cn.welnetor.jraf.impl;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * 从 TrueLicense 的消息资源 (de.schlichtherle.license.Resources) 取本地化的异常文本
 */
final class MessageFormatter
{
	private static final ResourceBundle bundle = ResourceBundle.getBundle("de.schlichtherle.license.Resources");

	static String format(String key)
	{
		return bundle.getString(key);
	}

	static String localize(String key)
	{
		return bundle.getString(key);
	}

	static String localize(String key, String arg)
	{
		return MessageFormat.format(bundle.getString(key), arg);
	}
}
