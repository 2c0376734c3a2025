/*
 * CacheFactory starts a provider before asking it to build named caches, and stops it on close.
 */
package cn.welnetor.jraf.cache;

/**
 * cache.provider not set, default is HashtableCacheProvider
 */
public interface CacheProvider {
    
    public abstract Cache buildCache(String name) throws Exception;
    
    public abstract void start() throws Exception;
    
    public abstract void stop();

    public abstract boolean isMinimalPutsEnabledByDefault();
}
