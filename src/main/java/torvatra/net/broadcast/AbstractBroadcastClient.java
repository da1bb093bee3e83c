package torvatra.net.broadcast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import torvatra.security.crypto.CryptDataUtil;
import torvatra.util.ByteArray;
import torvatra.util.encoding.Base64;
import torvatra.util.statistic.StatisticCounter;

/**
 * A broadcast client: it builds the messages ({@link BroadcastContext}) and hands them to
 * {@link #processSend(MulticastSocket, byte[])}. A message is sent Base64 encoded, or encrypted if
 * a cryption public key is set, and signed if a signature private key is set.
 */
public abstract class AbstractBroadcastClient extends AbstractBroadcastCommunication {
  private static final long serialVersionUID        = -1405733963624931364L;

  /** The public key to encrypt the messages, null to send them Base64 encoded. */
  private PublicKey         cryptionPublicKey       = null;

  /** The private key to sign the messages, null to send them unsigned. */
  private PrivateKey        signaturePrivateKey     = null;

  /** The environment context sent with each message. */
  private String            environmentContext      = null;

  /** The application context sent with each message. */
  private String            applicationContext      = null;

  /** The message counter. */
  private AtomicLong        messageCounter          = new AtomicLong(0);

  /** The sizes of the sent messages. */
  private StatisticCounter  sendStatisticCounter    = new StatisticCounter();

  /**
   * Constructor.
   * 
   * @param broadcastAddress the broadcast address
   * @param broadcastPort the broadcast port
   */
  public AbstractBroadcastClient(InetAddress broadcastAddress, int broadcastPort) {
    super(broadcastAddress, broadcastPort);
  }

  /**
   * Sends the data of a message.
   * 
   * @param socket a socket the implementation may use
   * @param request the message data
   * @throws IOException if it could not be sent
   */
  protected abstract void processSend(MulticastSocket socket, byte[] request) throws IOException;

  /**
   * Sets the public key to encrypt the messages.
   * 
   * @param cryptionPublicKey the key, null to send them Base64 encoded
   */
  public void setCryptionPublicKey(PublicKey cryptionPublicKey) {
    this.cryptionPublicKey = cryptionPublicKey;
  }

  /**
   * Sets the private key to sign the messages.
   * 
   * @param signaturePrivateKey the key, null to send them unsigned
   */
  public void setSignaturePrivateKey(PrivateKey signaturePrivateKey) {
    this.signaturePrivateKey = signaturePrivateKey;
  }

  /**
   * Sets the environment context sent with each message.
   * 
   * @param environmentContext the environment context
   */
  public void setEnvironmentContext(String environmentContext) {
    this.environmentContext = environmentContext;
  }

  /**
   * Sets the application context sent with each message.
   * 
   * @param applicationContext the application context
   */
  public void setApplicationContext(String applicationContext) {
    this.applicationContext = applicationContext;
  }

  /**
   * Returns the sizes of the sent messages.
   * 
   * @return the send statistic
   */
  public StatisticCounter getSendStatistic() {
    return sendStatisticCounter;
  }

  /**
   * Sends a request message.
   * 
   * @param message the message
   * @return the sent message
   * @throws IOException if it could not be encrypted or sent
   */
  public BroadcastContext send(String message) throws IOException {
    BroadcastContext context = createMessage(message);
    send(context);
    return context;
  }

  /**
   * Creates a request message (encrypted or encoded, and signed) without sending it.
   * 
   * @param message the message
   * @return the request message
   * @throws IOException if it could not be encrypted
   */
  public BroadcastContext createMessage(String message) throws IOException {
    // The counter is incremented for every created message, including ones never sent. Whether the
    // message is marked encrypted depends on whether a cryption key is set at this moment.
    return BroadcastContext.createMessage(messageCounter.incrementAndGet(), environmentContext, applicationContext, (cryptionPublicKey != null),
                                          createMessageId(), prepareMessage(message), signaturePrivateKey, getSignatureAlgorithm());
  }

  /**
   * Sends the response to a request message.
   * 
   * @param request the request
   * @param message the response message
   * @return the sent response
   * @throws IOException if it could not be encrypted or sent
   */
  public BroadcastContext sendResponse(BroadcastContext request, String message) throws IOException {
    // Requests and responses share one counter, so no two messages from this client carry the same
    // counter value.
    BroadcastContext context = BroadcastContext.createResponseMessage(request, messageCounter.incrementAndGet(), (cryptionPublicKey != null),
                                                                      createMessageId(), prepareMessage(message), signaturePrivateKey,
                                                                      getSignatureAlgorithm());
    send(context);
    return context;
  }

  /**
   * Sends a message.
   * 
   * @param context the message
   * @throws IOException if it is too large or could not be sent
   */
  public void send(BroadcastContext context) throws IOException {
    byte[] data = context.toByteArray();
    // The size is checked against the UDP payload limit before any socket is opened. A message
    // that is too large fails here and is not counted in the statistic.
    if (data.length > getMaxBufferSize()) {
      throw new IOException("The message is too large (" + data.length + " bytes, at most " + getMaxBufferSize() + ")");
    }
    // A new socket is used per message and closed even if processSend throws. setBroadcast is
    // required before sending to a broadcast address.
    MulticastSocket socket = new MulticastSocket();
    try {
      socket.setBroadcast(true);
      processSend(socket, data);
    } finally {
      socket.close();
    }
    // This is reached only when processSend returned normally, so the statistic holds sizes of
    // sent messages only.
    sendStatisticCounter.add(data.length);
    getLogger().debug("< Sent message " + context.getMessageId() + " (" + data.length + " bytes) -> " + prepareStatistic(sendStatisticCounter));
  }

  /**
   * Encrypts or encodes a message.
   * 
   * @param message the message
   * @return the encrypted message if a cryption public key is set, otherwise the Base64 encoded one
   * @throws IOException if it could not be encrypted
   */
  private String prepareMessage(String message) throws IOException {
    // A null message stays null rather than being encoded or encrypted.
    if (message == null) {
      return null;
    }
    if (cryptionPublicKey == null) {
      return Base64.getInstance().encode(message);
    }
    try {
      // The encrypted bytes travel as text via ByteArray.toString(). Security errors are wrapped
      // so callers only deal with IOException.
      return CryptDataUtil.getInstance().encrypt(cryptionPublicKey, new ByteArray(message)).toString();
    } catch (GeneralSecurityException e) {
      throw new IOException("Could not encrypt the message: " + e.getMessage(), e);
    }
  }

  /**
   * Creates a new message id.
   * 
   * @return the id
   */
  private static String createMessageId() {
    // A random UUID gives every created message its own id, also across clients.
    return UUID.randomUUID().toString();
  }
}
