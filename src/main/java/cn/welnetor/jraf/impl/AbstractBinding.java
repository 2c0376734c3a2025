/*
 * Abstract base whose subclasses each report their version as a Binding.
 */
package cn.welnetor.jraf.impl;

public abstract class AbstractBinding
{
	protected AbstractBinding()
	{
		super();
	}

	public abstract Binding getVersion();
}
