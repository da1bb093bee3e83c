package torvatra.cache.impl.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.Test;

import torvatra.cache.CacheConfigEntry;
import torvatra.cache.ICacheAdministration;
import torvatra.cache.ICacheManager;
import torvatra.cache.impl.CacheAdministrationImpl;
import torvatra.cache.impl.CacheConfigImpl;
import torvatra.resource.Configurator;

/**
 * Tests the propagation of cache commands between two administrations on the loopback address.
 */
public class RemoteCacheCommunicatorTest
{
  /**
   * Job 4: with remote access enabled in the cache.* settings, a clear of a cache manager in one
   * administration clears the remote accessible caches of the other one.
   * 
   * @throws Exception in case of an error
   */
  @Test
  public void testClearReachesPeer() throws Exception
  {
    int portA = freePort();
    int portB = freePort();
    // These are global settings that other tests share; the finally block removes them again.
    Properties config = Configurator.getInstance().getConfig();
    CacheAdministrationImpl a = null;
    CacheAdministrationImpl b = null;
    try
    {
      config.setProperty("cache.remote.active", "true");
      config.setProperty("cache.remote.port", "" + portA);
      config.setProperty("cache.remote.peers", "127.0.0.1:" + portB);
      // The administration reads the settings when it is built, so port and peers may only be
      // switched after "a" exists.
      a = new CacheAdministrationImpl();
      config.setProperty("cache.remote.port", "" + portB);
      config.setProperty("cache.remote.peers", "127.0.0.1:" + portA);
      b = new CacheAdministrationImpl();

      ICacheManager managerA = createManager(a);
      ICacheManager managerB = createManager(b);
      managerA.update("shared", "k", "A", null);
      managerB.update("shared", "k", "B", null);
      managerB.update("local", "k", "L", null);

      a.clearCacheManager("job4");
      assertNull(managerA.get("shared", "k"));
      // The clear reaches the peer asynchronously over UDP, so poll for up to 100 × 20 ms = 2 s.
      for (int i = 0; i < 100 && managerB.get("shared", "k") != null; i++)
      {
        Thread.sleep(20);
      }
      assertNull(managerB.get("shared", "k"));
      // "local" was added with the last flag false, and the test shows it keeps its value.
      assertEquals("L", managerB.get("local", "k"));
    }
    finally
    {
      config.remove("cache.remote.active");
      config.remove("cache.remote.port");
      config.remove("cache.remote.peers");
      for (CacheAdministrationImpl administration : new CacheAdministrationImpl[] { a, b })
      {
        if (administration != null)
        {
          // Stop the communicator and the cleanup thread so that no socket or thread outlives the
          // test.
          administration.setIsRemoteCommunicatorActive(false);
          administration.setCacheCleanupInterval(0);
        }
      }
    }
  }

  /**
   * Creates the manager "job4" with the remote accessible cache "shared" and the cache "local".
   * 
   * @param administration the administration
   * @return the manager
   */
  private ICacheManager createManager(ICacheAdministration administration)
  {
    ICacheManager manager = administration.createCacheManager("job4");
    CacheConfigImpl config = (CacheConfigImpl) manager.getConfig();
    config.setIsRemoteAccessible(true);
    config.addCache(new CacheConfigEntry("shared", null, null, 0, 0, 0, null, true));
    config.addCache(new CacheConfigEntry("local", null, null, 0, 0, 0, null, false));
    manager.init(config);
    return manager;
  }

  /**
   * Returns a free UDP port of the loopback address.
   * 
   * @return the port
   * @throws Exception in case of an error
   */
  private static int freePort() throws Exception
  {
    // The port is released when the socket closes, so another process could take it before the
    // administration binds it.
    try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
    {
      return socket.getLocalPort();
    }
  }
}
