package torvatra.cache.impl;

/**
 * Management interface for JMX, the subset of administration operations exposed as an MBean. The
 * methods that take a propagateRemote flag let a management client choose whether the change is
 * also sent to remote nodes; the single-argument convenience variants are not exposed here, so a
 * client must always decide explicitly. The two remote-access queries report configuration only
 * and never change it.
 */
public interface CacheAdministrationImplMBean
{
  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# getCacheCleanupInterval()
   */
  public int getCacheCleanupInterval();

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# setCacheCleanupInterval(int)
   */
  public void setCacheCleanupInterval(int cacheCleanupInterval);

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# getCacheManagerInstanceNames()
   */
  public String getCacheManagerInstanceNames();

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# getCacheNames(java.lang.String)
   */
  public String getCacheNames(String cacheManagerInstanceName);

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# existCacheManager(java.lang.String)
   */
  public boolean existCacheManager(String cacheManagerInstanceName);

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# existCache(java.lang.String, java.lang.String)
   */
  public boolean existCache(String cacheManagerInstanceName, String name);

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# clearCacheManager(java.lang.String, boolean)
   */
  public void clearCacheManager(String cacheManagerInstanceName, boolean propagateRemote);

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# clearCache(java.lang.String, java.lang.String, boolean)
   */
  public void clearCache(String cacheManagerInstanceName, String name, boolean propagateRemote);

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# reloadCacheConfiguration(java.lang.String, java.lang.String, boolean)
   */
  public void reloadCacheConfiguration(String cacheManagerInstanceName, String name, boolean propagateRemote);
  
  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# setActive(boolean, java.lang.String, java.lang.String, boolean)
   */
  public void setActive(boolean active, String cacheManagerInstanceName, String name, boolean propagateRemote);

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# organise(java.lang.String, boolean, boolean)
   */
  public void organise(String cacheManagerInstanceName, boolean organisePersistence, boolean propagateRemote);

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# isRemoteAccessibleCacheManager(java.lang.String)
   */
  public boolean isRemoteAccessibleCacheManager(String cacheManagerInstanceName);

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# isRemoteAccessibleCache(java.lang.String, java.lang.String)
   */
  public boolean isRemoteAccessibleCache(String cacheManagerInstanceName, String cacheName);
  
  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# isRemoteCommunicatorActive()
   */
  public boolean isRemoteCommunicatorActive();

  /*
   * (non-Javadoc)
   * 
   * @see torvatra.cache.impl.CacheAdministrationImpl# setIsRemoteCommunicatorActive(boolean)
   */
  public void setIsRemoteCommunicatorActive(boolean isRemoteCommunicatorActive);

}
