package torvatra.net.broadcast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import torvatra.logger.Logger;
import torvatra.resource.Configurator;
import torvatra.util.ByteArray;
import torvatra.util.statistic.StatisticCounter;

/**
 * A broadcast server with its client: it sends messages ({@link #send(String)}), receives the
 * messages on the broadcast address and port in a listener thread ({@link #startListener()}),
 * hands each request that passes the filters to the message handlers and answers it. The answers
 * to its own requests are counted per client ({@link #getClientAddresssSet()}).<br>
 * The address and port are the settings <code>broadcast.address</code> and
 * <code>broadcast.port</code>; the contexts sent with each message are the settings
 * <code>broadcast.environment</code> and <code>broadcast.application</code> (default none).
 */
public class BroadcastCommunicator extends AbstractBroadcastServer {
  private static final long   serialVersionUID  = -8914650934066356275L;
  private static final Logger log               = Logger.getLogger(BroadcastCommunicator.class);

  /** The setting of the environment context sent with each message. */
  public static final String  ENVIRONMENT_KEY   = "broadcast.environment";

  /** The setting of the application context sent with each message. */
  public static final String  APPLICATION_KEY   = "broadcast.application";

  /** The message of an answer. */
  private static final String RESPONSE_MESSAGE  = "ok";

  /** How long (ms) own requests and answered requests are remembered. */
  private static final long   MESSAGE_WINDOW    = 60000L;

  /** The pause (ms) after the listener socket could not be opened. */
  private static final long   RETRY_PAUSE       = 5000L;

  /** The client which sends the messages. */
  private BroadcastClient     client;

  /** The ids of the own requests with their send time. */
  private final Map<String, Long> sentRequests  = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

  /** The ids of the answered requests with their receive time. */
  private final Map<String, Long> answeredRequests = Collections.synchronizedMap(new LinkedHashMap<String, Long>());

  /** The clients which answered own requests. */
  private final Map<String, BroadcastServerClientAccess> clients = Collections.synchronizedMap(new TreeMap<String, BroadcastServerClientAccess>());

  /** True while the listener runs. */
  private transient volatile boolean running    = false;

  /** The listener socket. */
  private transient volatile MulticastSocket socket = null;

  /** The listener thread. */
  private transient Thread    listenerThread    = null;

  /**
   * Constructor with the configured address, port and contexts.
   */
  public BroadcastCommunicator() {
    // An invalid address setting falls back to the loopback address instead of failing the
    // constructor. An invalid port setting still throws NumberFormatException.
    super(getDefaultAddress(), getConfiguredBroadcastPort());
    // The client is assigned only after super() has run, which is why the overridden setters check
    // it for null. Unset context settings leave the contexts null.
    client = new BroadcastClient(getBroadcastAddress(), getBroadcastPort());
    client.setEnvironmentContext(Configurator.getInstance().getConfig().getProperty(ENVIRONMENT_KEY));
    client.setApplicationContext(Configurator.getInstance().getConfig().getProperty(APPLICATION_KEY));
  }

  /**
   * Returns the configured broadcast address, the loopback address if the setting is invalid.
   * 
   * @return the address
   */
  private static InetAddress getDefaultAddress() {
    try {
      return getConfiguredBroadcastAddress();
    } catch (UnknownHostException e) {
      log.error("Invalid setting " + BROADCAST_ADDRESS_KEY + ", using the loopback address: " + e.getMessage());
      // This is the loopback host address, which keeps the listener and the network interface
      // choice on this machine.
      return InetAddress.getLoopbackAddress();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Logger getLogger() {
    return log;
  }

  /**
   * Sets the broadcast address of the client and the listener (which reopens its socket).
   * 
   * @param broadcastAddress the broadcast address
   */
  @Override
  public void setBroadcastAddress(InetAddress broadcastAddress) {
    super.setBroadcastAddress(broadcastAddress);
    if (client != null) {
      client.setBroadcastAddress(broadcastAddress);
    }
    // Closing makes a blocked receive fail. The running receive loop then opens a socket with the
    // new address.
    closeSocket();
  }

  /**
   * Sets the broadcast port of the client and the listener (which reopens its socket).
   * 
   * @param broadcastPort the broadcast port
   */
  @Override
  public void setBroadcastPort(int broadcastPort) {
    super.setBroadcastPort(broadcastPort);
    if (client != null) {
      client.setBroadcastPort(broadcastPort);
    }
    // Closing makes a blocked receive fail. The running receive loop then opens a socket with the
    // new port.
    closeSocket();
  }

  /**
   * Sets the public key to encrypt the sent messages.
   * 
   * @param cryptionPublicKey the key, null to send them Base64 encoded
   */
  public void setCryptionPublicKey(PublicKey cryptionPublicKey) {
    client.setCryptionPublicKey(cryptionPublicKey);
  }

  /**
   * Sets the private key to sign the sent messages.
   * 
   * @param signaturePrivateKey the key, null to send them unsigned
   */
  public void setSignaturePrivateKey(PrivateKey signaturePrivateKey) {
    client.setSignaturePrivateKey(signaturePrivateKey);
  }

  /**
   * Returns the sizes of the sent messages.
   * 
   * @return the send statistic
   */
  public StatisticCounter getSendStatistic() {
    return client.getSendStatistic();
  }

  /**
   * Returns the clients which answered own requests (<code>ip (host)</code>).
   * 
   * @return the sorted client names
   */
  public Set<String> getClientAddresssSet() {
    synchronized (clients) {
      // The key set is copied under the map's lock, because iterating it otherwise could clash
      // with concurrent puts. Callers get a snapshot.
      return new TreeSet<String>(clients.keySet());
    }
  }

  /**
   * Returns the answers of a client.
   * 
   * @param address the client name of {@link #getClientAddresssSet()}
   * @return the answers, null for an unknown client
   */
  public BroadcastServerClientAccess getClientInformation(String address) {
    return clients.get(address);
  }

  /**
   * Sends a request message.
   * 
   * @param message the message
   * @return the sent message
   * @throws IOException if it could not be encrypted or sent
   */
  public BroadcastContext send(String message) throws IOException {
    BroadcastContext context = client.createMessage(message);
    // remembered before it is sent, so the listener never answers it
    remember(sentRequests, context.getMessageId(), System.currentTimeMillis());
    client.send(context);
    return context;
  }

  /**
   * Opens the listener socket and starts the listener thread (a daemon thread); does nothing if it
   * runs already.
   * 
   * @throws IOException if the socket could not be opened
   */
  public synchronized void startListener() throws IOException {
    if (running) {
      return;
    }
    // The socket is opened before running is set, so an open failure reaches the caller and leaves
    // the listener stopped.
    socket = createNewMulticastSocket(getBroadcastAddress(), getBroadcastPort(), getListenerInterface());
    running = true;
    listenerThread = new Thread(new Runnable() {
      /**
       * {@inheritDoc}
       */
      @Override
      public void run() {
        receive();
      }
    }, "BroadcastCommunicator-" + getBroadcastAddress().getHostAddress() + ":" + getBroadcastPort());
    // As a daemon, the listener does not keep the JVM alive.
    listenerThread.setDaemon(true);
    listenerThread.start();
    log.info("Listening on " + getBroadcastAddress().getHostAddress() + ":" + getBroadcastPort());
  }

  /**
   * Stops the listener thread and closes its socket.
   */
  public void stopListener() {
    Thread thread;
    // The flag is cleared and the socket closed under the same lock that receive() takes before
    // reopening, so the loop cannot reopen a socket after stop.
    synchronized (this) {
      running = false;
      thread = listenerThread;
      listenerThread = null;
      closeSocket();
    }
    if (thread != null) {
      try {
        // The join happens outside the lock because receive() needs it to finish. The wait is
        // bounded by 5000 ms, so the thread may still be alive on return.
        thread.join(RETRY_PAUSE);
      } catch (InterruptedException e) {
        // The interrupt flag is restored so the caller still sees the interrupt.
        Thread.currentThread().interrupt();
      }
    }
  }

  /**
   * The receive loop of the listener thread; a closed socket is opened again with the current
   * address and port.
   */
  private void receive() {
    while (running) {
      MulticastSocket currentSocket;
      NetworkInterface networkInterface;
      try {
        // The interface is looked up on every pass, outside the lock, so changed settings are
        // picked up.
        networkInterface = getListenerInterface();
        synchronized (this) {
          // Running is checked again under the lock in case stopListener ran after the loop
          // condition was tested.
          if (!running) {
            break;
          }
          currentSocket = socket;
          if (currentSocket == null || currentSocket.isClosed()) {
            currentSocket = createNewMulticastSocket(getBroadcastAddress(), getBroadcastPort(), networkInterface);
            socket = currentSocket;
            log.info("Listening on " + getBroadcastAddress().getHostAddress() + ":" + getBroadcastPort());
          }
        }
      } catch (IOException e) {
        log.warn("Could not listen on " + getBroadcastAddress() + ":" + getBroadcastPort() + ": " + e.getMessage());
        pause();
        continue;
      }

      // The buffer is sized to the largest UDP payload so no message is truncated.
      DatagramPacket packet = new DatagramPacket(new byte[getMaxBufferSize()], getMaxBufferSize());
      try {
        currentSocket.receive(packet);
      } catch (IOException e) {
        // a closed socket is reopened with the current settings
        if (!currentSocket.isClosed()) {
          log.warn("Could not receive on " + getBroadcastAddress() + ":" + getBroadcastPort() + ": " + e.getMessage());
          // An open socket that failed is closed, so the next pass opens a fresh one.
          currentSocket.close();
        }
        continue;
      }

      try {
        // Any handling error is only logged, so one bad packet does not end the listener.
        handlePacket(networkInterface, packet, new Date());
      } catch (Exception e) {
        log.warn("Could not handle the packet from " + packet.getSocketAddress() + ": " + e.getMessage(), e);
      }
    }
  }

  /**
   * Handles a received packet: a request goes to the message handlers and is answered (unless it
   * is an own request), an answer to an own request is counted for its client. Packets which are
   * no broadcast messages are ignored.
   * 
   * @param networkInterface the network interface of the listener
   * @param packet the packet
   * @param receivedDataTimestamp the time of receipt
   * @throws IOException if the answer could not be sent
   */
  protected void handlePacket(NetworkInterface networkInterface, DatagramPacket packet, Date receivedDataTimestamp) throws IOException {
    // Only the received bytes are copied, since the packet buffer is larger than the datagram.
    byte[] data = new byte[packet.getLength()];
    ByteArray.copyBlock(packet.getData(), packet.getOffset(), data, 0, data.length);
    BroadcastContext context = BroadcastContext.parse(data);
    // parse returns null for data that is no broadcast message.
    if (context == null) {
      log.debug("Ignore a foreign packet from " + packet.getSocketAddress());
      return;
    }

    long now = receivedDataTimestamp.getTime();
    if (context.isRequestContext()) {
      // processDatagramPacket gets every request, including own and repeated ones. Only the answer
      // below is limited.
      processDatagramPacket(networkInterface, packet, receivedDataTimestamp);
      // Own requests are never answered. The short circuit keeps them out of answeredRequests, and
      // remember() lets a request be answered once per 60000 ms even if it arrives over several
      // interfaces.
      if (!sentRequests.containsKey(context.getMessageId()) && remember(answeredRequests, context.getMessageId(), now)) {
        client.sendResponse(context, RESPONSE_MESSAGE);
      }
    } else {
      // An answer counts only if it refers to an own request sent within the last 60000 ms.
      // Answers to other senders' requests are ignored.
      Long sendTime = sentRequests.get(context.getMessageRefId());
      // Answer ids share answeredRequests with request ids, so each answer is counted once.
      if ((sendTime != null) && remember(answeredRequests, context.getMessageId(), now)) {
        String name = packet.getAddress().getHostAddress() + " (" + context.getHostname() + ")";
        BroadcastServerClientAccess access;
        // Get and put happen under one lock so two threads cannot create separate entries for the
        // same client.
        synchronized (clients) {
          access = clients.get(name);
          if (access == null) {
            access = new BroadcastServerClientAccess();
            clients.put(name, access);
          }
        }
        // The round trip is taken from the receive timestamp, e.g. sent at 1000 and received at
        // 1250 gives 250 ms.
        access.access(receivedDataTimestamp, now - sendTime.longValue());
      }
    }
  }

  /**
   * Returns the network interface of the listener: the loopback interface for a loopback address,
   * otherwise the interface of this host.
   * 
   * @return the network interface
   * @throws IOException if none is found
   */
  private NetworkInterface getListenerInterface() throws IOException {
    NetworkInterface networkInterface = null;
    if (!getBroadcastAddress().isLoopbackAddress()) {
      // For a non-loopback address this is the interface holding the local host's address. If none
      // is found, the loopback interface is used.
      networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLocalHost());
    }
    if (networkInterface == null) {
      networkInterface = NetworkInterface.getByInetAddress(InetAddress.getLoopbackAddress());
    }
    if (networkInterface == null) {
      throw new IOException("No network interface found for " + getBroadcastAddress());
    }
    return networkInterface;
  }

  /**
   * Remembers an id for a minute.
   * 
   * @param map the remembered ids
   * @param id the id
   * @param now the current time
   * @return true if it was new
   */
  private static boolean remember(Map<String, Long> map, String id, long now) {
    synchronized (map) {
      // Entries older than 60000 ms are purged on every call. A null id is never stored and is
      // reported as not new.
      Iterator<Long> it = map.values().iterator();
      while (it.hasNext()) {
        if (now - it.next() > MESSAGE_WINDOW) {
          it.remove();
        }
      }
      if (id == null || map.containsKey(id)) {
        return false;
      }
      map.put(id, now);
      return true;
    }
  }

  /**
   * Closes the listener socket (the listener thread opens a new one while it runs).
   */
  private void closeSocket() {
    // The volatile field is read once, so the null check and the close act on the same socket.
    MulticastSocket currentSocket = socket;
    if (currentSocket != null) {
      currentSocket.close();
    }
  }

  /**
   * Waits before the next try to open the listener socket.
   */
  private void pause() {
    try {
      Thread.sleep(RETRY_PAUSE);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
      // An interrupt during the pause also ends the receive loop.
      running = false;
    }
  }
}
