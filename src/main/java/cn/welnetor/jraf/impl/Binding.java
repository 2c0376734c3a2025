package cn.welnetor.jraf.impl;

/** UUID 的版本 (类型) */
public enum Binding
{
	TIME_BASED(1), RANDOM_BASED(4);

	private final int typeValue;

	private Binding(int typeValue)
	{
		this.typeValue = typeValue;
	}

	public int getTypeValue()
	{
		return typeValue;
	}
}
