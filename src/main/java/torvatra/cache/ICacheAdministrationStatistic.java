package torvatra.cache;

import java.util.Date;

/**
 * Statistic of the cache administration: the cleanup thread and the number of cache managers and
 * caches.
 */
public interface ICacheAdministrationStatistic
{
  /**
   * Returns true while the cleanup thread runs.
   * 
   * @return true if the cleanup thread is active
   */
  boolean isCacheCleanupThreadActive();

  /**
   * Returns the cleanup interval in milliseconds.
   * 
   * @return the cleanup interval
   */
  int getCacheCleanupInterval();

  /**
   * Returns how often the cleanup thread was started.
   * 
   * @return the number of starts
   */
  long getNumberOfCleanupIntervalStarts();

  /**
   * Returns how often the cleanup thread stopped.
   * 
   * @return the number of stops
   */
  long getNumberOfCleanupIntervalStops();

  /**
   * Returns how often the cleanup loop ran.
   * 
   * @return the number of runs
   */
  long getNumberOfCleanupIntervalRuns();

  /**
   * Returns the number of cache managers seen by the cleanup.
   * 
   * @return the cache manager counter
   */
  ICacheSizeStatistic getCacheManagerCounter();

  /**
   * Returns the number of caches of all cache managers seen by the cleanup.
   * 
   * @return the cache counter
   */
  ICacheSizeStatistic getCacheManagerCacheCounter();

  /**
   * Returns the time of the last cleanup, or null if there was none.
   * 
   * @return the last cleanup timestamp or null
   */
  Date getLastCleanupTimestamp();

  /**
   * Resets the statistic.
   */
  void reset();

  /**
   * A static copy of the administration statistic.
   */
  interface ICacheAdministrationStatisticSnapshot extends ICacheAdministrationStatistic
  {
    /**
     * Returns the time of the last reset.
     * 
     * @return the reset timestamp
     */
    Date getResetTimestamp();

    /**
     * Returns the time the snapshot was taken, or null for the live statistic.
     * 
     * @return the snapshot timestamp or null
     */
    Date getSnapshotTimestamp();

    /**
     * Creates a static copy of the current values.
     * 
     * @return the snapshot
     */
    ICacheAdministrationStatisticSnapshot createSnapshot();
  }
}
