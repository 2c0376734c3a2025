package cn.welnetor.jraf.pool;

import org.apache.commons.pool.BaseKeyedPoolableObjectFactory;
import org.apache.commons.pool.KeyedObjectPool;
import org.apache.commons.pool.impl.StackKeyedObjectPool;
import org.jdom.xpath.XPath;

/**
 * XPath对象池：以XPath表达式为键，缓存编译好的JDOM XPath对象
 */
public final class XPathStackKeyedObjectPool {

	private static final KeyedObjectPool pool = new StackKeyedObjectPool(new BaseKeyedPoolableObjectFactory() {
		public Object makeObject(Object key) throws Exception {
			return XPath.newInstance((String) key);
		}
	});

	private XPathStackKeyedObjectPool() {
	}

	public static KeyedObjectPool getPool() {
		return pool;
	}
}
