package torvatra.cache;

import java.util.Set;

import torvatra.util.temporality.IValidityRange;

/**
 * A named cache manager: it holds the named caches of its configuration and reads and writes their
 * entries by cache name and key.
 */
public interface ICacheManager
{
  /**
   * Returns the name of the cache manager.
   * 
   * @return the name
   */
  String getCacheManagerName();

  /**
   * Initialises the caches of the configuration. Caches no longer configured are removed, caches
   * whose configuration changed are created again.
   * 
   * @param config the configuration
   */
  void init(ICacheConfig config);

  /**
   * Returns the current configuration.
   * 
   * @return the configuration
   */
  ICacheConfig getConfig();

  /**
   * Returns the names of the caches.
   * 
   * @return the cache names
   */
  Set<String> getCacheNames();

  /**
   * Returns true if a cache with this name exists.
   * 
   * @param name the cache name
   * @return true if the cache exists
   */
  boolean existCache(String name);

  /**
   * Returns the statistic of a cache.
   * 
   * @param name the cache name
   * @return the statistic or null if the cache does not exist
   */
  ICacheStatistic getCacheStatistic(String name);

  /**
   * Reads a value.
   * 
   * @param <V> the value type
   * @param cacheName the cache name
   * @param key the key
   * @return the value, or null if it is not cached, timed out, the cache is inactive or does not exist
   */
  <V> V get(String cacheName, Object key);

  /**
   * Writes a value.
   * 
   * @param cacheName the cache name
   * @param key the key
   * @param value the value
   * @param validityRange the validity of the value, null means the timeout of the cache
   */
  void update(String cacheName, Object key, Object value, IValidityRange validityRange);

  /**
   * Removes a value.
   * 
   * @param cacheName the cache name
   * @param key the key
   */
  void remove(String cacheName, Object key);

  /**
   * Removes all values of a cache, also from its persistence.
   * 
   * @param cacheName the cache name
   */
  void clear(String cacheName);
}
