package torvatra.cache;

import javax.management.JMException;

import torvatra.cache.impl.CacheAdministrationImpl;
import torvatra.logger.Logger;
import torvatra.mbean.MBeanRegistry;

/**
 * The entry to the caches: holds the one cache administration of the program and registers it as
 * JMX MBean.
 */
public final class CacheManagerFactory
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(CacheManagerFactory.class);

  /** The instance. */
  private static CacheManagerFactory instance = null;

  /** The cache administration. */
  private final CacheAdministrationImpl cacheAdministration;

  /**
   * Constructor: creates the administration and registers it as MBean.
   */
  private CacheManagerFactory()
  {
    cacheAdministration = new CacheAdministrationImpl();
    try
    {
      // A failed MBean registration is only logged. The factory and its administration are still
      // created and returned, just without JMX access.
      MBeanRegistry.getInstance().register(cacheAdministration);
    }
    catch (JMException e)
    {
      LOG.warn("Could not register the cache administration MBean: " + e.getMessage(), e);
    }
  }

  /**
   * Gets the instance.
   * 
   * @return the instance
   */
  public static synchronized CacheManagerFactory getInstance()
  {
    // getInstance is synchronized, so concurrent first calls build and register only one
    // administration.
    if (instance == null)
    {
      instance = new CacheManagerFactory();
    }
    return instance;
  }

  /**
   * Returns the cache administration.
   * 
   * @return the cache administration
   */
  public ICacheAdministration getCacheAdministration()
  {
    return cacheAdministration;
  }
}
