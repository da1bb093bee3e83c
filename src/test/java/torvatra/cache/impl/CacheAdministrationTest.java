/*
 * Drives the cache manager "job3" through the administration object and through its platform
 * MBean, and checks that both routes act on the same caches and statistics. Entries are written
 * and read first, so hit rate and size are known before the JMX calls clear, deactivate and
 * organise. A properties loader then changes the maximum size, and the cleanup thread is stopped,
 * waited for and restarted at a short interval, so its run count can be compared against a stable
 * baseline.
 */
package torvatra.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.management.ManagementFactory;
import java.util.Arrays;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Test;

import torvatra.cache.CacheConfigEntry;
import torvatra.cache.CacheManagerFactory;
import torvatra.cache.ICacheAdministration;
import torvatra.cache.ICacheConfig;
import torvatra.cache.ICacheManager;
import torvatra.cache.ICacheStatistic;

/**
 * Tests the cache administration, directly and through JMX.
 */
public class CacheAdministrationTest
{
  /**
   * Job 3: list managers and caches, hit rate and sizes, clear, deactivate/activate, organise and
   * reload through the administration and its MBean; the cleanup thread runs at its interval.
   * 
   * @throws Exception in case of an error
   */
  @Test
  public void testAdministration() throws Exception
  {
    ICacheAdministration administration = CacheManagerFactory.getInstance().getCacheAdministration();
    ICacheManager manager = administration.createCacheManager("job3");
    ICacheConfig config = manager.getConfig();
    // The test treats the sixth argument as a timeout in milliseconds: "short" expires after 50
    // ms, while "long" has no timeout and a maximum size of 10.
    config.addCache(new CacheConfigEntry("short", null, null, 0, 0, 50, null, false));
    config.addCache(new CacheConfigEntry("long", null, null, 10, 0, 0, null, false));
    manager.init(config);
    manager.update("long", "a", "A", null);
    manager.update("long", "b", "B", null);
    manager.get("long", "a");
    // One hit ("a") and one miss ("x") give the hit rate 1 / 2 = 0.5 checked below.
    manager.get("long", "x");

    assertTrue(administration.getCacheManagerInstanceNameList().contains("job3"));
    assertTrue(administration.getCacheNameList("job3").containsAll(Arrays.asList("long", "short")));
    ICacheStatistic statistic = administration.getCacheStatistic("job3", "long");
    assertEquals(0.5d, statistic.getCacheHitRate(), 0.001d);
    assertEquals(2, statistic.getCacheSize().getCurrentSize());

    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    ObjectName name = new ObjectName("torvatra.cache.impl:type=CacheAdministrationImpl");
    // Parameter types of (String, String, boolean); the setActive and organise calls reuse its
    // parts to build their own signatures.
    String[] signature = { String.class.getName(), String.class.getName(), boolean.class.getName() };
    assertTrue(((String) server.getAttribute(name, "CacheManagerInstanceNames")).contains("job3"));
    assertTrue(((String) server.invoke(name, "getCacheNames", new Object[] { "job3" }, new String[] { String.class.getName() })).contains("short"));
    server.invoke(name, "clearCache", new Object[] { "job3", "long", false }, signature);
    assertNull(manager.get("long", "a"));
    // The statistic fetched before the JMX clear now reports 0, so it follows the cache's live
    // state rather than a snapshot.
    assertEquals(0, statistic.getCacheSize().getCurrentSize());

    // The leading boolean matches setActive's first parameter; while the cache is inactive, the
    // update below is not kept, so the get returns null.
    server.invoke(name, "setActive", new Object[] { false, "job3", "long", false }, new String[] { boolean.class.getName(), signature[0],
        signature[1], signature[2] });
    manager.update("long", "c", "C", null);
    assertNull(manager.get("long", "c"));
    administration.setActive(true, "job3", "long", false);
    manager.update("long", "c", "C", null);
    assertEquals("C", manager.get("long", "c"));

    manager.update("short", "s", "S", null);
    // Waiting 100 ms exceeds the 50 ms timeout of "short", so organise drops "s" and counts it as
    // one timed-out element.
    Thread.sleep(100);
    server.invoke(name, "organise", new Object[] { "job3", true, false }, new String[] { signature[0], signature[2], signature[2] });
    assertEquals(0, administration.getCacheStatistic("job3", "short").getCacheSize().getCurrentSize());
    assertEquals(1, administration.getCacheStatistic("job3", "short").getNumberOfTimeoutedElements());

    Properties properties = new Properties();
    properties.setProperty("cache.job3.long.maxSize", "20");
    administration.setCacheConfigurationLoader(new PropertiesCacheConfigurationLoader(properties));
    administration.reloadCacheConfiguration("job3", "long", false);
    assertEquals(20, administration.getCacheConfig("job3").getCacheConfigEntry("long").getMaxSize());
    assertEquals(20, administration.getCacheStatistic("job3", "long").getCacheSizeConfiguration().getMaxCacheSizeConfiguration());

    // restart the cleanup thread (started with 10 minutes by the first manager) with 50 ms
    administration.setCacheCleanupInterval(0);
    // An interval of 0 stops the cleanup thread; waiting until it is inactive makes the run count
    // read next a stable baseline.
    while (administration.getCacheAdministrationStatistic().isCacheCleanupThreadActive())
    {
      Thread.sleep(10);
    }
    long runs = administration.getCacheAdministrationStatistic().getNumberOfCleanupIntervalRuns();
    manager.update("short", "t", "T", null);
    server.setAttribute(name, new javax.management.Attribute("CacheCleanupInterval", 50));
    // At a 50 ms interval, 400 ms leaves room for about 8 runs; the check asks for only 3 to allow
    // for scheduling delay. The timeout of "t" also passes, raising the timed-out count from 1 to
    // 2.
    Thread.sleep(400);
    administration.setCacheCleanupInterval(0);
    assertTrue(administration.getCacheAdministrationStatistic().getNumberOfCleanupIntervalRuns() >= runs + 3);
    assertEquals(2, administration.getCacheStatistic("job3", "short").getNumberOfTimeoutedElements());
    assertTrue(administration.getCacheAdministrationStatistic().getCacheManagerCacheCounter().getCurrentSize() >= 2);
  }
}
