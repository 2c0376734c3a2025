/*
 * Stores entries in a Hashtable shared by every instance built for the same region name, and wraps
 * each value in a TimedSoftReference that is given the map, the key and the timeout. Lookups
 * unwrap the stored reference, and removal releases it before dropping the key.
 */
package cn.welnetor.jraf.cache;

import cn.welnetor.jraf.util.TimedSoftReference;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class HashtableCache implements Cache {
	private static final Map regions = new Hashtable();
	private Map cache = null;
    private String regionName = "default";

    /**
     * A null name keeps the region "default".
     */
    public HashtableCache(String regionName) {
        if (null != regionName) {
            this.regionName = regionName;
        }
        bindRegion();
    }
    
    private void bindRegion() {
    	synchronized (regions) {	// 同一区域的各个实例共用一个Map
    	cache = (Hashtable) regions.get(regionName);
        if (null == cache) {
        	cache = new Hashtable();
        	regions.put(regionName, cache);
        }
    	}
    }
   
    public String getRegionName() {
        return regionName;
    }

    public Object get(Object key) {
    	Object cached = cache.get(key);
        return (cached != null ? ((TimedSoftReference) cached).get() : null);
    }

    public void put(Object key, Object value) {
        put(key, value, 0);
    }

    /**
     * A null key is ignored. Any old entry is removed first, so a null value just deletes the key.
     */
    public void put(Object key, Object value, int timeout) {
        if (null != key) {
            remove(key);
            if (null != value) {
                cache.put(key, new TimedSoftReference(value, cache, key, timeout));
            }
        }
    }

    public void remove(Object key) {
        Object cached = cache.get(key);
        if (null != cached) {
            ((TimedSoftReference) cached).releaseObject();
        }
        cache.remove(key);
    }


    public void clear() {
    	cache.clear();
    }

    public void destroy() {
    }

    
    /**
     * A fixed 30 minutes in milliseconds (1,800,000), independent of any timeout given to put.
     */
    public int getTimeout() {
      return 30*60*1000;
    }

    public long getSizeInMemory() {
        return -1;
    }
    public long getElementCountInMemory() {
      return cache.size();   
    }
    public long getElementCountOnDisk(){
      return 0;
    }
    
    /**
     * Copies into a new Hashtable only the entries whose unwrapped value is non-null.
     */
    public Map toMap(){
    	Map map=new Hashtable();
    	Iterator i=cache.keySet().iterator();
    	while(i.hasNext()){
    		Object key=i.next();
    		Object o=get(key);
    		if(null!=o) map.put(key, o);
    	}
    	return map;
    }

    public String toString() {
        return "HashtableCache(" + regionName + ')';
    }

}
