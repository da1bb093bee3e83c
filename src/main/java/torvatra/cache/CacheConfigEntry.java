package torvatra.cache;

import java.io.Serializable;
import java.util.Objects;

import torvatra.cache.strategy.CacheStrategyFactory.MapCacheType;

/**
 * Default implementation of {@link ICacheConfigEntry}.
 */
public class CacheConfigEntry implements ICacheConfigEntry, Serializable
{
  /** The serial version UID. */
  private static final long serialVersionUID = -5280236405581745410L;

  /** The cache name. */
  private final String name;

  /** The cache type. */
  private final ICacheType cacheType;

  /** The replacement strategy. */
  private final MapCacheType mapCacheType;

  /** The maximum number of entries. */
  private final long maxSize;

  /** The maximum number of entries in memory. */
  private final long maxSizeInMemory;

  /** The timeout in milliseconds. */
  private final long timeout;

  /** The persistence path. */
  private final String persistencePath;

  /** The remote accessible flag. */
  private final boolean remoteAccessible;

  /**
   * Constructor.
   * 
   * @param name the cache name
   * @param cacheType the cache type, null means {@link ICacheType.CacheType#MEMORY}
   * @param mapCacheType the replacement strategy, null means {@link MapCacheType#LRU}
   * @param maxSize the maximum number of entries, 0 means no limit
   * @param maxSizeInMemory the maximum number of entries in memory, 0 means the maximum size
   * @param timeout the timeout in milliseconds, 0 or less means no timeout
   * @param persistencePath the persistence path, needed with a persistence
   * @param remoteAccessible true if remote commands may reach this cache
   */
  public CacheConfigEntry(String name, ICacheType cacheType, MapCacheType mapCacheType, long maxSize, long maxSizeInMemory, long timeout,
      String persistencePath, boolean remoteAccessible)
  {
    // A blank or whitespace-only name is rejected here, so name is never null; equals and hashCode
    // rely on that.
    if (name == null || name.trim().length() == 0)
    {
      throw new IllegalArgumentException("Invalid cache name!");
    }
    this.name = name;
    // A null type falls back to MEMORY, so cacheType is never null; equals and toString call it
    // without a null check.
    this.cacheType = (cacheType == null) ? ICacheType.CacheType.MEMORY : cacheType;
    // A null strategy falls back to LRU, so mapCacheType is never null.
    this.mapCacheType = (mapCacheType == null) ? MapCacheType.LRU : mapCacheType;
    // Sizes and timeout are stored as given, without checks; negative values are kept unchanged.
    this.maxSize = maxSize;
    this.maxSizeInMemory = maxSizeInMemory;
    this.timeout = timeout;
    this.persistencePath = persistencePath;
    this.remoteAccessible = remoteAccessible;
  }

  /**
   * @see torvatra.cache.ICacheConfigEntry#getName()
   */
  public String getName()
  {
    return name;
  }

  /**
   * @see torvatra.cache.ICacheConfigEntry#getCacheType()
   */
  public ICacheType getCacheType()
  {
    return cacheType;
  }

  /**
   * @see torvatra.cache.ICacheConfigEntry#getMapCacheType()
   */
  public MapCacheType getMapCacheType()
  {
    return mapCacheType;
  }

  /**
   * @see torvatra.cache.ICacheConfigEntry#getMaxSize()
   */
  public long getMaxSize()
  {
    return maxSize;
  }

  /**
   * @see torvatra.cache.ICacheConfigEntry#getMaxSizeInMemory()
   */
  public long getMaxSizeInMemory()
  {
    return maxSizeInMemory;
  }

  /**
   * @see torvatra.cache.ICacheConfigEntry#getTimeout()
   */
  public long getTimeout()
  {
    return timeout;
  }

  /**
   * @see torvatra.cache.ICacheConfigEntry#getPersistencePath()
   */
  public String getPersistencePath()
  {
    return persistencePath;
  }

  /**
   * @see torvatra.cache.ICacheConfigEntry#isRemoteAccessible()
   */
  public boolean isRemoteAccessible()
  {
    return remoteAccessible;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Must hash exactly the fields compared in equals, or equal entries could land in different
    // hash buckets.
    return Objects.hash(name, cacheType, mapCacheType, maxSize, maxSizeInMemory, timeout, persistencePath, remoteAccessible);
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    // Comparing classes rather than using instanceof means a subclass instance never equals a
    // CacheConfigEntry.
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    CacheConfigEntry other = (CacheConfigEntry) obj;
    // Enum values compare by identity. Only persistencePath can be null here, hence Objects.equals
    // for it alone.
    return name.equals(other.name) && cacheType.equals(other.cacheType) && mapCacheType == other.mapCacheType && maxSize == other.maxSize
        && maxSizeInMemory == other.maxSizeInMemory && timeout == other.timeout && Objects.equals(persistencePath, other.persistencePath)
        && remoteAccessible == other.remoteAccessible;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    return "CacheConfigEntry: name: " + name + ", type: " + cacheType.getName() + ", strategy: " + mapCacheType + ", maxSize: " + maxSize
        + ", maxSizeInMemory: " + maxSizeInMemory + ", timeout: " + timeout + ", persistencePath: " + persistencePath + ", remoteAccessible: "
        + remoteAccessible;
  }
}
