package torvatra.cache;

import java.io.IOException;

/**
 * Loads the configuration of a cache again, used to reload a cache at runtime.
 */
public interface ICacheConfigurationLoader
{
  /**
   * Loads the configuration of a cache.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @param name the cache name
   * @return the configuration, or null if none is found
   * @throws IOException if the configuration cannot be read
   */
  ICacheConfigEntry loadCacheConfiguraton(String cacheManagerInstanceName, String name) throws IOException;
}
