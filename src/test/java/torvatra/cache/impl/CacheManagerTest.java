package torvatra.cache.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.cache.CacheConfigEntry;
import torvatra.cache.CacheManagerFactory;
import torvatra.cache.ICacheConfig;
import torvatra.cache.ICacheManager;
import torvatra.cache.ICacheType;
import torvatra.cache.strategy.CacheStrategyFactory.MapCacheType;

/**
 * Tests the named caches of a cache manager.
 */
public class CacheManagerTest
{
  /** The folder of the persistence. */
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Job 1: two caches of the default manager (the one the generated DAO code uses): put/get, timeout,
   * LRU eviction, remove and clear.
   * 
   * @throws Exception in case of an error
   */
  @Test
  public void testUseCaches() throws Exception
  {
    CacheManagerImpl manager = CacheManagerImpl.getInstance();
    // Both calls return the same instance, and it is registered under the default name.
    assertTrue(manager == CacheManagerImpl.getInstance());
    assertTrue(CacheManagerFactory.getInstance().getCacheAdministration().existCacheManager(CacheManagerImpl.DEFAULT_CACHE_MANAGER_NAME));
    ICacheConfig config = manager.getConfig();
    config.addCache(new CacheConfigEntry("timed", null, null, 0, 0, 200, null, false));
    config.addCache(new CacheConfigEntry("lru", null, MapCacheType.LRU, 2, 0, 0, null, false));
    manager.init(config);

    manager.update("timed", "a", "A", null);
    manager.update("lru", 1, "one", null);
    manager.update("lru", 2, "two", null);
    String value = manager.get("timed", "a");
    assertEquals("A", value);
    // Reading key 1 makes it the most recently used entry, so adding 3 evicts 2 instead.
    assertEquals("one", manager.get("lru", 1));
    manager.update("lru", 3, "three", null);
    assertNull(manager.get("lru", 2));
    assertEquals("three", manager.get("lru", 3));
    assertEquals(2, manager.getCacheStatistic("lru").getCacheSize().getCurrentSize());

    // 300 ms is longer than the 200 ms timeout of "timed".
    Thread.sleep(300);
    assertNull(manager.get("timed", "a"));
    assertEquals(1, manager.getCacheStatistic("timed").getNumberOfTimeoutedElements());

    manager.remove("lru", 1);
    assertNull(manager.get("lru", 1));
    assertEquals("three", manager.get("lru", 3));
    manager.clear("lru");
    assertNull(manager.get("lru", 3));
    assertEquals(0, manager.getCacheStatistic("lru").getCacheSize().getCurrentSize());
  }

  /**
   * Job 2: entries of a cache with memory DAO (journal file) and of a cache with file DAO (XML files)
   * are read by a new manager on the same paths, also while the first one still runs; a clear empties
   * the persistence too.
   * 
   * @throws Exception in case of an error
   */
  @Test
  public void testPersistence() throws Exception
  {
    String journal = new File(folder.getRoot(), "journal").getPath();
    String repository = new File(folder.getRoot(), "repository").getPath();

    ICacheManager first = createPersistentManager("first", journal, repository);
    first.update("memory", "k1", "v1", null);
    first.update("memory", "k2", "v2", null);
    // The remove has to reach the journal too; otherwise the second manager would read k2 back.
    first.remove("memory", "k2");
    // A Long is used to check that the value type survives the XML file round trip.
    first.update("file", "k3", Long.valueOf(3), null);

    // The second manager opens the same paths while the first one is still running.
    ICacheManager second = createPersistentManager("second", journal, repository);
    assertEquals("v1", second.get("memory", "k1"));
    assertNull(second.get("memory", "k2"));
    assertEquals(Long.valueOf(3), second.get("file", "k3"));
    // Re-initialising with an empty config leaves "first" without caches.
    first.init(new CacheConfigImpl());
    second.clear("memory");
    // These clears have to empty the journal and the repository themselves, as the third manager
    // checks.
    second.clear("file");
    second.init(new CacheConfigImpl());

    ICacheManager third = createPersistentManager("third", journal, repository);
    assertNull(third.get("memory", "k1"));
    assertNull(third.get("file", "k3"));
    third.init(new CacheConfigImpl());
  }

  /**
   * Creates a manager with a memory DAO cache and a file DAO cache.
   * 
   * @param name the manager name
   * @param journal the journal path
   * @param repository the repository path
   * @return the manager
   */
  private ICacheManager createPersistentManager(String name, String journal, String repository)
  {
    ICacheManager manager = new CacheManagerImpl(name, null);
    ICacheConfig config = manager.getConfig();
    config.addCache(new CacheConfigEntry("memory", ICacheType.CacheType.MEMORY_PERSISTENCE, null, 10, 0, 0, journal, false));
    config.addCache(new CacheConfigEntry("file", ICacheType.CacheType.FILE_PERSISTENCE, null, 10, 1, 0, repository, false));
    manager.init(config);
    return manager;
  }
}
