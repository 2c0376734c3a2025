/*
 * Creates caches through one static provider whose class name is read from the cache.provider
 * system property when the class loads. The provider is created and started lazily on first use.
 * It falls back to HashtableCacheProvider when the name is unset or loading fails. close stops the
 * provider and clears it, so the next call builds a new one. The static get, put and remove work
 * on the welnetor-default region and log failures instead of throwing.
 */
package cn.welnetor.jraf.cache;

import cn.welnetor.jraf.conf.WelneTorConfig;
import cn.welnetor.jraf.util.Log;

public final class CacheFactory {
    private static final Log log = new Log("cn.welnetor.jraf.cache.CacheFactory");
    private static String providerClassName = (String) WelneTorConfig.getSysConfiguration().getProperty("cache.provider");
    private static CacheProvider provider = null;

	private static synchronized void initProvider() throws Exception {
        try {
            if (null != providerClassName) {
                provider = (CacheProvider) Class.forName(providerClassName).newInstance();
            }
        } catch (Exception e) {
        	System.out.println("Cache provider[" + providerClassName + "] error:" + e.getMessage());
            log.logError(e);
        }
        if (null == provider) {
            provider = new HashtableCacheProvider();
        }
        // start runs for the fallback provider as well.
        provider.start();
	}

    public static Cache getCache(String region) throws Exception {
    	if (null == provider) {
    		initProvider();
    	}
        return provider.buildCache(region);
    }

	public static Cache getDefaultCache() throws Exception {
		String name = "welnetor-default";
    	if (null == provider) {
    		initProvider();
    	}
        return provider.buildCache(name);
	}

	/**
	 * Returns null if the cache cannot be obtained or the lookup throws.
	 */
	public static Object get(Object key) {
		Object value = null;
		try {
			Cache cache = getDefaultCache();
			value = cache.get(key);
		} catch (Exception e) {
			log.logError(e);
		}
		return value;
	}
    
	public static void put(Object key, Object value) {
		try {
			Cache cache = getDefaultCache();
			cache.put(key, value);
		} catch (Exception e) {
			log.logError(e);
		}
	}

	public static void remove(Object key) {
		try {
			Cache cache = getDefaultCache();
			cache.remove(key);
		} catch (Exception e) {
			log.logError(e);
		}
	}

	public static void close() {
        if (null != provider) {
            provider.stop();
            provider = null;
        }
    }
}
