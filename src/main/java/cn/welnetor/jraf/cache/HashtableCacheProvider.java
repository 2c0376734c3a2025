/*
 * The default provider builds a HashtableCache for each requested region; start and stop do
 * nothing.
 */
package cn.welnetor.jraf.cache;

public final class HashtableCacheProvider implements CacheProvider {

	public Cache buildCache(String region) throws Exception {
        return new HashtableCache(region);
	}

	public void start() throws Exception{
	}

	public void stop() {
	}

	public boolean isMinimalPutsEnabledByDefault() {
		return false;
	}

}
