/*
 * Interface for an object that exposes a single context object.
 */
package cn.welnetor.jraf.impl;

public interface ContextHolder {
	public Object getContext();
}
