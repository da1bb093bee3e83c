/*
 * Keeps a registry of named cache managers and sends administrative operations to the manager
 * looked up by name. These operations cover statistics, existence checks, clear, activate, reload
 * and organise, and several can also be forwarded through a remote communicator. The constructor
 * reads the "cache."-prefixed settings, builds that communicator and hands it this instance; every
 * manager created later shares it. When a manager is created while none is registered and no
 * cleanup runs, a daemon thread starts that sleeps for the interval and then organises each cache
 * of each manager. The interval, the run flag and the manager map are shared between that thread
 * and callers, so those fields are volatile and the main entry points are synchronized.
 */
package torvatra.cache.impl;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.cache.ICacheAdministration;
import torvatra.cache.ICacheAdministrationStatistic;
import torvatra.cache.ICacheConfig;
import torvatra.cache.ICacheConfigEntry;
import torvatra.cache.ICacheConfigurationLoader;
import torvatra.cache.ICacheManager;
import torvatra.cache.ICacheStatistic;
import torvatra.cache.IRemoteCacheCommunicator;
import torvatra.cache.impl.remote.RemoteCacheCommunicatorImpl;
import torvatra.logger.Logger;
import torvatra.mbean.MBeanUtil;
import torvatra.resource.Configurator;
import torvatra.util.NaturalOrderSet;

/**
 * Default implementation for {@link ICacheAdministration}.
 * 
 */
public class CacheAdministrationImpl implements ICacheAdministration, CacheAdministrationImplMBean
{
  /** The logger. */
  static final Logger log = Logger.getLogger(CacheAdministrationImpl.class);

  /** We run the cleanup all 10min. */
  private static final int CACHE_CLEANUP_INTERVAL = 1000 * 60 * 10;

  /** The cleanup flag. */
  volatile boolean runThread = false;

  /** Run the cleanup thread all X ms. -1 = no cleanup. */
  volatile int cacheCleanupInterval = -1;

  /** All cache instances. */
  transient volatile Map<String, CacheManagerImpl> cacheManagerInstances = new ConcurrentHashMap<String, CacheManagerImpl>();

  /** The cache statistic. */
  transient CacheAdministrationStatisticImpl cacheStatistic = new CacheAdministrationStatisticImpl();

  /** The cleanup thread instance. */
  private Thread cleanupThread = null;

  /** Show more information. */
  private volatile boolean verbose = false;

  /** The communicator used for remote communication. */
  private IRemoteCacheCommunicator remoteCacheCommunicator;

  /** The loader used to load the cache configuration. */
  private ICacheConfigurationLoader cacheConfigurationLoader;
  
  /**
   * Constructor.
   * 
   */
  public CacheAdministrationImpl()
  {
    // Settings come from the global Configurator; when it returns no Properties, the
    // administration config keeps its own defaults.
    CacheAdministrationConfig cacheAdministrationConfig = new CacheAdministrationConfig();
    Properties config = Configurator.getInstance().getConfig();
    if (config != null)
    {
      // Only the keys selected by Configurator.getSubConfig for the "cache." prefix reach the
      // administration config.
      cacheAdministrationConfig.setProperties(Configurator.getSubConfig(config, "cache.", false));
    }
    // Going through the setter initialises the communicator with this instance before any cache
    // manager exists, so each manager created later receives an already initialised communicator.
    setRemoteCacheCommunicator(new RemoteCacheCommunicatorImpl(cacheAdministrationConfig));
    // init the cache configuration loader with null do disable automatic loading (must be set configured)
    this.cacheConfigurationLoader = null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# createCacheManager(java.lang.String)
   */
  public synchronized ICacheManager createCacheManager(String name)
  {
    // Names are unique: a second create for the same name logs a warning and throws
    // IllegalStateException instead of replacing the registered manager.
    if (cacheManagerInstances.containsKey(name) == true)
    {
      log.warn("Could not create CacheManager '" + name + "', already exists.");
      throw new IllegalStateException("Could not create ICacheManager '" + name + "', already exists.");
    }

    CacheManagerImpl cacheManager = new CacheManagerImpl(name, remoteCacheCommunicator);
    // New managers start with the current verbose flag; later changes reach them through
    // setVerbose.
    cacheManager.setVerbose(verbose);

    // Cleanup starts lazily. Only when the registry is empty and no thread is flagged as running
    // is the default of 600000 ms (1000 * 60 * 10) applied, which also starts the thread. An
    // interval set to 0 or below before the first manager exists is therefore replaced by the
    // ten-minute default here.
    if (cacheManagerInstances.size() == 0)
    {
      if (runThread == false)
      {
        setCacheCleanupInterval(CACHE_CLEANUP_INTERVAL);
      }
    }

    try
    {
      cacheManagerInstances.put(name, cacheManager);
    }
    catch (RuntimeException e)
    {
      // ignore
    }

    return cacheManager;
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# getCacheCleanupInterval()
   */
  public int getCacheCleanupInterval()
  {
    return cacheCleanupInterval;
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# setCacheCleanupInterval(int)
   */
  public synchronized void setCacheCleanupInterval(int cacheCleanupInterval)
  {
    // The statistic object mirrors the interval, so monitoring shows the same value the cleanup
    // thread reads.
    this.cacheCleanupInterval = cacheCleanupInterval;
    cacheStatistic.setCacheCleanupInterval(cacheCleanupInterval);

    // A positive value starts a thread only when none is flagged as running. An already running
    // thread picks up the new value at its next sleep, because it rereads the volatile field on
    // every pass.
    if (cacheCleanupInterval > 0)
    {
      if (runThread == false)
      {
        runThread = true;
        startCleanupThread();
      }
    }
    else
    {
      // Zero or a negative value stops cleanup. The interrupt ends a pending sleep at once, and
      // runThread set to false makes the loop exit even if the interrupt arrives between its
      // checks.
      if (cleanupThread != null && cleanupThread.isAlive() == true)
      {
        try
        {
          cleanupThread.interrupt();
        }
        catch (Exception e)
        {
          // ignore
        }
        cleanupThread = null;
      }
      runThread = false; // immediately stop thread.
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# getCacheManagerInstanceNameList()
   */
  public synchronized Set<String> getCacheManagerInstanceNameList()
  {
    // Builds a new NaturalOrderSet from the current keys, so the returned set is not the map's own
    // key view.
    return new NaturalOrderSet<String>(cacheManagerInstances.keySet());
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# getCacheManagerInstanceNames()
   */
  public synchronized String getCacheManagerInstanceNames()
  {
    // Formats the same key set as one string through MBeanUtil, because the JMX interface exposes
    // a String rather than a Set.
    return MBeanUtil.getInstance().prepareAsString(cacheManagerInstances.keySet());
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# getCacheNameList(java.lang.String)
   */
  public Set<String> getCacheNameList(String cacheManagerInstanceName)
  {
    // getCacheManager throws IllegalArgumentException for an unknown or null name, so cacheManager
    // is never null here.
    ICacheManager cacheManager = getCacheManager(cacheManagerInstanceName);

    return new NaturalOrderSet<String>(cacheManager.getCacheNames());
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# getCacheNames(java.lang.String)
   */
  public String getCacheNames(String cacheManagerInstanceName)
  {
    ICacheManager cacheManager = getCacheManager(cacheManagerInstanceName);

    return MBeanUtil.getInstance().prepareAsString(cacheManager.getCacheNames());
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# getCacheStatistic(java.lang.String, java.lang.String)
   */
  public ICacheStatistic getCacheStatistic(String cacheManagerInstanceName, String name)
  {
    ICacheManager cacheManager = getCacheManager(cacheManagerInstanceName);
    // A null statistic is reported as IllegalArgumentException, and clearCache relies on this to
    // stop before it logs or clears anything.
    ICacheStatistic statistic = cacheManager.getCacheStatistic(name);
    if (statistic == null)
    {
      throw new IllegalArgumentException("Could not get ICacheStatistic of ICacheManager '" + name + "'!");
    }
    return statistic;
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# existCacheManager(java.lang.String)
   */
  public boolean existCacheManager(String cacheManagerInstanceName)
  {
    try
    {
      // getCacheManager throws instead of returning null, so the catch is what turns unknown or
      // null names into false; the null check is only a second guard.
      ICacheManager cacheManager = getCacheManager(cacheManagerInstanceName);
      if (cacheManager == null)
      {
        return false;
      }
      return true;
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# existCache(java.lang.String, java.lang.String)
   */
  public boolean existCache(String cacheManagerInstanceName, String name)
  {
    try
    {
      ICacheManager cacheManager = getCacheManager(cacheManagerInstanceName);
      if (cacheManager == null)
      {
        return false;
      }
      // An exception raised by the manager's own lookup also yields false.
      return cacheManager.existCache(name);
    }
    catch (Exception e)
    {
      return false;
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# clearCacheManager(java.lang.String)
   */
  public void clearCacheManager(String cacheManagerInstanceName)
  {
    // Defaults to propagating the clear to remote peers.
    clearCacheManager(cacheManagerInstanceName, true);
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# clearCacheManager(java.lang.String, boolean)
   */
  public void clearCacheManager(String cacheManagerInstanceName, boolean propagateRemote)
  {
    // An unknown name throws IllegalArgumentException from getCacheManager rather than being
    // ignored.
    CacheManagerImpl cacheManager = getCacheManager(cacheManagerInstanceName);
    if (cacheManager != null)
    {
      cacheManager.clear(propagateRemote);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# clearCache(java.lang.String, java.lang.String)
   */
  public void clearCache(String cacheManagerInstanceName, String name)
  {
    clearCache(cacheManagerInstanceName, name, true);
  }
  
  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# clearCache(java.lang.String, java.lang.String, boolean)
   */
  public void clearCache(String cacheManagerInstanceName, String name, boolean propagateRemote)
  {
    // Fetching the statistic first supplies the size for the log line and throws for an unknown
    // manager or cache before anything is cleared. The logged size is therefore the size before
    // clearing.
    ICacheStatistic stat = getCacheStatistic(cacheManagerInstanceName, name);
    if (verbose == true)
    {
      log.info("Clear cache '" + name + "' on cache manager '" + cacheManagerInstanceName + "', current size: " + stat.getCacheSize());
    }
    else
    {
      log.debug("Clear cache '" + name + "' on cache manager '" + cacheManagerInstanceName + "', current size: " + stat.getCacheSize());
    }

    CacheManagerImpl cacheManager = getCacheManager(cacheManagerInstanceName);
    if (cacheManager != null)
    {
      cacheManager.clear(name, propagateRemote);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# setActive(boolean, java.lang.String, java.lang.String, boolean)
   */
  public synchronized void setActive(boolean active, String cacheManagerInstanceName, String name, boolean propagateRemote)
  {
    // create log message
    String activity = "Activate";
    // The message is built even when it is only written at debug level.
    if (active == false)
    {
      activity = "Deactivate";
    }
    String cacheString;
    if (name != null)
    {
      cacheString = " cache '" + name + "'";
    }
    else
    {
      cacheString = " all cache(s)";
    }

    cacheString = cacheString + " on ";
    if (cacheManagerInstanceName != null)
    {
      cacheString = cacheString + "cache manager '" + cacheManagerInstanceName + "'.";
    }
    else
    {
      // Example: with three managers, a null manager name and a null cache name, the text becomes
      // "Deactivate all cache(s) on  all 3 cache manager(s).". With one manager it ends "on 1
      // cache manager.".
      if (cacheManagerInstances.size() <= 1)
      {
        cacheString = cacheString + "" + cacheManagerInstances.size() + " cache manager.";
      }
      else
      {
        cacheString = cacheString + " all " + cacheManagerInstances.size() + " cache manager(s).";
      }
    }

    // do log message
    if (verbose == true)
    {
      log.info(activity + cacheString);
    }
    else
    {
      log.debug(activity + cacheString);
    }

    // A named manager is addressed directly, and an unknown name throws. With a null manager name
    // every registered manager gets the call, and a failure on one is logged so the rest still
    // run. The cache name is passed through as is, null included.
    if (cacheManagerInstanceName != null)
    {
      CacheManagerImpl cacheManager = getCacheManager(cacheManagerInstanceName);
      cacheManager.setActive(active, name, propagateRemote);
    }
    else
    {
      // active/deactivate all cache instances.
      if (cacheManagerInstances != null)
      {
        for (CacheManagerImpl cacheManager : cacheManagerInstances.values())
        {
          try
          {
            cacheManager.setActive(active, name, propagateRemote);
          }
          catch (RuntimeException ex)
          {
            log.warn("Could not " + activity.toLowerCase() + " cache manager " + cacheManager.getCacheManagerName() + ": " + ex.getMessage(), ex);
          }
        }
      }
    }
  }

  /* *
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# reloadCacheConfiguration(java.lang.String, java.lang.String, boolean)
   */
  public void reloadCacheConfiguration(String cacheManagerInstanceName, String name, boolean propagateRemote)
  {
    // Without a loader nothing is reloaded locally, but the remote propagation below still runs.
    if (cacheConfigurationLoader != null)
    {
      log.info("Reload cache '" + name + "' on cache manager '" + cacheManagerInstanceName + "'...");
      try
      {
        CacheManagerImpl cacheManager = getCacheManager(cacheManagerInstanceName);
        ICacheConfig currentConfig = cacheManager.getConfig();
        ICacheConfigEntry currentCacheConfigEntry = currentConfig.getCacheConfigEntry(name);
        // A fresh entry is loaded for this cache alone; a null result, or one equal to the current
        // entry, leaves the manager untouched.
        ICacheConfigEntry newCacheConfigEntry = cacheConfigurationLoader.loadCacheConfiguraton(cacheManagerInstanceName, name);
        if (newCacheConfigEntry != null && currentCacheConfigEntry.equals(newCacheConfigEntry) == false)
        {
          // The manager is re-initialised with its complete configuration, in which only this
          // cache's entry was replaced.
          log.info("Reloaded configuration, do initialize the cache '" + name + "' on cache manager '" + cacheManagerInstanceName + "'...");
          // remove the current config
          currentConfig.removeCache(name);
          // add the new cache configuration.
          currentConfig.addCache(newCacheConfigEntry);
          // and init
          cacheManager.init(currentConfig);
        }
        else
        {
          log.info("Don't reload cache '" + name + "' on cache manager '" + cacheManagerInstanceName + "' because no change in the configuration.");
        }
      }
      catch (IOException e)
      {
        // Only IOException from the loader is caught here. A runtime failure, such as an unknown
        // manager name, leaves the method, and the remote propagation below is then skipped.
        log.warn("Could not load cache configuration: " + e.getMessage(), e);
      }
    }
    else
    {
      log.info("Ignore reload cache '" + name + "' on cache manager '" + cacheManagerInstanceName + "' because no ICacheConfigurationLoader is set.");
    }

    // Remote peers are asked to reload even when nothing changed locally or no loader is set.
    if (propagateRemote == true)
    {
      remoteCacheCommunicator.reloadCacheConfiguration(cacheManagerInstanceName, name);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# organise(java.lang.String)
   */
  public void organise(String cacheManagerInstanceName)
  {
    // Defaults to organising persistence as well and to propagating remotely.
    organise(cacheManagerInstanceName, true, true);
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# organise(java.lang.String, boolean, boolean)
   */
  public void organise(String cacheManagerInstanceName, boolean organisePersistence, boolean propagateRemote)
  {
    // This lookup runs before the try block, so an unknown name throws IllegalArgumentException to
    // the caller, while failures after this point are swallowed.
    CacheManagerImpl cacheManager = getCacheManager(cacheManagerInstanceName);
    log.debug("Organise " + cacheManagerInstanceName + "...");
    try
    {
      // A manager without caches is removed from the registry instead of organised; later lookups
      // by this name throw.
      if (cacheManager.getCacheNames() == null || cacheManager.getCacheNames().size() == 0)
      {
        log.debug("Remove cache manager " + cacheManagerInstanceName + ".");
        cacheManagerInstances.remove(cacheManagerInstanceName);
      }
      else
      {
        for (String name : cacheManager.getCacheNames())
        {
          try
          {
            log.debug("Organise " + cacheManagerInstanceName + " / " + name + "...");
            // Each cache is organised in its own try, so one failing cache does not stop the rest.
            cacheManager.organise(name, organisePersistence, propagateRemote);
          }
          catch (Exception ex)
          {
            // ignore (Cache instance no longer exists).
          }
        }
      }
    }
    catch (Exception ex)
    {
      // ignore (Cache instance no longer exists).
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# getCacheAdministrationStatistic()
   */
  public ICacheAdministrationStatistic getCacheAdministrationStatistic()
  {
    // Returns the same instance that the cleanup thread updates, so readers see its current
    // counters.
    return cacheStatistic;
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# getCacheConfig(java.lang.String)
   */
  public ICacheConfig getCacheConfig(String cacheManagerInstanceName)
  {
    // getCacheManager throws for unknown names, so callers such as isRemoteAccessibleCacheManager
    // handle that case in their catch rather than through a null result.
    CacheManagerImpl impl = this.getCacheManager(cacheManagerInstanceName);
    if(impl != null)
    {
      return impl.getConfig();
    }
    return null;
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# setVerbose(boolean)
   */
  public void setVerbose(boolean verbose)
  {
    // Managers are only updated when the flag actually changes; a manager created later takes the
    // flag from createCacheManager.
    if (verbose == this.verbose)
    {
      return; // nothing to do
    }
    this.verbose = verbose;

    if (cacheManagerInstances == null || cacheManagerInstances.values() == null)
    {
      return; // no caches
    }

    for (CacheManagerImpl c : cacheManagerInstances.values())
    {
      c.setVerbose(verbose);
    }
  }

  /**
   * Get a cache manager instance.
   * @param cacheManagerInstanceName cache manager instance name
   * @return the cache manager instance
   * @throws IllegalArgumentException if the cache manager instance is not found
   */
  protected synchronized CacheManagerImpl getCacheManager(String cacheManagerInstanceName)
  {
    // A null name fails the first condition and leads to the IllegalArgumentException below, not
    // to a map exception.
    if (cacheManagerInstanceName != null && cacheManagerInstances.containsKey(cacheManagerInstanceName) == true)
    {
      CacheManagerImpl cacheManager = cacheManagerInstances.get(cacheManagerInstanceName);
      // ConcurrentHashMap stores no null values, so null here means the entry was removed between
      // containsKey and get, for example by the cleanup thread, which does not take this lock.
      if (cacheManager == null)
      {
        throw new IllegalArgumentException("Could not get ICacheManager '" + cacheManagerInstanceName + "'!");
      }
      return cacheManager;
    }
    throw new IllegalArgumentException("Invalid ICacheManager name '" + cacheManagerInstanceName + "', does not exist!");
  }
  
  /**
   * This thread checks every interval the state of the cache and make cleanup.
   * 
   */
  protected void startCleanupThread()
  {
    // The thread body rereads runThread, cacheCleanupInterval and cacheManagerInstances on every
    // pass, which is why those fields are volatile.
    cleanupThread = new Thread(CacheAdministrationImpl.class.getName() + ": Cache cleanup thread")
    {
      public void run()
      {
        log.info("Start CacheAdministration cleanup thread (" + cacheCleanupInterval + ")...");
        // Each pass sleeps first and cleans afterwards, so with the default the first cleanup runs
        // ten minutes after the thread starts.
        while (runThread == true && Thread.currentThread().isInterrupted() == false)
        {
          // The run counter is raised before the sleep, so it also counts a final pass that ends
          // through an interrupt or a stop.
          cacheStatistic.addCleanupIntervalRun();
          log.debug("Start cache cleanup (" + cacheStatistic.getNumberOfCleanupIntervalRuns() + ")...");
          try
          {
            if (cacheCleanupInterval > 0)
            {
              Thread.sleep(cacheCleanupInterval);
            }
            else
            {
              // we stop here!
              log.info("Stop CacheAdministration cleanup thread...");
              // A non-positive interval read here ends the loop at its next check instead of
              // sleeping; Thread.sleep would reject a negative value.
              runThread = false;
            }
          }
          catch (InterruptedException e)
          {
            // we got an interupt!
            log.info("Interupt CacheAdministration cleanup thread...");
            runThread = false;
            // Restoring the interrupt status keeps the check below and the loop condition
            // consistent with the interrupt that ended the sleep.
            Thread.currentThread().interrupt();
          }

          if (runThread == true && Thread.currentThread().isInterrupted() == false)
          {
            if (cacheManagerInstances == null && cacheManagerInstances.size() > 0)
            {
              return; // nothing to do
            }

            // The count is taken before empty managers are removed, so the statistic reports the
            // number at the start of the pass. caches sums only managers that still had caches.
            long cacheManagerSize = cacheManagerInstances.size();
            long caches = 0;
            try
            {
              for (CacheManagerImpl cacheManager : cacheManagerInstances.values())
              {
                String cacheName = cacheManager.getCacheManagerName();
                log.debug("Cleanup " + cacheName + "...");
                try
                {
                  if (cacheManager.getCacheNames() == null || cacheManager.getCacheNames().size() == 0)
                  {
                    log.debug("Remove cache manager " + cacheName + ".");
                    // Removing while iterating over values() is allowed by ConcurrentHashMap's
                    // iterators.
                    cacheManagerInstances.remove(cacheName);
                  }
                  else
                  {
                    caches += cacheManager.getCacheNames().size();

                    for (String name : cacheManager.getCacheNames())
                    {
                      try
                      {
                        log.debug("Cleanup " + cacheName + " / " + name + "...");
                        // Passing false for persistence and for propagation makes each node
                        // organise only its own in-memory caches, while the public organise
                        // defaults both to true.
                        cacheManager.organise(name, false, false); // don't do persistence here
                      }
                      catch (Exception ex)
                      {
                        // ignore (Cache instance no longer exists).
                      }
                    }
                  }
                }
                catch (Exception ex)
                {
                  // ignore (Cache instance no longer exists).
                }
              }
            }
            catch (Exception ex)
            {
              // ignore (Cache instance no longer exists).
            }
            cacheStatistic.updateCacheManagerSize(cacheManagerSize, caches);
          }
          log.debug("Cleanup ended.");
        }
        // reset the run flag
        runThread = false;
        // Reached when the loop condition fails, whether through an interrupt or a cleared run
        // flag, so the stop count and the active flag reflect the end of the thread.
        cacheStatistic.addCleanupIntervalStops();
        cacheStatistic.setIsCacheCleanupThreadActive(false);
        log.info("CacheManagerFactory cleanup thread stopped successful.");
      }
    };
    // As a daemon, a running cleanup thread does not keep the JVM alive.
    cleanupThread.setDaemon(true);
    // This name replaces the one passed to the Thread constructor above.
    cleanupThread.setName(CacheAdministrationImpl.class.getName() + ": CacheManagerFactrory cleanup thread");
    cleanupThread.start();
    // The start count and the active flag are set by the caller's thread right after start, not
    // inside the new thread.
    cacheStatistic.addCleanupIntervalStarts();
    cacheStatistic.setIsCacheCleanupThreadActive(true);
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# getRemoteCacheCommunicator()
   */
  public IRemoteCacheCommunicator getRemoteCacheCommunicator()
  {
    return remoteCacheCommunicator;
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# setRemoteCacheCommunicator( torvatra.cache.IRemoteCacheCommunicator)
   */
  public void setRemoteCacheCommunicator(IRemoteCacheCommunicator remoteCacheCommunicator)
  {
    this.remoteCacheCommunicator = remoteCacheCommunicator;
    // The communicator gets a back reference to this administration on every set, so a replacement
    // is initialised the same way as the constructor's default. A null argument fails here with
    // NullPointerException.
    this.remoteCacheCommunicator.init(this);
  }

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.ICacheAdministration# setCacheConfigurationLoader(torvatra.cache.ICacheConfigurationLoader)
   */
  public void setCacheConfigurationLoader(ICacheConfigurationLoader cacheConfigurationLoader)
  {
    // Null is rejected, so once a loader is set it cannot be removed again.
    if(cacheConfigurationLoader == null)
    {
      throw new IllegalArgumentException("Invalid cache configuration loader!");
    }
    
    if(this.cacheConfigurationLoader == null)
    {
      log.debug("Set cache configuration loader: " + cacheConfigurationLoader.getClass().getName());
    }
    else
    {
      // Loaders are compared by class name only. A new instance of the same class is discarded and
      // the existing instance kept, even if it was configured differently.
      if(this.cacheConfigurationLoader.getClass().getName().equals(cacheConfigurationLoader.getClass().getName()))
      {
        log.debug("Keep cache configuration loader: " + cacheConfigurationLoader.getClass().getName() + " - nothing changed!");
        return;
      }
      log.warn("Reset cache configuration loader!!!\n    Current loader: " + this.cacheConfigurationLoader.getClass().getName() + "\n    New loader    : " + cacheConfigurationLoader.getClass().getName());
    }
    this.cacheConfigurationLoader = cacheConfigurationLoader;
  }

  public boolean isRemoteCommunicatorActive()
  {
    // Reports the communicator's own state; no flag is kept in this class.
    return remoteCacheCommunicator.isActive();
  }

  public void setIsRemoteCommunicatorActive(boolean isRemoteCommunicatorActive)
  {
    remoteCacheCommunicator.setIsActive(isRemoteCommunicatorActive);
  }
  
  public boolean isRemoteAccessibleCacheManager(String cacheManagerInstanceName)
  {
    // Blank or null names are refused before any lookup. Unknown names reach the catch through
    // getCacheManager's IllegalArgumentException and also yield false, with a warning logged.
    if(cacheManagerInstanceName == null || cacheManagerInstanceName.trim().isEmpty() == true)
    {
      return false;
    }
    
    try
    {
      ICacheConfig config = getCacheConfig(cacheManagerInstanceName);
      if(config == null)
      {
        // configuration not found
        return false;
      }
      return config.isRemoteAccessible();
    }
    catch(Exception e)
    {
      // in this case we assume that remote access not allowed, because we cant read the config.
      log.warn("Could not read configuration of cache manager '" + cacheManagerInstanceName + "': " + e.getMessage(), e);
      return false;
    }
  }

  public boolean isRemoteAccessibleCache(String cacheManagerInstanceName, String cacheName)
  {
    if(cacheName == null || cacheName.trim().isEmpty() == true)
    {
      return false;
    }
    
    // The manager-level flag is checked first, so a cache marked remote accessible is still
    // refused when its manager is not.
    if(isRemoteAccessibleCacheManager(cacheManagerInstanceName) == false)
    {
      // this is also a global filter
      return false;
    }
    
    try
    {
      ICacheConfig config = getCacheConfig(cacheManagerInstanceName);
      // The manager check above has already read this configuration and found it non-null, so
      // config is normally set here.
      ICacheConfigEntry cacheConfigEntry = config.getCacheConfigEntry(cacheName);
      if(cacheConfigEntry == null)
      {
        // configuration not found
        return false;
      }
      return cacheConfigEntry.isRemoteAccessible();
    }
    catch(Exception e)
    {
      // in this case we assume that remote access not allowed, because we cant read the config.
      log.warn("Could not read configuration of cache manager '" + cacheManagerInstanceName + "'/'" + cacheName + "': " + e.getMessage(), e);
      return false;
    }
  }

}
