/*
 * Callback that receives a tick count through onTick.
 */
package cn.welnetor.jraf.impl;

public interface TickListener
{
	
	public abstract void onTick(long tick);
	
}
