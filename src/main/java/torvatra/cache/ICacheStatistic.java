package torvatra.cache;

import java.util.Date;

/**
 * Statistic of one cache: hits, changes, sizes and the ratios computed from them.
 */
public interface ICacheStatistic
{
  /**
   * Returns the number of cache entries.
   * 
   * @return the cache size statistic
   */
  ICacheSizeStatistic getCacheSize();

  /**
   * Returns the bytes used by the keys.
   * 
   * @return the key byte size statistic
   */
  ICacheSizeStatistic getCacheKeyByteSize();

  /**
   * Returns the bytes used by the values.
   * 
   * @return the value byte size statistic
   */
  ICacheSizeStatistic getCacheValueByteSize();

  /**
   * Returns the number of hits.
   * 
   * @return the hits
   */
  long getNumberOfHits();

  /**
   * Returns the number of misses.
   * 
   * @return the misses
   */
  long getNumberOfNoHits();

  /**
   * Returns the number of added elements.
   * 
   * @return the added elements
   */
  long getNumberOfAddedElements();

  /**
   * Returns the number of updated elements.
   * 
   * @return the updated elements
   */
  long getNumberOfUpdatedElements();

  /**
   * Returns the number of removed elements.
   * 
   * @return the removed elements
   */
  long getNumberOfRemovedElements();

  /**
   * Returns the number of timed out elements.
   * 
   * @return the timed out elements
   */
  long getNumberOfTimeoutedElements();

  /**
   * Returns the number of elements loaded from other (distributed) caches.
   * 
   * @return the distributed loaded elements
   */
  long getNumberOfDistributedLoadedElements();

  /**
   * Returns the ratio of the current size to the added elements.
   * 
   * @return the add ratio
   */
  double getCacheAddRatio();

  /**
   * Returns the ratio of updated to added elements.
   * 
   * @return the update ratio
   */
  double getCacheUpdateRatio();

  /**
   * Returns the ratio of removed to added elements.
   * 
   * @return the remove ratio
   */
  double getCacheRemoveRatio();

  /**
   * Returns the ratio of timed out to added elements.
   * 
   * @return the timeout ratio
   */
  double getCacheTimeoutRatio();

  /**
   * Returns the ratio of distributed loaded to added elements.
   * 
   * @return the distributed load ratio
   */
  double getCacheDistributedLoadElementRatio();

  /**
   * Returns the hit rate: hits / (hits + misses).
   * 
   * @return the hit rate between 0 and 1
   */
  double getCacheHitRate();

  /**
   * Returns the cache cycle factor: size / (added + updated elements).
   * 
   * @return the cycle factor
   */
  double getCacheCycleFactor();

  /**
   * Returns the size configuration of the cache.
   * 
   * @return the configuration
   */
  ICacheConfiguration getCacheSizeConfiguration();

  /**
   * Returns the time of the last reset.
   * 
   * @return the reset timestamp
   */
  Date getResetTimestamp();

  /**
   * Returns the time the snapshot was taken, or null for a live statistic.
   * 
   * @return the snapshot timestamp or null
   */
  Date getSnapshotTimestamp();

  /**
   * Resets all counters and sizes.
   */
  void reset();

  /**
   * Clears the sizes.
   */
  void clear();

  /**
   * Creates a static copy of the current values.
   * 
   * @return the snapshot
   */
  ICacheStatisticSnapshot createSnapshot();

  /**
   * The size configuration of a cache, as shown in its statistic.
   */
  interface ICacheConfiguration
  {
    /**
     * Returns the maximum number of entries, 0 means no limit.
     * 
     * @return the maximum size
     */
    long getMaxCacheSizeConfiguration();

    /**
     * Returns the maximum number of entries held in memory, 0 means no limit.
     * 
     * @return the maximum size in memory
     */
    long getMaxCacheSizeInMemoryConfiguration();

    /**
     * Returns the timeout in milliseconds, 0 means no timeout.
     * 
     * @return the timeout
     */
    long getCacheTimeoutConfiguration();

    /**
     * Returns true if the cache uses a persistence.
     * 
     * @return true with persistence
     */
    boolean getUsePersistence();

    /**
     * Returns true if the cache can be reached by remote commands.
     * 
     * @return true if remote accessible
     */
    boolean isRemoteAccessible();
  }

  /**
   * A static copy of a cache statistic; it is not updated any more.
   */
  interface ICacheStatisticSnapshot extends ICacheStatistic
  {
  }
}
