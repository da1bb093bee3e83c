package torvatra.cache.impl;

/**
 * The remote cache manager command interface
 */
public interface IRemoteCacheCommunicatorCommandInterface
{
  /**
   * Clears the cache manager in memory cache. If the cache manager name is null, all cache managers will be cleared.
   * 
   * @param cacheManagerName the cache manager name or null
   */
  void clearCacheManager(String cacheManagerName);

  /**
   * Clears the cache with the given name. If the cache name is null, all caches will be cleared.
   * 
   * @param cacheManagerName the cache manager name
   * @param cacheName the cache name or null
   */
  void clearCache(String cacheManagerName, String cacheName);

  /**
   * Organizes the given cache, if it is a disk cache. If the cache name is null, all caches will be organized.
   * 
   * @param cacheName the cache name or null
   */
  void organizeCache(String cacheName);

  /**
   * Reloads all configuration files for a given cache. If a cache name is set, only the corresponding cache configs will be reloaded. If the cache name is null,
   * all cache configs will be reloaded.
   * 
   * @param cacheManagerName the cache manager name
   * @param cacheName the cache name or null
   */
  void reloadCacheConfiguration(String cacheManagerName, String cacheName);

  /**
   * Activates or deactivates the given cache. If the cache name is null, all caches of the cache manager will activated or deactivated. If the cache manager in
   * not set, all caches of all cache managers
   * will be activated or deactivated.
   * 
   * @param active true, for activate the given caches, false for deactivate the caches.
   * @param cacheManagerName the cache manager name
   * @param cacheName the cache name or null
   */
  public void setActive(boolean active, String cacheManagerName, String cacheName);
}
