package torvatra.cache.impl;

import torvatra.cache.ICacheConfigEntry;
import torvatra.cache.ICacheStatistic;
import torvatra.cache.ICacheType;

/**
 * The internal wrapper structure to hold the cache and cache configuration together. The information can be helpful to write a command line tool to use this
 * information for example.
 */
public interface ICacheWrapper<T, K>
{
  /**
   * Returns the name of the cache manager a cache belongs to.
   * 
   * @return Returns the name of the Cache manager.
   */
  String getCacheName();

  /**
   * Returns the name of the created cache. The name is the same, which has been used to get the cache: the method getCache(CACHENAME, config). Hint: the
   * cache can have a different internal name than
   * the CACHENAME.
   * 
   * @return Returns the cache name.
   * @see #hasCacheImpl()
   */
  String getName();

  /**
   * True, if the cache is created by the cache manager and returns the real cache object. Otherwise, you work of with a wrapped cache, which delegates the
   * request to the real cache, but doesn't execute
   * it directly.
   * 
   * @return Returns true, if a cache instance was created for getting the cache object directly.
   */
  boolean hasCacheImpl();

  /**
   * Sets the cache implementation, which delegates all cache requests directly to the corresponding implementation.
   * 
   * @param cacheImpl the implementation to set
   * @param timeout the cache timeout to use for loading specific cache entry
   */
  void setCacheImpl(T cacheImpl, long timeout);

  /**
   * Removes the delegation directly to the cache implementation.
   */
  void removeCacheImpl();

  /**
   * Returns a pointer to the cache configuration object.
   * 
   * @return Returns the cache configuration cache entry.
   */
  ICacheConfigEntry getConfigConfig();

  /**
   * Updates the cache configuration of the current cache.
   * 
   * @param config the new cache configuration
   */
  void updateConfig(ICacheConfigEntry config);

  /**
   * Returns the cache type.
   * 
   * @return Returns the cache type.
   */
  ICacheType getCacheType();

  /**
   * Clears the current cache. If <code>clearPersistence</code> is set, it will also clear the current cache persistence, if the cache uses a persistence.
   * 
   * @param clearPersistence clear the persistence also
   */
  void clear(boolean clearPersistence);

  /**
   * Organises the cache, in order to optimise the disk usage, if a read or write operation happened.
   * 
   * @param synchronous if set, the method will wait, until the organising process is done
   * @param clearCacheDirs clear the unused cache directories also
   */
  void organise(boolean synchronous, boolean clearCacheDirs);

  /**
   * Gets the current cache statistic.
   * 
   * @return the cache statistics
   */
  ICacheStatistic getCacheStatistic();

  /**
   * Enable or disable the cache for all cache read/write actions.
   * 
   * @param active if true, activate the cache, otherwise deactivate it
   * @param clear if true, clear the content of the cache: removes first all entries and set the active flag afterwards.
   */
  void setActive(boolean active, boolean clear);

  /**
   * Sets the verbose flag for this cache.
   * 
   * @param verbose indicates, if verbose is needed
   */
  void setVerbose(boolean verbose);
}
