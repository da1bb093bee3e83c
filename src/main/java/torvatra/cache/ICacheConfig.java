package torvatra.cache;

import java.util.Set;

/**
 * The configuration of a cache manager: one entry per named cache.
 */
public interface ICacheConfig
{
  /**
   * Adds (or replaces) the entry of a cache.
   * 
   * @param entry the entry
   * @return the added entry, null if the entry was null
   */
  ICacheConfigEntry addCache(ICacheConfigEntry entry);

  /**
   * Adds (or replaces) the entry of a cache.
   * 
   * @param entry the entry
   * @return the added entry, null if the entry was null
   */
  ICacheConfigEntry addCache(CacheConfigEntry entry);

  /**
   * Removes the entry of a cache.
   * 
   * @param name the cache name
   */
  void removeCache(String name);

  /**
   * Returns the entry of a cache.
   * 
   * @param name the cache name
   * @return the entry or null
   */
  ICacheConfigEntry getCacheConfigEntry(String name);

  /**
   * Returns a copy of all entries.
   * 
   * @return the entries
   */
  Set<ICacheConfigEntry> getCacheConfigEntries();

  /**
   * Replaces all entries.
   * 
   * @param configSet the new entries
   */
  void setCacheConfigEntries(Set<ICacheConfigEntry> configSet);

  /**
   * Returns the names of the configured caches.
   * 
   * @return the cache names
   */
  Set<String> getCacheObjects();

  /**
   * Returns true if remote commands may reach the cache manager.
   * 
   * @return true if remote accessible
   */
  boolean isRemoteAccessible();
}
