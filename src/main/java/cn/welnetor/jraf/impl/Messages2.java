package cn.welnetor.jraf.impl;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Looks up and formats messages from the packaged resource bundle.
 */
final class Messages2
{
	/**
	 * Translates the message whose key is the given key.
	 *
	 * @param key Key of the message that should be translated.
	 * @return The translated message.
	 */
	public static final String getString(final String key)
	{
		return bundle.getString(key);
	}

	/**
	 * Translates (and formats) the message whose key is the given key.
	 *
	 * @param key Key of the message that should be translated.
	 * @param args The format tokens.
	 * @return The formatted message.
	 */
	public static final String format(final String key, final Object[] args)
	{
		return MessageFormat.format(bundle.getString(key), args);
	}

	/**
	 * Translates (and formats) the message whose key is the given key.
	 *
	 * @param key Key of the message that should be translated.
	 * @param arg The format argument.
	 * @return The formatted message.
	 */
	public static final String formatArg(final String key, final Object arg)
	{
		return MessageFormat.format(bundle.getString(key), arg);
	}

	protected Messages2()
	{
	}

	private static final String bundleName;
	private final static ResourceBundle bundle;

	static
	{
		bundleName = (new cn.welnetor.jraf.util.ObfStr(new long[] { -1350665201776450749L, -216656036460523244L, -1481304226977776272L, -2463710388362402838L, -6044068851221630479L, -2266461419465064627L })).toString();
		bundle = ResourceBundle.getBundle(bundleName);
	}
}
