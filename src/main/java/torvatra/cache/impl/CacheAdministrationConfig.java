package torvatra.cache.impl;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The settings of the cache administration, taken from the <code>cache.</code> properties of the
 * configuration:
 * <ul>
 * <li><code>cache.remote.active</code>: true to send and receive remote cache commands (default false)</li>
 * <li><code>cache.remote.port</code>: the UDP port the commands are received on, on the loopback address (default 0: any free port)</li>
 * <li><code>cache.remote.peers</code>: the peers the commands are sent to, as comma separated <code>host:port</code> list (default none)</li>
 * </ul>
 */
public class CacheAdministrationConfig
{
  /** The key of the remote flag. */
  public static final String REMOTE_ACTIVE = "cache.remote.active";

  /** The key of the receive port. */
  public static final String REMOTE_PORT = "cache.remote.port";

  /** The key of the peer list. */
  public static final String REMOTE_PEERS = "cache.remote.peers";

  /** The remote flag. */
  private boolean remoteActive;

  /** The receive port. */
  private int remotePort;

  /** The peers. */
  private List<InetSocketAddress> remotePeers;

  /**
   * Constructor with the defaults: remote communication inactive, no peers.
   */
  public CacheAdministrationConfig()
  {
    remoteActive = false;
    remotePort = 0;
    // An immutable empty list, replaced as a whole when peers are configured.
    remotePeers = Collections.emptyList();
  }

  /**
   * Takes the settings from the properties; missing keys keep their defaults.
   * 
   * @param properties the properties (keys with the prefix <code>cache.</code>)
   * @throws IllegalArgumentException if the port or a peer is invalid
   */
  public void setProperties(Properties properties)
  {
    // The current value is the default, so a missing key keeps earlier settings across calls. Any
    // text other than "true" (in any case) gives false.
    remoteActive = Boolean.parseBoolean(properties.getProperty(REMOTE_ACTIVE, "" + remoteActive).trim());
    // A non-numeric port throws NumberFormatException, which is an IllegalArgumentException.
    remotePort = Integer.parseInt(properties.getProperty(REMOTE_PORT, "" + remotePort).trim());
    String peers = properties.getProperty(REMOTE_PEERS);
    // An absent key keeps the previous peers, while an empty value yields an empty list.
    if (peers != null)
    {
      List<InetSocketAddress> list = new ArrayList<InetSocketAddress>();
      for (String peer : peers.split(","))
      {
        peer = peer.trim();
        if (peer.length() == 0)
        {
          continue;
        }
        // Splitting at the last colon lets the host itself contain colons, e.g. "::1:4000" gives
        // host "::1" and port 4000. An index of 0 or -1 means an empty host or no port.
        int index = peer.lastIndexOf(':');
        if (index <= 0)
        {
          throw new IllegalArgumentException("Invalid peer '" + peer + "' in " + REMOTE_PEERS + ", expected host:port!");
        }
        // An empty port, as in "host:", fails to parse. Ports outside 0 to 65535 are rejected by
        // InetSocketAddress.
        list.add(new InetSocketAddress(peer.substring(0, index), Integer.parseInt(peer.substring(index + 1))));
      }
      remotePeers = list;
    }
  }

  /**
   * @return true if remote commands are sent and received
   */
  public boolean isRemoteActive()
  {
    return remoteActive;
  }

  /**
   * @return the receive port, 0 for any free port
   */
  public int getRemotePort()
  {
    return remotePort;
  }

  /**
   * @return the peers the commands are sent to
   */
  public List<InetSocketAddress> getRemotePeers()
  {
    return remotePeers;
  }
}
