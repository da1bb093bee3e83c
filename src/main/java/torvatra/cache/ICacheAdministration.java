package torvatra.cache;

import java.util.Set;

/**
 * The administration of all cache managers: creates them, reports on them and applies commands
 * (clear, activate, organise, reload) to them, optionally also on the remote peers.
 */
public interface ICacheAdministration
{
  /**
   * Creates a new cache manager.
   * 
   * @param name the unique name
   * @return the cache manager
   * @throws IllegalStateException if a cache manager with this name exists
   */
  ICacheManager createCacheManager(String name);

  /**
   * Returns the cleanup interval in milliseconds.
   * 
   * @return the interval, 0 or less if no cleanup runs
   */
  int getCacheCleanupInterval();

  /**
   * Sets the cleanup interval; 0 or less stops the cleanup thread.
   * 
   * @param cacheCleanupInterval the interval in milliseconds
   */
  void setCacheCleanupInterval(int cacheCleanupInterval);

  /**
   * Returns the names of the cache managers.
   * 
   * @return the names
   */
  Set<String> getCacheManagerInstanceNameList();

  /**
   * Returns the names of the cache managers as text.
   * 
   * @return the names
   */
  String getCacheManagerInstanceNames();

  /**
   * Returns the names of the caches of a cache manager.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @return the cache names
   */
  Set<String> getCacheNameList(String cacheManagerInstanceName);

  /**
   * Returns the names of the caches of a cache manager as text.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @return the cache names
   */
  String getCacheNames(String cacheManagerInstanceName);

  /**
   * Returns the statistic of a cache.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @param name the cache name
   * @return the statistic
   */
  ICacheStatistic getCacheStatistic(String cacheManagerInstanceName, String name);

  /**
   * Returns true if the cache manager exists.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @return true if it exists
   */
  boolean existCacheManager(String cacheManagerInstanceName);

  /**
   * Returns true if the cache exists.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @param name the cache name
   * @return true if it exists
   */
  boolean existCache(String cacheManagerInstanceName, String name);

  /**
   * Clears all caches of a cache manager, also on the remote peers.
   * 
   * @param cacheManagerInstanceName the cache manager name
   */
  void clearCacheManager(String cacheManagerInstanceName);

  /**
   * Clears all caches of a cache manager.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @param propagateRemote true to send the command to the remote peers
   */
  void clearCacheManager(String cacheManagerInstanceName, boolean propagateRemote);

  /**
   * Clears a cache, also on the remote peers.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @param name the cache name
   */
  void clearCache(String cacheManagerInstanceName, String name);

  /**
   * Clears a cache.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @param name the cache name
   * @param propagateRemote true to send the command to the remote peers
   */
  void clearCache(String cacheManagerInstanceName, String name, boolean propagateRemote);

  /**
   * Activates or deactivates caches.
   * 
   * @param active true to activate
   * @param cacheManagerInstanceName the cache manager name, null for all
   * @param name the cache name, null for all
   * @param propagateRemote true to send the command to the remote peers
   */
  void setActive(boolean active, String cacheManagerInstanceName, String name, boolean propagateRemote);

  /**
   * Reloads the configuration of a cache through the configuration loader.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @param name the cache name
   * @param propagateRemote true to send the command to the remote peers
   */
  void reloadCacheConfiguration(String cacheManagerInstanceName, String name, boolean propagateRemote);

  /**
   * Organises all caches of a cache manager and their persistence, also on the remote peers.
   * 
   * @param cacheManagerInstanceName the cache manager name
   */
  void organise(String cacheManagerInstanceName);

  /**
   * Organises all caches of a cache manager.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @param organisePersistence true to organise the persistence too
   * @param propagateRemote true to send the command to the remote peers
   */
  void organise(String cacheManagerInstanceName, boolean organisePersistence, boolean propagateRemote);

  /**
   * Returns the statistic of the administration.
   * 
   * @return the statistic
   */
  ICacheAdministrationStatistic getCacheAdministrationStatistic();

  /**
   * Returns the configuration of a cache manager.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @return the configuration
   */
  ICacheConfig getCacheConfig(String cacheManagerInstanceName);

  /**
   * Sets the verbose flag of all cache managers.
   * 
   * @param verbose true for more log messages
   */
  void setVerbose(boolean verbose);

  /**
   * Returns the remote communicator.
   * 
   * @return the remote communicator
   */
  IRemoteCacheCommunicator getRemoteCacheCommunicator();

  /**
   * Sets the remote communicator and binds it to this administration.
   * 
   * @param remoteCacheCommunicator the remote communicator
   */
  void setRemoteCacheCommunicator(IRemoteCacheCommunicator remoteCacheCommunicator);

  /**
   * Sets the loader used to reload cache configurations.
   * 
   * @param cacheConfigurationLoader the loader
   */
  void setCacheConfigurationLoader(ICacheConfigurationLoader cacheConfigurationLoader);

  /**
   * Returns true if the remote communicator is active.
   * 
   * @return true if active
   */
  boolean isRemoteCommunicatorActive();

  /**
   * Activates or deactivates the remote communicator.
   * 
   * @param isRemoteCommunicatorActive true to activate
   */
  void setIsRemoteCommunicatorActive(boolean isRemoteCommunicatorActive);

  /**
   * Returns true if remote commands may reach the cache manager.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @return true if remote accessible
   */
  boolean isRemoteAccessibleCacheManager(String cacheManagerInstanceName);

  /**
   * Returns true if remote commands may reach the cache.
   * 
   * @param cacheManagerInstanceName the cache manager name
   * @param cacheName the cache name
   * @return true if remote accessible
   */
  boolean isRemoteAccessibleCache(String cacheManagerInstanceName, String cacheName);
}
