/*
 * Contract for an indexed, labelled and titled value with X/Y offsets and a scale, which can be
 * reset.
 */
package cn.welnetor.jraf.impl;

public interface ValueMetrics
{
	public abstract float getOffsetX();

	public abstract float getOffsetY();

	public abstract String getLabel();

	public abstract int getIndex();

	public abstract String getTitle();

	public abstract String getDescription();

	public abstract float getScale();

	public abstract void reset();
}
