package torvatra.cache.impl;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import torvatra.cache.ICacheSizeStatistic;
import torvatra.cache.ICacheStatistic;

/**
 * Holds statistic information about a cache.
 */
public class CacheStatisticImpl implements ICacheStatistic, ICacheStatistic.ICacheStatisticSnapshot, Serializable
{
  /**
   * The generated serialVersionUID
   */
  private static final long serialVersionUID = 3525110894638273615L;

  // the default timestamp format
  private final static String DEFAULT_TIMESTAMP_FORMAT = "yyyy.MM.dd-HH:mm:ss.SSS";

  private String cacheName;

  private ICacheConfiguration config;

  private CacheSizeStatisticImpl cacheSize;

  private CacheSizeStatisticImpl keyByteSize;

  private CacheSizeStatisticImpl valueByteSize;

  private volatile long hitCounter;

  private volatile long noHitCounter;

  private volatile long addCounter;

  private volatile long updateCounter;

  private volatile long removeCounter;

  private volatile long timeoutCounter;

  private volatile long distributedCounter;

  private volatile long resetTimestamp;

  private volatile long snapshotTimestamp;

  private DecimalFormat formatter;

  private SimpleDateFormat dateFormatter;

  /**
   * Creates a new cache statistics.
   * 
   * @param cacheName the name of the cache
   */
  CacheStatisticImpl(String cacheName)
  {
    this.cacheName = cacheName;
    // Without a configuration all limits are 0, which the setters describe as no limit or no
    // timeout.
    this.config = new CacheConfiguration(0, 0, 0, false, false);
    this.formatter = null;
    this.dateFormatter = null;
    // The value -1 marks a live statistic rather than a snapshot; see getSnapshotTimestamp.
    this.snapshotTimestamp = -1l;

    // The size objects and the reset timestamp are created only by reset, so every getter depends
    // on this call.
    reset();
  }

  /**
   * Creates a new cache statistics.
   * 
   * @param cacheName the name of the cache
   * @param config the cache configuration of the cache
   */
  CacheStatisticImpl(String cacheName, ICacheConfiguration config)
  {
    this.cacheName = cacheName;
    this.config = config;
    this.formatter = null;
    this.dateFormatter = null;
    this.snapshotTimestamp = -1l;

    reset();
  }

  /**
   * Updates the cache size of the cache statistics.
   * 
   * @param size the new cache size
   */
  void updateCacheSize(long size)
  {
    // Passes an absolute size, not a delta, unlike updateCacheByteSize.
    cacheSize.updateCacheSize(size);
  }

  /**
   * Updates the cache size of the bytes used by the cache keys and values.
   * 
   * @param keyByteSize the key byte size
   * @param valueByteSize the value byte size
   */
  void updateCacheByteSize(long keyByteSize, long valueByteSize)
  {
    // key byte size
    if (this.keyByteSize.getCurrentSize() + keyByteSize >= 0)
    {
      this.keyByteSize.updateCacheSize(this.keyByteSize.getCurrentSize() + keyByteSize);
    }

    // value byte size
    if (this.valueByteSize.getCurrentSize() + valueByteSize >= 0)
    {
      this.valueByteSize.updateCacheSize(this.valueByteSize.getCurrentSize() + valueByteSize);
    }
  }

  /**
   * Returns the cache size statistic information object.
   * 
   * @return Returns the cache size statistic information.
   */
  public ICacheSizeStatistic getCacheSize()
  {
    // Returns the live object, not a copy, and it is replaced on every reset.
    return cacheSize;
  }

  /**
   * Returns the cache size statistic information object for bytes used by the cache keys.
   * 
   * @return Returns the cache size statistic information for the keys.
   */
  public ICacheSizeStatistic getCacheKeyByteSize()
  {
    return keyByteSize;
  }

  /**
   * Returns the cache size statistic information object for bytes used by the cache values.
   * 
   * @return Returns the cache size statistic information for the values.
   */
  public ICacheSizeStatistic getCacheValueByteSize()
  {
    return valueByteSize;
  }

  /**
   * Adds a value to the hit counter.
   */
  void addHit()
  {
    // add hit
    if (Long.MAX_VALUE > hitCounter)
    {
      hitCounter++;
    }
  }

  /**
   * Returns the current number of hits.
   * 
   * @return Returns the hit counter.
   */
  public long getNumberOfHits()
  {
    return hitCounter;
  }

  /**
   * Adds a no hit value to the no hit counter.
   */
  void addNoHit()
  {
    // add no hit
    if (Long.MAX_VALUE > noHitCounter)
    {
      noHitCounter++;
    }
  }

  /**
   * Returns the current number of no hits.
   * 
   * @return Returns the no hit counter.
   */
  public long getNumberOfNoHits()
  {
    return noHitCounter;
  }

  /**
   * Adds a new element to the cache.
   */
  void addNewElement()
  {
    // add element
    if (Long.MAX_VALUE > addCounter)
    {
      addCounter++;
    }
  }

  /**
   * Returns the current number of added elements.
   * 
   * @return Returns the added elements.
   */
  public long getNumberOfAddedElements()
  {
    return addCounter;
  }

  /**
   * Update an element in the cache.
   */
  void addUpdateElement()
  {
    // add element
    if (Long.MAX_VALUE > updateCounter)
    {
      updateCounter++;
    }
  }

  /**
   * Returns the current number of updated elements.
   * 
   * @return Returns the updated elements.
   */
  public long getNumberOfUpdatedElements()
  {
    return updateCounter;
  }

  /**
   * Removes an element from the cache.
   */
  void addRemoveElement()
  {
    if (Long.MAX_VALUE > removeCounter)
    {
      removeCounter++;
    }
  }

  /**
   * Returns the current number of removed elements.
   * 
   * @return Returns the removed elements.
   */
  public long getNumberOfRemovedElements()
  {
    return removeCounter;
  }

  /**
   * Add a timeouted element.
   */
  void addTimeoutedElement()
  {
    if (Long.MAX_VALUE > timeoutCounter)
    {
      timeoutCounter++;
    }
  }

  /**
   * Returns the current number of timeouted elements.
   * 
   * @return Returns the timeouted elements.
   */
  public long getNumberOfTimeoutedElements()
  {
    return timeoutCounter;
  }

  /**
   * Add a distributed loaded element.
   */
  void addDistributedElement()
  {
    if (Long.MAX_VALUE > distributedCounter)
    {
      distributedCounter++;
    }
  }

  /**
   * Returns the current number of loaded elements from other disributed caches.
   * 
   * @return Returns the distributed loaded elements.
   */
  public long getNumberOfDistributedLoadedElements()
  {
    return distributedCounter;
  }

  /**
   * Returns the cache add ratio, which is a value between 0...1. If the value is near 1, the cache is near to the current size. If the value has changed
   * rapidly over time, the cache has probably too many
   * cache misses and the cache size should be increased.
   * 
   * @return Returns the cache add ratio, a value between [0,1].
   */
  public double getCacheAddRatio()
  {
    // Without added elements the quotient would be a division by zero, so 0.0 is returned. The
    // result is the current size divided by the add count: a size of 50 with 200 adds gives 0.25.
    // It can exceed 1 once the size grows by means other than adds.
    if (addCounter == 0)
    {
      return 0.0d;
    }
    else
    {
      double v1 = Long.valueOf(getCacheSize().getCurrentSize()).doubleValue();
      double v2 = Long.valueOf(addCounter).doubleValue();

      return v1 / v2;
    }
  }

  /**
   * Returns the cache update ratio, which is a value between 0...inf.
   * 
   * @return Returns the cache update ratio, a value between [0,inf).
   */
  public double getCacheUpdateRatio()
  {
    // With no adds, any update at all is reported as exactly 1.0 rather than infinity. Otherwise
    // it is updates divided by adds: 30 updates over 10 adds gives 3.0.
    if (addCounter == 0)
    {
      if (updateCounter > 0)
      {
        return 1.0d;
      }

      return 0.0d;
    }
    else
    {
      double v1 = Long.valueOf(updateCounter).doubleValue();
      double v2 = Long.valueOf(addCounter).doubleValue();

      return v1 / v2;
    }
  }

  /**
   * Returns the cache remove ratio, which is a value between 0...inf.
   * 
   * @return Returns the cache remove ratio, a value between [0,inf).
   */
  public double getCacheRemoveRatio()
  {
    // The same zero-add rule as the update ratio applies: 1.0 if any elements were removed,
    // otherwise 0.0.
    if (addCounter == 0)
    {
      if (removeCounter > 0)
      {
        return 1.0d;
      }

      return 0.0d;
    }
    else
    {
      double v1 = Long.valueOf(removeCounter).doubleValue();
      double v2 = Long.valueOf(addCounter).doubleValue();

      return v1 / v2;
    }
  }

  /**
   * Returns the cache timeout ratio, which is a value between 0...inf.
   * 
   * @return Returns the cache timeout ratio, a value between [0,inf).
   */
  public double getCacheTimeoutRatio()
  {
    // The same zero-add rule as the update ratio applies, based on timed-out elements.
    if (addCounter == 0)
    {
      if (timeoutCounter > 0)
      {
        return 1.0d;
      }

      return 0.0d;
    }
    else
    {
      double v1 = Long.valueOf(timeoutCounter).doubleValue();
      double v2 = Long.valueOf(addCounter).doubleValue();

      return v1 / v2;
    }
  }

  /**
   * Returns the cache element ratio between loaded elements from other caches and added elements, which is a value between 0...inf.
   * 
   * @return Returns the cache distributed loaded ratio, a value between [0,inf].
   */
  public double getCacheDistributedLoadElementRatio()
  {
    // The same zero-add rule as the update ratio applies, based on elements loaded from other
    // caches.
    if (addCounter == 0)
    {
      if (distributedCounter > 0)
      {
        return 1.0d;
      }

      return 0.0d;
    }
    else
    {
      double v1 = Long.valueOf(distributedCounter).doubleValue();
      double v2 = Long.valueOf(addCounter).doubleValue();

      return v1 / v2;
    }
  }

  /**
   * Returns the cache hit rate.
   * 
   * @return Returns the cache hit rate.
   */
  public double getCacheHitRate()
  {
    double hits = Long.valueOf(hitCounter).doubleValue();
    double notHits = Long.valueOf(noHitCounter).doubleValue();

    // The check avoids 0/0 when the cache was never read. For example, 3 hits and 1 miss give
    // 0.75.
    if (hits + notHits > 0.0d)
    {
      return hits / (hits + notHits);
    }

    return 0.0d;
  }

  /**
   * Returns a cache cycle factor. Value near 0 means no cycles for the current cache. Value near 1.0 means one cache cycle. A Cache cycle happens, when a new
   * element will add the cache and replace the oldest element.
   * 
   * @return Returns the cache cycle factor.
   */
  public double getCacheCycleFactor()
  {
    // The long sum is formed before conversion to double, so it can overflow once both counters
    // are near Long.MAX_VALUE. For example, a size of 100 after 400 adds and updates gives a
    // factor of 0.25.
    double changes = Long.valueOf(addCounter + updateCounter).doubleValue();
    double size = Long.valueOf(getCacheSize().getCurrentSize()).doubleValue();

    if (changes > 0.0d)
    {
      return size / changes;
    }

    return 0.0d;
  }

  /**
   * Returns the current cache size configuration.
   * 
   * @return Returns the configuration.
   */
  public ICacheConfiguration getCacheSizeConfiguration()
  {
    return config;
  }

  /**
   * The timestamp of the last statistic reset.
   * 
   * @return the reset timestamp
   * @see #reset()
   */
  public Date getResetTimestamp()
  {
    // Always non-null, because both constructors call reset, which sets the timestamp.
    return new Date(resetTimestamp);
  }

  /**
   * The timestamp of the snapshot creation or null, if snapshot was not already created.
   * 
   * @return the snapshot timestamp or null
   */
  public Date getSnapshotTimestamp()
  {
    // Both constructors set this to -1, so only instances returned by createSnapshot ever yield a
    // date here.
    if (snapshotTimestamp <= 0)
    {
      return null;
    }

    return new Date(snapshotTimestamp);
  }

  /**
   * Resets the current statistic.
   * 
   * @see #getResetTimestamp()
   */
  public synchronized void reset()
  {
    cacheSize = new CacheSizeStatisticImpl();
    // Key and value sizes use the byte-size variant, while the entry count uses the plain size
    // statistic.
    keyByteSize = new CacheByteSizeStatisticImpl();
    valueByteSize = new CacheByteSizeStatisticImpl();
    resetTimestamp = System.currentTimeMillis();
    hitCounter = 0;
    noHitCounter = 0;
    addCounter = 0;
    updateCounter = 0;
    removeCounter = 0;
    timeoutCounter = 0;
    distributedCounter = 0;
  }

  /**
   * Creates a snapshot of the current statistic information. A snapshot is a "dump" of all current statistic information. A snapshot will not be updated, clone
   * or reset. They are static. Their only
   * usage is to "hold" some current information to be displayed somewhere, without taking the costs for the cloning.
   * 
   * @return the snapshot
   */
  public synchronized ICacheStatisticSnapshot createSnapshot()
  {
    // The configuration is copied field by field, so later setter calls on the live configuration
    // never show up in an existing snapshot.
    CacheConfiguration c = new CacheConfiguration(config.getMaxCacheSizeConfiguration(), config.getMaxCacheSizeInMemoryConfiguration(), config
        .getCacheTimeoutConfiguration(), config.getUsePersistence(), config.isRemoteAccessible());

    // The snapshot is built through the normal constructor, which calls reset and allocates fresh
    // size objects and a new reset timestamp; the lines below overwrite all of them with clones
    // and copies.
    CacheStatisticImpl result = new CacheStatisticImpl(this.cacheName, c);
    result.cacheSize = this.cacheSize.clone();
    result.keyByteSize = this.keyByteSize.clone();
    result.valueByteSize = this.valueByteSize.clone();
    result.hitCounter = this.hitCounter;
    result.noHitCounter = this.noHitCounter;
    result.addCounter = this.addCounter;
    result.updateCounter = this.updateCounter;
    result.removeCounter = this.removeCounter;
    result.timeoutCounter = this.timeoutCounter;
    result.distributedCounter = this.distributedCounter;
    result.resetTimestamp = this.resetTimestamp;
    result.snapshotTimestamp = System.currentTimeMillis();

    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized String toString()
  {
    // Only a snapshot has a timestamp, so the suffix appears only for snapshots. The whole method
    // is synchronized, which also covers the lazy formatter creation in convertValue.
    Date snapshotDate = getSnapshotTimestamp();
    String snapShot = "";

    if (snapshotDate != null)
    {
      snapShot = " (" + convertValue(snapshotDate) + ")";
    }

    return "Cache '" + cacheName + "' statistic" + snapShot + ":" + "\n" +

    "    statistic reset timestamp: " + convertValue(getResetTimestamp()) + "\n" +

    "    hit(s)                   : " + convertValue(hitCounter) + "\n" +

    "    no hit(s)                : " + convertValue(noHitCounter) + "\n" +

    "    added element(s)         : " + convertValue(addCounter) + "\n" +

    "    updated element(s)       : " + convertValue(updateCounter) + "\n" +

    "    removed element(s)       : " + convertValue(removeCounter) + "\n" +

    "    timeouted element(s)     : " + convertValue(timeoutCounter) + "\n" +

    "    dist. loaded element(s)  : " + convertValue(distributedCounter) + "\n" +

    "    cache size               : " + cacheSize + "\n" +

    "    cache key size in bytes  : " + keyByteSize + "\n" +

    "    cache value size in bytes: " + valueByteSize + "\n\n" +

    "    cache update ratio       : " + convertValue(getCacheUpdateRatio()) + "\n" +

    "    cache remove ratio       : " + convertValue(getCacheRemoveRatio()) + "\n" +

    "    cache timeout ratio      : " + convertValue(getCacheTimeoutRatio()) + "\n" +

    "    cache dist. loaded ratio : " + convertValue(getCacheDistributedLoadElementRatio()) + "\n" +

    "    cache hit rate           : " + convertValue(getCacheHitRate()) + "\n" +

    "    cache cycle factor       : " + convertValue(getCacheCycleFactor()) + "\n";
  }

  /**
   * Cleares all current statistic information.
   */
  public void clear()
  {
    cacheSize.clear();
    keyByteSize.clear();
    valueByteSize.clear();
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    final int prime = 31;

    int result = 1;

    result = prime * result + (int) (addCounter ^ (addCounter >>> 32));
    result = prime * result + ((keyByteSize == null) ? 0 : keyByteSize.hashCode());
    result = prime * result + ((cacheName == null) ? 0 : cacheName.hashCode());
    result = prime * result + ((cacheSize == null) ? 0 : cacheSize.hashCode());
    result = prime * result + ((valueByteSize == null) ? 0 : valueByteSize.hashCode());
    result = prime * result + ((config == null) ? 0 : config.hashCode());
    result = prime * result + (int) (distributedCounter ^ (distributedCounter >>> 32));
    // The formatter is created lazily by toString, so calling toString on one of two otherwise
    // equal instances changes the hash code. The dateFormatter is left out of both hashCode and
    // equals.
    result = prime * result + ((formatter == null) ? 0 : formatter.hashCode());
    result = prime * result + (int) (hitCounter ^ (hitCounter >>> 32));
    result = prime * result + (int) (noHitCounter ^ (noHitCounter >>> 32));
    result = prime * result + (int) (removeCounter ^ (removeCounter >>> 32));
    result = prime * result + (int) (resetTimestamp ^ (resetTimestamp >>> 32));
    result = prime * result + (int) (snapshotTimestamp ^ (snapshotTimestamp >>> 32));
    result = prime * result + (int) (timeoutCounter ^ (timeoutCounter >>> 32));
    result = prime * result + (int) (updateCounter ^ (updateCounter >>> 32));

    return result;
  }

  /**
   * {@inheritDoc}
   * 
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
      return true;

    if (obj == null)
      return false;

    if (getClass() != obj.getClass())
      return false;

    CacheStatisticImpl other = (CacheStatisticImpl) obj;

    if (addCounter != other.addCounter)
      return false;

    if (keyByteSize == null)
    {
      if (other.keyByteSize != null)
        return false;
    }
    else if (!keyByteSize.equals(other.keyByteSize))
      return false;

    if (cacheName == null)
    {
      if (other.cacheName != null)
        return false;
    }
    else if (!cacheName.equals(other.cacheName))
      return false;

    if (cacheSize == null)
    {
      if (other.cacheSize != null)
        return false;
    }
    else if (!cacheSize.equals(other.cacheSize))
      return false;

    if (valueByteSize == null)
    {
      if (other.valueByteSize != null)
        return false;
    }
    else if (!valueByteSize.equals(other.valueByteSize))
      return false;

    if (config == null)
    {
      if (other.config != null)
        return false;
    }
    else if (!config.equals(other.config))
      return false;

    if (distributedCounter != other.distributedCounter)
      return false;

    // Comparing the lazily set formatter means two instances with equal counters can be unequal
    // when only one of them has been printed.
    if (formatter == null)
    {
      if (other.formatter != null)
        return false;
    }
    else if (!formatter.equals(other.formatter))
      return false;

    if (hitCounter != other.hitCounter)
      return false;

    if (noHitCounter != other.noHitCounter)
      return false;

    if (removeCounter != other.removeCounter)
      return false;

    if (resetTimestamp != other.resetTimestamp)
      return false;

    if (snapshotTimestamp != other.snapshotTimestamp)
      return false;

    if (timeoutCounter != other.timeoutCounter)
      return false;

    if (updateCounter != other.updateCounter)
      return false;

    return true;
  }

  /**
   * Converts the given double value to a string.
   * 
   * @param value the value to convert
   * @return Returns the converted string.
   */
  private String convertValue(double value)
  {
    String s;

    // Lazy creation happens outside any lock. In this class the only caller is the synchronized
    // toString, which serialises access; the inner lock guards the format call on DecimalFormat,
    // which is not thread-safe.
    if (formatter == null)
    {
      formatter = new DecimalFormat("##0.00");
    }

    synchronized (formatter)
    {
      s = formatter.format(value);
    }

    return s;
  }

  /**
   * Converts the given long value to a string.
   * 
   * @param value the value to convert
   * @return Returns the converted string.
   */
  private String convertValue(long value)
  {
    // Marks a counter that has reached the saturation limit of the add methods, since it no longer
    // counts further events.
    if (Long.MAX_VALUE == value)
    {
      return "" + value + " (max!)";
    }

    return "" + value;
  }

  /**
   * Converts the date.
   * 
   * @param value the value to convert
   * @return Returns the converted string.
   */
  private String convertValue(Date value)
  {
    String s;

    // SimpleDateFormat is not thread-safe, so it is created once on demand and each format call is
    // done under its monitor.
    if (dateFormatter == null)
    {
      dateFormatter = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT);
    }

    synchronized (dateFormatter)
    {
      s = dateFormatter.format(value);
    }

    return s;
  }

  /**
   * Cache Configuration object.
   */
  public static class CacheConfiguration implements ICacheConfiguration, Serializable
  {
    /**
     * The generated serialVersionUID
     */
    private static final long serialVersionUID = 9066041318425186212L;

    /**
     * The fields are volatile so setter changes are visible to other threads without locking. Each
     * field is independent; there is no atomic update across several fields.
     */
    volatile long maxSize;
    volatile long maxSizeInMemory;
    volatile long timeout;
    volatile boolean usePersistence;
    volatile boolean isRemoteAccessible;

    /**
     * Creates a new object.
     * 
     * @param maxSize the max cache size
     * @param maxSizeInMemory the max in memory cache size
     * @param timeout the timeout
     * @param usePersistence use persistence
     * @param isRemoteAccessible is remote accessible
     */
    CacheConfiguration(long maxSize, long maxSizeInMemory, long timeout, boolean usePersistence, boolean isRemoteAccessible)
    {
      this.maxSize = maxSize;
      this.maxSizeInMemory = maxSizeInMemory;
      this.timeout = timeout;
      this.usePersistence = usePersistence;
      this.isRemoteAccessible = isRemoteAccessible;
    }

    /**
     * @see torvatra.cache.ICacheStatistic.ICacheConfiguration#getMaxCacheSizeConfiguration()
     */
    public long getMaxCacheSizeConfiguration()
    {
      return maxSize;
    }

    /**
     * See {@link #getMaxCacheSizeConfiguration()}.
     * 
     * @param maxSize the size. 0 means no limit.
     */
    public void setMaxCacheSizeConfiguration(long maxSize)
    {
      this.maxSize = maxSize;
    }

    /**
     * @see torvatra.cache.ICacheStatistic.ICacheConfiguration#getMaxCacheSizeInMemoryConfiguration()
     */
    public long getMaxCacheSizeInMemoryConfiguration()
    {
      return maxSizeInMemory;
    }

    /**
     * See {@link #getMaxCacheSizeInMemoryConfiguration()}.
     * 
     * @param maxSizeInMemory the size. 0 means no limit.
     */
    public void setMaxCacheSizeInMemoryConfiguration(long maxSizeInMemory)
    {
      this.maxSizeInMemory = maxSizeInMemory;
    }

    /**
     * @see torvatra.cache.ICacheStatistic.ICacheConfiguration#getCacheTimeoutConfiguration()
     */
    public long getCacheTimeoutConfiguration()
    {
      return timeout;
    }

    /**
     * See {@link #getCacheTimeoutConfiguration()}.
     * 
     * @param timeout the timeout. 0 means no timeout.
     */
    public void setCacheTimeoutConfiguration(long timeout)
    {
      this.timeout = timeout;
    }

    /**
     * Setter.
     * 
     * @param usePersistence use persistence
     */
    public void setUsePersistence(boolean usePersistence)
    {
      this.usePersistence = usePersistence;
    }

    /**
     * @see torvatra.cache.ICacheStatistic.ICacheConfiguration#getUsePersistence()
     */
    public boolean getUsePersistence()
    {
      return usePersistence;
    }

    /**
     * Setter.
     * 
     * @param isRemoteAccessible is remote accessible
     */
    public void setIsRemoteAccessible(boolean isRemoteAccessible)
    {
      this.isRemoteAccessible = isRemoteAccessible;
    }

    /**
     * @see torvatra.cache.ICacheStatistic.ICacheConfiguration#isRemoteAccessible()
     */
    public boolean isRemoteAccessible()
    {
      return isRemoteAccessible;
    }
  }
}
