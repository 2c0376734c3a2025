/*
 * Looks up localized messages in a ResourceBundle and falls back to the code itself when the
 * bundle or key is missing or the text is empty.
 */
package cn.welnetor.jraf.impl;

import java.util.ResourceBundle;

/**
 * 简单封装包装了国际文件资源的简单实现
 */
public final class BundleMessageSource extends MessageSource
{
	/**
	 * prefix表示消息名称前缀
	 */
	private String prefix = "";

	/**
	 * bundleName表示消息名文件的名称
	 */
	private String bundleName = "";

	public BundleMessageSource(String bundle, String group)
	{
		super();
		// A null group leaves the prefix empty; group "user" with code "name" looks up key
		// "user.name".
		if (null != group) prefix = group + ".";
		this.bundleName = bundle;
	}

	@Override
	public String getMessage(String code)
	{
		try {
			String message = ResourceBundle.getBundle(bundleName).getString(prefix + code);
			if (null == message || message.length() == 0) {
				return code;
			}
			else {
				return message;
			}
		}
		catch (Exception e) {
			return code;
		}
	}

	/**
	 * Same lookup without a prefix; getSiteMessage uses it against the bundle named site.
	 */
	public static String lookup(String bundle, String code) {
		try
		{
			String message = ResourceBundle.getBundle(bundle).getString(code);
			if (null == message || message.length() == 0) return code;
			else return message;
		}
		catch (Exception e)
		{
			return code;
		}
	}

	public static String getSiteMessage(String code) {
		return lookup("site", code);
	}

}
