/*
 * Keeps key-value pairs in a synchronized `Hashtable`, imitating a session.
 */
package cn.welnetor.jraf.util;

import java.util.Hashtable;

/**
 * 此类是为用户对J2EE系统框架会话的模拟对象。
 */
public final class Session {

	private Hashtable map;

	public Session(){
		map = new Hashtable();
	}

	public void put(Object key, Object value){
		// `Hashtable` does not accept null values, so storing null removes the key instead.
		if (null == value){
			remove(key);	
		}else {
			map.put(key, value);
		}
	}

	public Object get(Object key){
		return map.get(key);
	}

	public void clear(){
		map.clear();
	}

	public Object remove(Object key){
		return map.remove(key);
	}
}
