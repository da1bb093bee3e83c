package torvatra.net.broadcast;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import torvatra.logger.Logger;
import torvatra.resource.Configurator;
import torvatra.util.statistic.StatisticCounter;

/**
 * The common part of broadcast clients and servers: the broadcast address and port, the sending of
 * packets over the network interfaces and the detection of duplicate messages.<br>
 * The default address and port are the settings <code>broadcast.address</code> and
 * <code>broadcast.port</code> of the configuration ({@link Configurator}); without them the
 * loopback broadcast address 127.255.255.255 and port 8888 are used, so messages stay on this
 * machine.
 */
public abstract class AbstractBroadcastCommunication implements Serializable {
  private static final long   serialVersionUID          = 8172402364519235627L;

  /** The setting of the broadcast address. */
  public static final String  BROADCAST_ADDRESS_KEY     = "broadcast.address";

  /** The setting of the broadcast port. */
  public static final String  BROADCAST_PORT_KEY        = "broadcast.port";

  /** The broadcast address without setting: the broadcast address of the loopback network. */
  private static final String DEFAULT_BROADCAST_ADDRESS = "127.255.255.255";

  /** The broadcast port without setting. */
  private static final int    DEFAULT_BROADCAST_PORT    = 8888;

  /** The largest payload of an UDP packet. */
  private static final int    MAX_BUFFER_SIZE           = 65507;

  /** The signature algorithm of the messages. */
  private static final String SIGNATURE_ALGORITHM       = "SHA256withRSA";

  /** How long (ms) a received message is remembered to detect its duplicates. */
  private static final long   DUPLICATE_WINDOW          = 60000L;

  /** The broadcast address. */
  private InetAddress         broadcastAddress;

  /** The broadcast port. */
  private int                 broadcastPort;

  /** The identifiers of the received messages with their receive time. */
  private final Map<Integer, Long> receivedMessages     = Collections.synchronizedMap(new LinkedHashMap<Integer, Long>());

  /**
   * Constructor.
   * 
   * @param broadcastAddress the broadcast address
   * @param broadcastPort the broadcast port
   */
  public AbstractBroadcastCommunication(InetAddress broadcastAddress, int broadcastPort) {
    this.broadcastAddress = broadcastAddress;
    this.broadcastPort = broadcastPort;
  }

  /**
   * Returns the configured broadcast address (setting <code>broadcast.address</code>, default
   * 127.255.255.255).
   * 
   * @return the address
   * @throws UnknownHostException if the setting is no valid address
   */
  public static InetAddress getConfiguredBroadcastAddress() throws UnknownHostException {
    // The setting is trimmed, so surrounding whitespace in the configuration is accepted. A host
    // name is resolved as well, which can involve a name lookup.
    return InetAddress.getByName(Configurator.getInstance().getConfig().getProperty(BROADCAST_ADDRESS_KEY, DEFAULT_BROADCAST_ADDRESS).trim());
  }

  /**
   * Returns the configured broadcast port (setting <code>broadcast.port</code>, default 8888).
   * 
   * @return the port
   * @throws NumberFormatException if the setting is no number
   */
  public static int getConfiguredBroadcastPort() {
    // The default is passed as text, so both the setting and the default take the same parse path.
    // An empty or non-numeric setting throws NumberFormatException.
    return Integer.parseInt(Configurator.getInstance().getConfig().getProperty(BROADCAST_PORT_KEY, "" + DEFAULT_BROADCAST_PORT).trim());
  }

  /**
   * Returns the logger.
   * 
   * @return the logger
   */
  protected abstract Logger getLogger();

  /**
   * Returns the broadcast address.
   * 
   * @return the broadcast address
   */
  public InetAddress getBroadcastAddress() {
    return broadcastAddress;
  }

  /**
   * Sets the broadcast address.
   * 
   * @param broadcastAddress the broadcast address
   */
  public void setBroadcastAddress(InetAddress broadcastAddress) {
    this.broadcastAddress = broadcastAddress;
  }

  /**
   * Returns the broadcast port.
   * 
   * @return the broadcast port
   */
  public int getBroadcastPort() {
    return broadcastPort;
  }

  /**
   * Sets the broadcast port.
   * 
   * @param broadcastPort the broadcast port
   */
  public void setBroadcastPort(int broadcastPort) {
    this.broadcastPort = broadcastPort;
  }

  /**
   * Returns the largest packet size.
   * 
   * @return the size in bytes
   */
  public int getMaxBufferSize() {
    // 65507 = 65535 (largest IPv4 datagram) - 20 (IPv4 header) - 8 (UDP header).
    return MAX_BUFFER_SIZE;
  }

  /**
   * Returns the algorithm of the message signatures.
   * 
   * @return the signature algorithm
   */
  public String getSignatureAlgorithm() {
    return SIGNATURE_ALGORITHM;
  }

  /**
   * Creates the identifier of a message: the same message received more than once (once per
   * sending interface) has the same identifier.
   * 
   * @param broadcastContext the message
   * @return the identifier
   */
  protected Integer createUniqueMessageIdentifier(BroadcastContext broadcastContext) {
    // Objects.hash folds the fields into one int, so two distinct messages can share an
    // identifier. The later one is then treated as a duplicate within the window.
    return Integer.valueOf(Objects.hash(broadcastContext.getHostname(), broadcastContext.getUsernameContext(), broadcastContext.getMessageId(),
                                        broadcastContext.getMessageCounter(), broadcastContext.getTimestamp(), broadcastContext.getMessageHash()));
  }

  /**
   * Tells if a message was already received in the last minute; otherwise it is remembered.
   * 
   * @param uniqueMessageIdentifier the identifier of {@link #createUniqueMessageIdentifier(BroadcastContext)}
   * @param messageId the message id
   * @param message the message
   * @param receivedDataTimestamp the time of receipt
   * @return true if it is a duplicate
   */
  protected boolean isDuplicateMessage(Integer uniqueMessageIdentifier, String messageId, String message, Date receivedDataTimestamp) {
    // The window is measured between receive timestamps, not against the current clock.
    long now = receivedDataTimestamp.getTime();
    synchronized (receivedMessages) {
      // Iterating a view of a synchronized map needs the map's lock, held here. Entries older than
      // 60000 ms are dropped before the lookup, so a message seen again after the window counts as
      // new.
      Iterator<Long> it = receivedMessages.values().iterator();
      while (it.hasNext()) {
        if (now - it.next() > DUPLICATE_WINDOW) {
          it.remove();
        }
      }
      if (receivedMessages.containsKey(uniqueMessageIdentifier)) {
        getLogger().debug("Duplicate message " + messageId);
        return true;
      }
      // Only a new message is stored. A duplicate does not refresh its time, so the window runs
      // from the first receipt.
      receivedMessages.put(uniqueMessageIdentifier, now);
      return false;
    }
  }

  /**
   * Formats a statistic of packet sizes.
   * 
   * @param statisticCounter the statistic
   * @return the text
   */
  protected String prepareStatistic(StatisticCounter statisticCounter) {
    // The average is rounded to whole bytes, e.g. 12.5 becomes 13.
    return "cnt: " + statisticCounter.getCounter() + ", avg: " + Math.round(statisticCounter.getAverage()) + ", min: " + statisticCounter.getMinValue()
           + ", max: " + statisticCounter.getMaxValue() + " byte(s)";
  }

  /**
   * Calls the callback for each address of each network interface that is up and has the address
   * family of the broadcast address. For a loopback broadcast address only loopback interfaces are
   * used, so nothing leaves this machine.
   * 
   * @param callback the callback
   * @throws IOException in case of errors
   */
  protected void callAllNetworkInterfaces(NetworkCallbackInterface callback) throws IOException {
    // An IPv4 broadcast address selects only IPv4 interface addresses, and any other address
    // selects only non-IPv4 ones.
    boolean ipv4 = (broadcastAddress instanceof Inet4Address);
    boolean loopbackOnly = broadcastAddress.isLoopbackAddress();
    for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
      // Interfaces that are down are skipped. For a loopback broadcast address, every non-loopback
      // interface is skipped too.
      if (!networkInterface.isUp() || (loopbackOnly && !networkInterface.isLoopback())) {
        continue;
      }
      // The MAC is formatted once per interface and passed with each of its addresses. It is empty
      // when the interface reports no hardware address.
      String macAddress = formatMacAddress(networkInterface.getHardwareAddress());
      for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
        if ((interfaceAddress.getAddress() instanceof Inet4Address) == ipv4) {
          callback.callback(networkInterface, interfaceAddress, macAddress);
        }
      }
    }
  }

  /**
   * Sends a packet.
   * 
   * @param socket the socket
   * @param name the name of the network interface (for the log)
   * @param address the target address
   * @param port the target port
   * @param data the packet data
   * @throws IOException if the packet could not be sent
   */
  protected void sendPackage(MulticastSocket socket, String name, InetAddress address, int port, byte[] data) throws IOException {
    // The whole array goes out as one datagram, so its length must already fit getMaxBufferSize().
    socket.send(new DatagramPacket(data, data.length, address, port));
    getLogger().debug("< Sent packet over " + name + " to " + address + ":" + port + " (" + data.length + " bytes)");
  }

  /**
   * Formats a hardware address.
   * 
   * @param mac the hardware address, may be null
   * @return the text (xx:xx:...), empty if none
   */
  private static String formatMacAddress(byte[] mac) {
    StringBuilder sb = new StringBuilder();
    if (mac != null) {
      for (byte b : mac) {
        if (sb.length() > 0) {
          sb.append(':');
        }
        // %02x prints a negative byte as its unsigned value, e.g. -1 gives "ff", so every part has
        // two digits.
        sb.append(String.format("%02x", b));
      }
    }
    return sb.toString();
  }
}
