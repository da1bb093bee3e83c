package torvatra.cache.impl.remote;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import torvatra.cache.ICacheAdministration;
import torvatra.cache.IRemoteCacheCommunicator;
import torvatra.cache.impl.CacheAdministrationConfig;
import torvatra.logger.Logger;

/**
 * Sends the cache commands as UDP datagrams to the peers named by the setting
 * <code>cache.remote.peers</code> and receives the commands of the peers on the loopback address,
 * port <code>cache.remote.port</code>. A received command is applied to the cache administration
 * without being sent on, and only to caches configured as remote accessible.<br>
 * The communicator is inactive unless <code>cache.remote.active</code> is true or it is activated.
 */
public class RemoteCacheCommunicatorImpl implements IRemoteCacheCommunicator
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(RemoteCacheCommunicatorImpl.class);

  /** The first line of each message. */
  private static final String MAGIC = "TORVATRA-CACHE";

  /** The field separator of a message. */
  private static final String SEPARATOR = "\n";

  /** The text of a null value. */
  private static final String NULL = "-";

  /** The prefix of a non-null value. */
  private static final String VALUE = "=";

  /** The maximum message size. */
  private static final int MAX_MESSAGE_SIZE = 8192;

  /** The commands. */
  enum Command
  {
    /** Clear all caches of a cache manager. */
    CLEAR_MANAGER,
    /** Clear a cache. */
    CLEAR_CACHE,
    /** Organise a cache. */
    ORGANISE,
    /** Reload the configuration of a cache. */
    RELOAD,
    /** Activate caches. */
    ACTIVATE,
    /** Deactivate caches. */
    DEACTIVATE;
  }

  /** The settings. */
  private final CacheAdministrationConfig config;

  /** The administration the received commands are applied to. */
  private volatile ICacheAdministration cacheAdministration;

  /** The active flag. */
  private volatile boolean active;

  /** The socket of the receiver, also used to send; null while inactive. */
  private volatile DatagramSocket socket;

  /**
   * Constructor.
   * 
   * @param config the settings
   */
  public RemoteCacheCommunicatorImpl(CacheAdministrationConfig config)
  {
    this.config = config;
    this.active = false;
  }

  /**
   * @see torvatra.cache.IRemoteCacheCommunicator#init(torvatra.cache.ICacheAdministration)
   */
  public void init(ICacheAdministration cacheAdministration)
  {
    this.cacheAdministration = cacheAdministration;
    if (config.isRemoteActive())
    {
      setIsActive(true);
    }
  }

  /**
   * @see torvatra.cache.IRemoteCacheCommunicator#isActive()
   */
  public boolean isActive()
  {
    return active;
  }

  /**
   * @see torvatra.cache.IRemoteCacheCommunicator#setIsActive(boolean)
   */
  public synchronized void setIsActive(boolean isActive)
  {
    if (isActive == active)
    {
      return;
    }
    if (isActive)
    {
      try
      {
        // The same socket also sends, so commands go out from this port. If the bind fails,
        // nothing below runs and the communicator stays inactive, so a later call can try again.
        socket = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), config.getRemotePort()));
      }
      catch (SocketException e)
      {
        LOG.warn("Could not activate the remote cache communication on port " + config.getRemotePort() + ": " + e.getMessage(), e);
        return;
      }
      // This is set only after the bind has worked, so send() never sees active with no socket to
      // use.
      active = true;
      // The receiver is given this socket rather than the field, so it keeps watching it after the
      // field is cleared and ends only when this socket is closed.
      startReceiver(socket);
      LOG.info("Remote cache communication active on " + socket.getLocalSocketAddress() + ", peers: " + config.getRemotePeers());
    }
    else
    {
      // This is cleared before closing, so a concurrent send() returns early instead of using a
      // closed socket.
      active = false;
      // Closing makes the blocked receive() throw, which ends the receiver thread.
      socket.close();
      socket = null;
      LOG.info("Remote cache communication stopped.");
    }
  }

  /**
   * @see torvatra.cache.impl.IRemoteCacheCommunicatorCommandInterface#clearCacheManager(java.lang.String)
   */
  public void clearCacheManager(String cacheManagerName)
  {
    send(Command.CLEAR_MANAGER, cacheManagerName, null);
  }

  /**
   * @see torvatra.cache.impl.IRemoteCacheCommunicatorCommandInterface#clearCache(java.lang.String, java.lang.String)
   */
  public void clearCache(String cacheManagerName, String cacheName)
  {
    send(Command.CLEAR_CACHE, cacheManagerName, cacheName);
  }

  /**
   * @see torvatra.cache.impl.IRemoteCacheCommunicatorCommandInterface#organizeCache(java.lang.String)
   */
  public void organizeCache(String cacheName)
  {
    // With a null manager name, every manager holding a cache of this name organises.
    send(Command.ORGANISE, null, cacheName);
  }

  /**
   * @see torvatra.cache.impl.IRemoteCacheCommunicatorCommandInterface#reloadCacheConfiguration(java.lang.String, java.lang.String)
   */
  public void reloadCacheConfiguration(String cacheManagerName, String cacheName)
  {
    send(Command.RELOAD, cacheManagerName, cacheName);
  }

  /**
   * @see torvatra.cache.impl.IRemoteCacheCommunicatorCommandInterface#setActive(boolean, java.lang.String, java.lang.String)
   */
  public void setActive(boolean active, String cacheManagerName, String cacheName)
  {
    send(active ? Command.ACTIVATE : Command.DEACTIVATE, cacheManagerName, cacheName);
  }

  /**
   * Sends a command to all peers; does nothing while inactive.
   * 
   * @param command the command
   * @param cacheManagerName the cache manager name or null
   * @param cacheName the cache name or null
   */
  protected void send(Command command, String cacheManagerName, String cacheName)
  {
    // The volatile field is read once, because setIsActive(false) can set it to null between the
    // check and the use.
    DatagramSocket s = socket;
    if (!active || s == null)
    {
      return;
    }
    // A message has four lines: magic, command name, manager, cache. For example, clearCache("m",
    // null) gives "TORVATRA-CACHE\nCLEAR_CACHE\n=m\n-". A name holding a newline adds fields, and
    // the receiver then ignores the message.
    byte[] data = (MAGIC + SEPARATOR + command + SEPARATOR + encode(cacheManagerName) + SEPARATOR + encode(cacheName)).getBytes(StandardCharsets.UTF_8);
    for (InetSocketAddress peer : config.getRemotePeers())
    {
      try
      {
        // A failing peer is logged, and the remaining peers are still sent to.
        s.send(new DatagramPacket(data, data.length, peer));
        LOG.debug("Sent " + command + " " + cacheManagerName + "/" + cacheName + " to " + peer);
      }
      catch (IOException e)
      {
        LOG.warn("Could not send " + command + " to " + peer + ": " + e.getMessage(), e);
      }
    }
  }

  /**
   * Starts the thread receiving the commands of the peers until the socket is closed.
   * 
   * @param receiveSocket the socket
   */
  private void startReceiver(final DatagramSocket receiveSocket)
  {
    Thread thread = new Thread(RemoteCacheCommunicatorImpl.class.getName() + ": receiver " + receiveSocket.getLocalSocketAddress())
    {
      /**
       * {@inheritDoc}
       */
      @Override
      public void run()
      {
        // Bytes of a datagram beyond MAX_MESSAGE_SIZE are discarded by receive().
        byte[] buffer = new byte[MAX_MESSAGE_SIZE];
        while (!receiveSocket.isClosed())
        {
          // A fresh packet is made each time because receive() shrinks the packet's length to the
          // last datagram received.
          DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
          try
          {
            receiveSocket.receive(packet);
          }
          catch (IOException e)
          {
            // the socket was closed
            break;
          }
          try
          {
            // The packet's offset and length are used, so stale bytes of an earlier, longer
            // message in the shared buffer are not read.
            process(new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8));
          }
          catch (RuntimeException e)
          {
            // Any runtime failure, such as an unknown command name, is only logged, so one bad
            // datagram does not stop the receiver.
            LOG.warn("Could not process remote cache command from " + packet.getSocketAddress() + ": " + e.getMessage(), e);
          }
        }
      }
    };
    // As a daemon, the receiver does not keep the JVM alive.
    thread.setDaemon(true);
    thread.start();
  }

  /**
   * Applies a received message to the administration.
   * 
   * @param message the message
   */
  protected void process(String message)
  {
    // The limit -1 keeps trailing empty fields, so a stray separator gives a count other than 4
    // and the message is ignored.
    String[] fields = message.split(SEPARATOR, -1);
    if (fields.length != 4 || !MAGIC.equals(fields[0]))
    {
      LOG.debug("Ignore unknown message.");
      return;
    }
    // valueOf throws for a name that is not a Command; the receiver loop catches it.
    Command command = Command.valueOf(fields[1]);
    String cacheManagerName = decode(fields[2]);
    String cacheName = decode(fields[3]);
    // Commands arriving before init() are dropped.
    ICacheAdministration administration = cacheAdministration;
    if (administration == null)
    {
      return;
    }
    LOG.debug("Received " + command + " " + cacheManagerName + "/" + cacheName);

    // ORGANISE is selected per cache but organises each manager only once, since add() returns
    // false for a manager seen before.
    Set<String> organisedManagers = new LinkedHashSet<String>();
    for (String[] cache : selectCaches(administration, cacheManagerName, cacheName))
    {
      switch (command)
      {
        // CLEAR_MANAGER is sent with a null cache name, so it reaches every remote accessible
        // cache of the manager, one clear at a time.
        case CLEAR_MANAGER:
        case CLEAR_CACHE:
          administration.clearCache(cache[0], cache[1], false);
          break;
        case ORGANISE:
          if (organisedManagers.add(cache[0]))
          {
            administration.organise(cache[0], true, false);
          }
          break;
        case RELOAD:
          administration.reloadCacheConfiguration(cache[0], cache[1], false);
          break;
        case ACTIVATE:
          administration.setActive(true, cache[0], cache[1], false);
          break;
        case DEACTIVATE:
          administration.setActive(false, cache[0], cache[1], false);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Selects the remote accessible caches a command applies to.
   * 
   * @param administration the administration
   * @param cacheManagerName the cache manager name, null for all
   * @param cacheName the cache name, null for all
   * @return the pairs of cache manager name and cache name
   */
  private List<String[]> selectCaches(ICacheAdministration administration, String cacheManagerName, String cacheName)
  {
    List<String[]> result = new ArrayList<String[]>();
    for (String manager : administration.getCacheManagerInstanceNameList())
    {
      // A null name matches every manager.
      if (cacheManagerName != null && !cacheManagerName.equals(manager))
      {
        continue;
      }
      for (String cache : administration.getCacheNameList(manager))
      {
        // A cache that is not remote accessible is never selected, even when named exactly.
        if ((cacheName == null || cacheName.equals(cache)) && administration.isRemoteAccessibleCache(manager, cache))
        {
          result.add(new String[] { manager, cache });
        }
      }
    }
    return result;
  }

  /**
   * Encodes a value of a message.
   * 
   * @param value the value or null
   * @return the encoded value
   */
  private static String encode(String value)
  {
    if (value == null)
    {
      return NULL;
    }
    return VALUE + value;
  }

  /**
   * Decodes a value of a message.
   * 
   * @param value the encoded value
   * @return the value or null
   */
  private static String decode(String value)
  {
    // "-" and any text without the "=" prefix decode to null. "=" alone decodes to the empty
    // string, so null and "" stay apart.
    if (value.startsWith(VALUE))
    {
      return value.substring(VALUE.length());
    }
    return null;
  }
}
