package torvatra.cache.impl;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.cache.CacheManagerFactory;
import torvatra.cache.ICacheConfig;
import torvatra.cache.ICacheConfigEntry;
import torvatra.cache.ICacheManager;
import torvatra.cache.ICacheStatistic;
import torvatra.cache.ICacheType;
import torvatra.cache.IRemoteCacheCommunicator;
import torvatra.cache.impl.dao.ICachePersistenceDAO;
import torvatra.cache.strategy.CacheStrategyFactory;
import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.cache.strategy.impl.map.TimeoutCacheImpl;
import torvatra.logger.Logger;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderSet;
import torvatra.util.SerializeObject;
import torvatra.util.temporality.IValidityRange;

/**
 * Default implementation of {@link ICacheManager}. Each configured cache keeps its entries in a
 * memory cache with timeout and replacement strategy (LRU/MRU) and, if its type has one, in a
 * persistence, from which entries dropped from memory and entries of a former run are read back.
 * Keys and values of a cache with persistence must be serializable.
 */
public class CacheManagerImpl implements ICacheManager
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(CacheManagerImpl.class);

  /** The name of the cache manager returned by {@link #getInstance()}. */
  public static final String DEFAULT_CACHE_MANAGER_NAME = "default";

  /** The cache manager name. */
  private final String cacheManagerName;

  /** The communicator the commands are sent to the remote peers with. */
  private final IRemoteCacheCommunicator remoteCacheCommunicator;

  /** The caches by name. */
  private final Map<String, CacheWrapper> caches = new ConcurrentHashMap<String, CacheWrapper>();

  /** The configuration. */
  private volatile ICacheConfig config;

  /** The verbose flag. */
  private volatile boolean verbose = false;

  /**
   * Constructor.
   * 
   * @param cacheManagerName the cache manager name
   * @param remoteCacheCommunicator the remote communicator, can be null
   */
  public CacheManagerImpl(String cacheManagerName, IRemoteCacheCommunicator remoteCacheCommunicator)
  {
    this.cacheManagerName = cacheManagerName;
    this.remoteCacheCommunicator = remoteCacheCommunicator;
    // Starts with a configuration object so getConfig never returns null before the first init.
    this.config = new CacheConfigImpl();
  }

  /**
   * Returns the default cache manager ({@value #DEFAULT_CACHE_MANAGER_NAME}) of the
   * {@link CacheManagerFactory} administration, created on first use. Its caches are configured
   * with {@link #init(ICacheConfig)}.
   * 
   * @return the default cache manager
   */
  public static synchronized CacheManagerImpl getInstance()
  {
    // The cast requires the factory's administration to be a CacheAdministrationImpl. Being
    // synchronized, two first calls through this method cannot both create the default manager.
    CacheAdministrationImpl administration = (CacheAdministrationImpl) CacheManagerFactory.getInstance().getCacheAdministration();
    if (administration.existCacheManager(DEFAULT_CACHE_MANAGER_NAME))
    {
      return administration.getCacheManager(DEFAULT_CACHE_MANAGER_NAME);
    }
    return (CacheManagerImpl) administration.createCacheManager(DEFAULT_CACHE_MANAGER_NAME);
  }

  /**
   * @see torvatra.cache.ICacheManager#getCacheManagerName()
   */
  public String getCacheManagerName()
  {
    return cacheManagerName;
  }

  /**
   * Sets the verbose flag of all caches.
   * 
   * @param verbose true for more log messages
   */
  public void setVerbose(boolean verbose)
  {
    // Stored before the loop so caches that init creates later start with this flag too.
    this.verbose = verbose;
    for (CacheWrapper wrapper : caches.values())
    {
      wrapper.setVerbose(verbose);
    }
  }

  /**
   * @see torvatra.cache.ICacheManager#init(torvatra.cache.ICacheConfig)
   */
  public synchronized void init(ICacheConfig config)
  {
    // Checked before anything is replaced, so a rejected call leaves the caches and the
    // configuration as they were.
    if (config == null)
    {
      throw new IllegalArgumentException("Invalid cache configuration!");
    }
    LOG.debug("Initialise cache manager '" + cacheManagerName + "' with " + config.getCacheObjects().size() + " cache(s)...");
    this.config = config;

    // remove the caches no longer configured
    for (String name : caches.keySet())
    {
      // Removing while iterating the key set is allowed, as ConcurrentHashMap iterators are weakly
      // consistent and never throw ConcurrentModificationException. A removed cache loses its
      // memory entries and releases its persistence.
      if (config.getCacheConfigEntry(name) == null)
      {
        LOG.debug("Remove cache '" + name + "' of cache manager '" + cacheManagerName + "'.");
        caches.remove(name).removeCacheImpl();
      }
    }

    // A cache whose entry equals the new one keeps its entries. A changed entry rebuilds the
    // cache, which drops everything in memory and rereads the keys from the persistence. A new
    // name gets a new cache.
    for (ICacheConfigEntry entry : config.getCacheConfigEntries())
    {
      CacheWrapper wrapper = caches.get(entry.getName());
      if (wrapper == null)
      {
        caches.put(entry.getName(), new CacheWrapper(entry));
      }
      else if (!wrapper.getConfigConfig().equals(entry))
      {
        wrapper.updateConfig(entry);
      }
    }
  }

  /**
   * @see torvatra.cache.ICacheManager#getConfig()
   */
  public ICacheConfig getConfig()
  {
    return config;
  }

  /**
   * @see torvatra.cache.ICacheManager#getCacheNames()
   */
  public Set<String> getCacheNames()
  {
    return new NaturalOrderSet<String>(caches.keySet());
  }

  /**
   * @see torvatra.cache.ICacheManager#existCache(java.lang.String)
   */
  public boolean existCache(String name)
  {
    // ConcurrentHashMap throws NullPointerException for a null key, hence the check.
    return name != null && caches.containsKey(name);
  }

  /**
   * @see torvatra.cache.ICacheManager#getCacheStatistic(java.lang.String)
   */
  public ICacheStatistic getCacheStatistic(String name)
  {
    CacheWrapper wrapper = getCache(name);
    if (wrapper == null)
    {
      return null;
    }
    return wrapper.getCacheStatistic();
  }

  /**
   * @see torvatra.cache.ICacheManager#get(java.lang.String, java.lang.Object)
   */
  @SuppressWarnings("unchecked")
  public <V> V get(String cacheName, Object key)
  {
    CacheWrapper wrapper = getCache(cacheName);
    if (wrapper == null || key == null)
    {
      return null;
    }
    return (V) wrapper.get(key);
  }

  /**
   * @see torvatra.cache.ICacheManager#update(java.lang.String, java.lang.Object, java.lang.Object, torvatra.util.temporality.IValidityRange)
   */
  public void update(String cacheName, Object key, Object value, IValidityRange validityRange)
  {
    CacheWrapper wrapper = getCache(cacheName);
    if (wrapper == null || key == null)
    {
      return;
    }
    // A null value removes the entry instead of storing it.
    if (value == null)
    {
      wrapper.remove(key);
      return;
    }
    wrapper.update(key, value, validityRange);
  }

  /**
   * @see torvatra.cache.ICacheManager#remove(java.lang.String, java.lang.Object)
   */
  public void remove(String cacheName, Object key)
  {
    CacheWrapper wrapper = getCache(cacheName);
    if (wrapper == null || key == null)
    {
      return;
    }
    wrapper.remove(key);
  }

  /**
   * @see torvatra.cache.ICacheManager#clear(java.lang.String)
   */
  public void clear(String cacheName)
  {
    // Without a flag the command also goes to the remote peers.
    clear(cacheName, true);
  }

  /**
   * Clears all caches, also their persistence.
   * 
   * @param propagateRemote true to send the command to the remote peers
   */
  public void clear(boolean propagateRemote)
  {
    for (CacheWrapper wrapper : caches.values())
    {
      wrapper.clear(true);
    }
    if (propagateRemote && remoteCacheCommunicator != null)
    {
      remoteCacheCommunicator.clearCacheManager(cacheManagerName);
    }
  }

  /**
   * Clears a cache, also its persistence.
   * 
   * @param cacheName the cache name
   * @param propagateRemote true to send the command to the remote peers
   */
  public void clear(String cacheName, boolean propagateRemote)
  {
    CacheWrapper wrapper = getCache(cacheName);
    if (wrapper == null)
    {
      return;
    }
    wrapper.clear(true);
    if (propagateRemote && remoteCacheCommunicator != null)
    {
      remoteCacheCommunicator.clearCache(cacheManagerName, cacheName);
    }
  }

  /**
   * Activates or deactivates caches. A deactivated cache answers no reads, takes no writes and
   * drops its entries from memory.
   * 
   * @param active true to activate
   * @param cacheName the cache name, null for all caches
   * @param propagateRemote true to send the command to the remote peers
   * @throws IllegalArgumentException if the cache does not exist
   */
  public void setActive(boolean active, String cacheName, boolean propagateRemote)
  {
    if (cacheName == null)
    {
      for (CacheWrapper wrapper : caches.values())
      {
        // Deactivation also empties memory but keeps the persistence; activation leaves the
        // entries as they are.
        wrapper.setActive(active, !active);
      }
    }
    else
    {
      getExistingCache(cacheName).setActive(active, !active);
    }
    if (propagateRemote && remoteCacheCommunicator != null)
    {
      remoteCacheCommunicator.setActive(active, cacheManagerName, cacheName);
    }
  }

  /**
   * Organises a cache: drops its timed out entries and, if requested, organises its persistence.
   * 
   * @param cacheName the cache name
   * @param organisePersistence true to organise the persistence too
   * @param propagateRemote true to send the command to the remote peers
   * @throws IllegalArgumentException if the cache does not exist
   */
  public void organise(String cacheName, boolean organisePersistence, boolean propagateRemote)
  {
    getExistingCache(cacheName).organise(true, organisePersistence);
    if (propagateRemote && remoteCacheCommunicator != null)
    {
      remoteCacheCommunicator.organizeCache(cacheName);
    }
  }

  /**
   * Returns a cache.
   * 
   * @param cacheName the cache name
   * @return the cache or null
   */
  private CacheWrapper getCache(String cacheName)
  {
    // ConcurrentHashMap throws NullPointerException for a null key, so a null name is answered
    // with null here.
    if (cacheName == null)
    {
      return null;
    }
    CacheWrapper wrapper = caches.get(cacheName);
    if (wrapper == null && verbose)
    {
      LOG.debug("Cache '" + cacheName + "' does not exist in cache manager '" + cacheManagerName + "'.");
    }
    return wrapper;
  }

  /**
   * Returns a cache that must exist.
   * 
   * @param cacheName the cache name
   * @return the cache
   * @throws IllegalArgumentException if the cache does not exist
   */
  private CacheWrapper getExistingCache(String cacheName)
  {
    CacheWrapper wrapper = getCache(cacheName);
    if (wrapper == null)
    {
      throw new IllegalArgumentException("Invalid cache '" + cacheName + "' of cache manager '" + cacheManagerName + "', does not exist!");
    }
    return wrapper;
  }

  /**
   * One named cache: the memory cache, the optional persistence, the key to identifier mapping and
   * the statistic.
   */
  class CacheWrapper implements ICacheWrapper<TimeoutCacheImpl<Object, Object>, Object>
  {
    /** The cache name. */
    private final String name;

    /** The statistic. */
    private final CacheStatisticImpl statistic;

    /** The size configuration shown in the statistic. */
    private final CacheStatisticImpl.CacheConfiguration statisticConfiguration;

    /** The key to identifier mapping. */
    private final CacheIdentifierMapping<Object> mapping;

    /** The configuration. */
    private ICacheConfigEntry entry;

    /** The memory cache. */
    private TimeoutCacheImpl<Object, Object> memory;

    /** The replacement strategy of the memory cache. */
    private IMapCacheImpl<Object, Object> replacement;

    /** The persistence, null without. */
    private ICachePersistenceDAO persistence;

    /** The active flag. */
    private volatile boolean active = true;

    /**
     * Constructor.
     * 
     * @param entry the configuration
     */
    CacheWrapper(ICacheConfigEntry entry)
    {
      this.name = entry.getName();
      // All sizes start at 0; updateConfig below fills in the configured values.
      this.statisticConfiguration = new CacheStatisticImpl.CacheConfiguration(0, 0, 0, false, false);
      this.statistic = new CacheStatisticImpl(name, statisticConfiguration);
      this.mapping = new CacheIdentifierMapping<Object>(statistic);
      this.mapping.setVerbose(verbose);
      updateConfig(entry);
    }

    /**
     * @see torvatra.cache.impl.ICacheWrapper#getCacheName()
     */
    public String getCacheName()
    {
      return cacheManagerName;
    }

    /**
     * @see torvatra.cache.impl.ICacheWrapper#getName()
     */
    public String getName()
    {
      return name;
    }

    /**
     * @see torvatra.cache.impl.ICacheWrapper#hasCacheImpl()
     */
    public synchronized boolean hasCacheImpl()
    {
      return memory != null;
    }

    /**
     * @see torvatra.cache.impl.ICacheWrapper#setCacheImpl(java.lang.Object, long)
     */
    public synchronized void setCacheImpl(TimeoutCacheImpl<Object, Object> cacheImpl, long timeout)
    {
      // Only a different instance is destroyed, so setting the current memory cache again keeps
      // it.
      if (memory != null && memory != cacheImpl)
      {
        memory.destroyCache();
      }
      memory = cacheImpl;
      // the memory cache knows -1 as "never"
      memory.setTimeout(timeout > 0 ? timeout : -1);
    }

    /**
     * Drops the memory cache and releases the persistence; the cache holds no entries afterwards.
     * 
     * @see torvatra.cache.impl.ICacheWrapper#removeCacheImpl()
     */
    public synchronized void removeCacheImpl()
    {
      if (memory != null)
      {
        memory.destroyCache();
        memory = null;
      }
      replacement = null;
      if (persistence != null)
      {
        persistence.releaseResource();
        persistence = null;
      }
      mapping.clear();
      mapping.updateSize();
    }

    /**
     * @see torvatra.cache.impl.ICacheWrapper#getConfigConfig()
     */
    public synchronized ICacheConfigEntry getConfigConfig()
    {
      return entry;
    }

    /**
     * Builds the memory cache and the persistence of the configuration and reads the keys of the
     * entries in the persistence.
     * 
     * @see torvatra.cache.impl.ICacheWrapper#updateConfig(torvatra.cache.ICacheConfigEntry)
     */
    public synchronized void updateConfig(ICacheConfigEntry config)
    {
      // Any configuration change drops every entry held in memory. With persistence the keys are
      // read back below, so persisted entries survive the change.
      removeCacheImpl();
      this.entry = config;

      // The memory size falls back to the total size. With maxSize 1000 and maxSizeInMemory 0,
      // memory holds 1000 entries; with maxSizeInMemory 200 it holds 200.
      long memorySize = config.getMaxSizeInMemory() > 0 ? config.getMaxSizeInMemory() : config.getMaxSize();
      replacement = CacheStrategyFactory.getInstance().createNewMapCache(config.getMapCacheType(), memorySize, true);
      setCacheImpl(new TimeoutCacheImpl<Object, Object>(replacement, false), config.getTimeout());

      // This is null for a type without persistence, and initPersistence sets it back to null on
      // failure; every later use checks for null.
      persistence = config.getCacheType().createPersistenceDAO();
      if (persistence != null)
      {
        initPersistence(config);
      }

      statisticConfiguration.setMaxCacheSizeConfiguration(config.getMaxSize());
      statisticConfiguration.setMaxCacheSizeInMemoryConfiguration(config.getMaxSizeInMemory());
      // A timeout of 0 or less means never and is shown as 0.
      statisticConfiguration.setCacheTimeoutConfiguration(config.getTimeout() > 0 ? config.getTimeout() : 0);
      statisticConfiguration.setUsePersistence(persistence != null);
      statisticConfiguration.setIsRemoteAccessible(config.isRemoteAccessible());
      mapping.updateSize();
    }

    /**
     * Initialises the persistence and maps the keys it holds; without success the cache runs
     * without persistence.
     * 
     * @param config the configuration
     */
    private void initPersistence(ICacheConfigEntry config)
    {
      try
      {
        // Thrown only to reach the catch below, so a missing path leaves the cache memory-only
        // instead of failing the configuration.
        if (config.getPersistencePath() == null)
        {
          throw new IllegalArgumentException("No persistence path configured!");
        }
        persistence.setVerbose(verbose);
        Long maxInMemory = config.getMaxSizeInMemory() > 0 ? Long.valueOf(config.getMaxSizeInMemory()) : null;
        persistence.init(config.getPersistencePath(), null, null, config.getMaxSize(), maxInMemory);

        Map<Long, ByteArray> keyList = persistence.readKeyList();
        Map<Object, Long> idMapping = new HashMap<Object, Long>();
        if (keyList != null)
        {
          for (Map.Entry<Long, ByteArray> e : keyList.entrySet())
          {
            try
            {
              // A key that cannot be deserialised, for example because its class is not found, is
              // skipped. Its stored entry stays in the persistence but is not mapped.
              idMapping.put(SerializeObject.getInstance().deSerialize(e.getValue()), e.getKey());
            }
            catch (IOException | ClassNotFoundException | RuntimeException ex)
            {
              LOG.debug("Ignore persisted entry " + e.getKey() + " of cache '" + name + "': " + ex.getMessage());
            }
          }
        }
        mapping.initMapping(idMapping);
        LOG.debug("Cache '" + name + "' of cache manager '" + cacheManagerName + "' read " + idMapping.size() + " key(s) from "
            + config.getPersistencePath() + ".");
      }
      catch (IOException | RuntimeException e)
      {
        LOG.warn("Could not initialise the persistence of cache '" + name + "' of cache manager '" + cacheManagerName + "', use memory only: "
            + e.getMessage(), e);
        // Any failure, also of init or readKeyList, leaves the cache without persistence.
        persistence = null;
      }
    }

    /**
     * @see torvatra.cache.impl.ICacheWrapper#getCacheType()
     */
    public synchronized ICacheType getCacheType()
    {
      return entry.getCacheType();
    }

    /**
     * Reads a value: from memory, else from the persistence.
     * 
     * @param key the key
     * @return the value or null
     */
    synchronized Object get(Object key)
    {
      // memory is null after removeCacheImpl, so a caller still holding this wrapper gets a miss.
      if (!active || memory == null)
      {
        return null;
      }
      // The range is taken before the read, so a miss can still be classed as a timeout by the
      // range the entry had.
      IValidityRange range = memory.getTimeout(key);
      Object value = memory.get(key);
      if (value != null)
      {
        mapping.addHit();
        return value;
      }

      if (range != null && range.getEndDate() != null && range.getEndDate().getTime() < System.currentTimeMillis())
      {
        // timed out in memory
        mapping.addTimeoutedElement();
        // The timed out entry is deleted from the persistence too, so it is not read back later.
        Long id = mapping.remove(key, false);
        if (persistence != null && id != null)
        {
          persistence.delete(id, new Date());
        }
      }
      else if (persistence != null)
      {
        // The identifier is taken out first and only a successful read maps it back. After missing
        // or unreadable data the key is no longer mapped.
        Long id = mapping.remove(key, false);
        if (id != null)
        {
          ByteArray data = persistence.read(id);
          if (data != null)
          {
            try
            {
              value = SerializeObject.getInstance().deSerialize(data);
              mapping.addMapping(key, id);
              // Putting the value read back into memory may make the replacement strategy drop
              // another entry, hence dropReplaced.
              memory.put(key, value);
              dropReplaced();
              mapping.addHit();
              return value;
            }
            catch (IOException | ClassNotFoundException e)
            {
              LOG.warn("Could not read entry " + id + " of cache '" + name + "': " + e.getMessage(), e);
            }
          }
        }
      }
      mapping.updateSize();
      mapping.addNoHit();
      return null;
    }

    /**
     * Writes a value to memory and persistence.
     * 
     * @param key the key
     * @param value the value
     * @param validityRange the validity, null for the timeout of the cache
     */
    synchronized void update(Object key, Object value, IValidityRange validityRange)
    {
      if (!active || memory == null)
      {
        return;
      }
      // The Boolean is true for a key not mapped before. It marks the write as a new entry, and
      // the byte size is counted only then.
      KeyValueHolder<Long, Boolean> id = mapping.getIdentifier(name, key);
      if (validityRange == null)
      {
        memory.put(key, value);
      }
      else
      {
        memory.put(key, value, validityRange);
      }
      dropReplaced();

      if (persistence != null)
      {
        // Read after the put, so the end is that of the given validity or else of the cache
        // timeout. The start is now unless the validity gives one.
        IValidityRange range = memory.getTimeout(key);
        Date from = (validityRange != null && validityRange.getStartDate() != null) ? validityRange.getStartDate() : new Date();
        Date to = (range != null && range.getEndDate() != null) ? range.getEndDate() : TimeoutCacheImpl.FOR_EVER;
        try
        {
          ByteArray keyData = SerializeObject.getInstance().serialize(key);
          ByteArray valueData = SerializeObject.getInstance().serialize(value);
          persistence.write(id.getKey(), keyData, valueData, from, to, id.getValue());
          if (id.getValue())
          {
            mapping.addCacheByteSize(keyData.length(), valueData.length());
          }
        }
        catch (IOException e)
        {
          LOG.warn("Could not write entry of cache '" + name + "', kept in memory only: " + e.getMessage(), e);
        }
      }
      mapping.updateSize();
    }

    /**
     * Removes a value from memory and persistence.
     * 
     * @param key the key
     */
    synchronized void remove(Object key)
    {
      // Unlike get and update, this ignores the active flag, so an inactive cache still drops
      // entries, also from its persistence.
      if (memory != null)
      {
        memory.remove(key);
      }
      Long id = mapping.remove(key, true);
      if (persistence != null && id != null)
      {
        persistence.delete(id, new Date());
      }
      mapping.updateSize();
    }

    /**
     * Without persistence an entry the replacement strategy dropped from memory is gone, so its
     * key is dropped from the mapping too.
     */
    private void dropReplaced()
    {
      // With persistence a replaced entry can be read back, so its key stays mapped.
      if (persistence != null)
      {
        return;
      }
      Object replaced = replacement.getReplacedElement();
      // A replaced key that is in memory again keeps its mapping.
      if (replaced != null && !replacement.containsKey(replaced))
      {
        mapping.remove(replaced, false);
      }
    }

    /**
     * @see torvatra.cache.impl.ICacheWrapper#clear(boolean)
     */
    public synchronized void clear(boolean clearPersistence)
    {
      if (memory != null)
      {
        memory.clear();
      }
      // With clearPersistence false, as on deactivation, the persisted entries remain but their
      // keys are unmapped, so get no longer reads them back.
      mapping.clear();
      if (clearPersistence && persistence != null)
      {
        persistence.clear();
      }
      mapping.updateSize();
    }

    /**
     * Drops the timed out entries from memory (and persistence) and organises the persistence if
     * <code>clearCacheDirs</code> is set. The work is always done synchronously.
     * 
     * @see torvatra.cache.impl.ICacheWrapper#organise(boolean, boolean)
     */
    public synchronized void organise(boolean synchronous, boolean clearCacheDirs)
    {
      if (memory != null)
      {
        for (Object key : memory.keySet())
        {
          // checkTimeout is false for a timed out entry.
          if (!memory.checkTimeout(key))
          {
            mapping.addTimeoutedElement();
            Long id = mapping.remove(key, false);
            if (persistence != null && id != null)
            {
              persistence.delete(id, new Date());
            }
          }
        }
      }
      if (clearCacheDirs && persistence != null)
      {
        persistence.organise();
      }
      mapping.updateSize();
    }

    /**
     * @see torvatra.cache.impl.ICacheWrapper#getCacheStatistic()
     */
    public ICacheStatistic getCacheStatistic()
    {
      return statistic;
    }

    /**
     * @see torvatra.cache.impl.ICacheWrapper#setActive(boolean, boolean)
     */
    public synchronized void setActive(boolean active, boolean clear)
    {
      if (clear)
      {
        clear(false);
      }
      this.active = active;
      if (verbose)
      {
        LOG.info((active ? "Activated" : "Deactivated") + " cache '" + name + "' of cache manager '" + cacheManagerName + "'.");
      }
    }

    /**
     * @see torvatra.cache.impl.ICacheWrapper#setVerbose(boolean)
     */
    public synchronized void setVerbose(boolean verbose)
    {
      mapping.setVerbose(verbose);
      if (persistence != null)
      {
        persistence.setVerbose(verbose);
      }
    }
  }
}
