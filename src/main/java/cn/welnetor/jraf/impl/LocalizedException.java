/*
 * Checked exception whose localized message is the stored message passed through
 * MessageFormatter.localize.
 */
package cn.welnetor.jraf.impl;

public final class LocalizedException extends Exception
{
	
	public LocalizedException(String s)
	{
		super(s);
	}

	@Override
	public String getLocalizedMessage()
	{
		return MessageFormatter.localize(super.getMessage());
	}
	
}
