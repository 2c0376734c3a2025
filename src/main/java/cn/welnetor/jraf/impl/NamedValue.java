/*
 * Labeled wrapper whose label is the string it was constructed with.
 */
package cn.welnetor.jraf.impl;

public final class NamedValue implements Labeled
{
	private final String value;
	
	public NamedValue(String s)
	{
		value = s;
	}

	@Override
	public String getLabel()
	{
		return value;
	}
	
}
