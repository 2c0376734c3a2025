/*
 * Wraps an EventPayload in a standard EventObject, so listeners get both the event source and its
 * payload.
 */
package cn.welnetor.jraf.impl;

import java.util.EventObject;

/**
 * 携带数据载荷的事件
 * 
 */
public final class DataEvent extends EventObject {

	private final EventPayload data;

	/**
	 * 构造
	 */
	public DataEvent(Object source, EventPayload data) {
		super(source);
		this.data = data;
	}

	/**
	 * 获取当前数据载荷
	 */
	public EventPayload getData() {
		return data;
	}

}
