/*
 * Defines what a region-named cache offers: keyed get, put and remove, clearing and teardown, a
 * timeout, memory and disk statistics, and a Map snapshot.
 */
package cn.welnetor.jraf.cache;

import java.util.Map;

public interface Cache {
    
    public abstract Object get(Object key);
    
    public abstract void put(Object key, Object value);

    public abstract void remove(Object key);
    
    public abstract void clear();
    
    public abstract void destroy();

    public abstract int getTimeout();

    public abstract String getRegionName();

    public abstract long getSizeInMemory();
    
    public abstract long getElementCountInMemory();
    
    public abstract long getElementCountOnDisk();

    public abstract Map toMap();
}
