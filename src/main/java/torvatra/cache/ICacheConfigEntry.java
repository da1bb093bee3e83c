package torvatra.cache;

import torvatra.cache.strategy.CacheStrategyFactory.MapCacheType;

/**
 * The configuration of one named cache.
 */
public interface ICacheConfigEntry
{
  /**
   * Returns the cache name.
   * 
   * @return the name
   */
  String getName();

  /**
   * Returns the cache type (memory only or with a persistence).
   * 
   * @return the cache type
   */
  ICacheType getCacheType();

  /**
   * Returns the replacement strategy of the memory cache.
   * 
   * @return the strategy
   */
  MapCacheType getMapCacheType();

  /**
   * Returns the maximum number of entries, 0 means no limit.
   * 
   * @return the maximum size
   */
  long getMaxSize();

  /**
   * Returns the maximum number of entries held in memory, 0 means the maximum size.
   * 
   * @return the maximum size in memory
   */
  long getMaxSizeInMemory();

  /**
   * Returns the lifetime of an entry in milliseconds, 0 or less means no timeout.
   * 
   * @return the timeout
   */
  long getTimeout();

  /**
   * Returns the path of the persistence (a file path for the memory DAO, a directory for the file
   * DAO), null without persistence.
   * 
   * @return the persistence path or null
   */
  String getPersistencePath();

  /**
   * Returns true if remote commands may reach this cache.
   * 
   * @return true if remote accessible
   */
  boolean isRemoteAccessible();
}
