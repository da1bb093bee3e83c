package torvatra.net.broadcast;

import java.io.IOException;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.security.InvalidKeyException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import torvatra.security.crypto.CryptDataUtil;
import torvatra.util.ByteArray;
import torvatra.util.JavaInformation;
import torvatra.util.REMap;
import torvatra.util.encoding.Base64;
import torvatra.util.statistic.StatisticCounter;

/**
 * A broadcast server, which listen to incoming messages/requests.
 * 
 */
public abstract class AbstractBroadcastServer extends AbstractBroadcastCommunication implements Serializable {
  /**
   * Changing this value makes earlier serialized forms of the class unreadable.
   */
  private static final long serialVersionUID                       = -2030935180071348633L;

  /** Default validity of a message in milliseconds */
  private static final long DEFAULT_MESSAGE_VALIDITY               = 30000L;


  /** The private key to decrypt incoming packages */
  private PrivateKey        cryptionPrivateKey                     = null;

  /** The public key to verify incomming packages  */
  private List<PublicKey>   signaturePublicKeyList                 = new ArrayList<PublicKey>();

  /** Filter to receive only those packages which where send by a user with this name */
  private String            usernameFilter                         = null;

  /** Filter to receive only those packages which are send with this environment context */
  private String            environmentFilter                      = null;

  /** Filter to receive only those packages which are send with this application context */
  private String            applicationFilter                      = null;

  /** Filter to receive only those packages which are not older than this validity in milliseconds */
  private long              messageValidity                        = DEFAULT_MESSAGE_VALIDITY;
  
  /** The message handlers which are called for a received message */
  private List<IBroadcastMessageHandler> messageHandlerList        = new CopyOnWriteArrayList<IBroadcastMessageHandler>();

  /** List of addresses which should be ignored */
  private REMap             ignoredReceiverAddress                 = new REMap();

  /** List of addresses which are allowed */
  private REMap             allowedReceiverAddress                 = new REMap();

  /** Statistical data of all received messages */
  private StatisticCounter  receiveStatisticCounter                = new StatisticCounter();
  /**
   * Counts every received packet before parsing or filtering, so it also includes packets that are
   * later rejected.
   */
  private AtomicLong        totalReceivedPacketCounter             = new AtomicLong(0);
  
  /**
   * Default constructor
   */
  public AbstractBroadcastServer(InetAddress broadcastAddress, int broadcastPort) {
    super(broadcastAddress, broadcastPort);
  }
  
  /**
   * Returns the usernameFilter.
   * 
   * @return Returns the username.
   */
  public String getUsernameFilter() {
    return usernameFilter;
  }


  /**
   * Sets the usernameFilter.
   * 
   * @param username The username to set.
   */
  public void setUsernameFilter(String username) {
    this.usernameFilter = username;
  }


  /**
   * Returns the environmentFilter.
   * 
   * @return Returns the environmentContext.
   */
  public String getEnvironmentFilter() {
    return environmentFilter;
  }


  /**
   * Sets the environmentFilter.
   * 
   * @param environment The environment.
   */
  public void setEnvironmentFilter(String environment) {
    this.environmentFilter = environment;
  }


  /**
   * Returns the applicationFilter.
   * 
   * @return Returns the application.
   */
  public String getApplicationFilter() {
    return applicationFilter;
  }


  /**
   * Sets the applicationFilter.
   * 
   * @param application The application.
   */
  public void setApplicationFilter(String application) {
    this.applicationFilter = application;
  }


  /**
   * @return the messageValidity
   */
  public long getMessageValidityFilter() {
    return messageValidity;
  }


  /**
   * @param messageValidity the messageValidity to set
   */
  public void setMessageValidityFilter(
      long messageValidity) {
    this.messageValidity = messageValidity;
  }


  /**
   * Returns the cryption private key  
   * @return the cryption private key
   */
  protected PrivateKey getCryptionPrivateKey() {
    return cryptionPrivateKey;
  }

  /**
   * Sets the cryption private key, if it is null, it will be not decrypted! 
   * @param cryptionPrivateKey the cryptionPrivateKey to set
   */
  public void setCryptionPrivateKey(
      PrivateKey cryptionPrivateKey) {
    this.cryptionPrivateKey = cryptionPrivateKey;
  }


  /**
   * Returns the signature public keys to verify incoming mesages 
   * @return the signature public keys
   */
  protected List<PublicKey> getSignaturePublicKeyList() {
    return signaturePublicKeyList;
  }

  /**
   * Adds a signature public key to verify incoming mesages  
   * @param publicKey the signature public key to add
   */
  public void addSignaturePublicKey(
      PublicKey publicKey) {
    this.signaturePublicKeyList.add(publicKey);
  }

  /**
   * Removes all signature public keys
   */
  public void resetSignaturePublicKeyList() {
    this.signaturePublicKeyList.clear();
  }

  
  /**
   * Returns the message handlers which are called for a received message
   * @return the message handlers
   */
  protected List<IBroadcastMessageHandler> getMessageHandlerList() {
    return messageHandlerList;
  }


  /**
   * Adds a message handler, which is called for a received message 
   * @param messageHandler the messageHandler to add
   */
  public void addMessageHandler(IBroadcastMessageHandler messageHandler) {
    this.messageHandlerList.add(messageHandler);
  }


  /**
   * Clears all in internal managed message handler
   */
  public void clearMessageHandlerList() {
    this.messageHandlerList.clear();
  }


  /**
   * Checks if a receiver address should be ignored 
   * @param name the name/address
   * @return true if the address should be ignored
   */
  public boolean isIgnoreReceiverAddress(String name) {
    // A null or empty ignore list ignores nothing.
    if (ignoredReceiverAddress != null && !ignoredReceiverAddress.isEmpty()) {
      if (ignoredReceiverAddress.contains(name)) {
        return true;
      }
    }
    return false;
  }

  
  /**
   * Adds a receiver address (as regular expression) to the ignore list 
   * @param regularExpression the address as regular expression
   */
  public void addIgnoreReceiverAddress(String regularExpression) {
    ignoredReceiverAddress.add(regularExpression, regularExpression);
  }

  
  /**
   * Checks if a receiver address is part of the allowed receiver address list.
   * If the allowed receiver address list is empty, all receiver addresses are allowed.
   * @param name the name/address
   * @return true if the address is allowed
   */
  public boolean isAllowedReceiverAddress(String name) {
    // While the allowed list is empty every address passes; once one expression is added, only
    // matching names are allowed.
    if (allowedReceiverAddress != null && !allowedReceiverAddress.isEmpty()) {
      if (allowedReceiverAddress.contains(name)) {
        return true;
      }
    } else {
      return true;
    }
    return false;
  }

  
  /**
   * Adds a receiver address (as regular expression) to the allowed list 
   * @param regularExpression the address as regular expression
   */
  public void addAllowedReceiverAddress(String regularExpression) {
    allowedReceiverAddress.add(regularExpression, regularExpression);
  }
  
  
  /**
   * Returns the statistical information of all received message 
   * @return the receive statistic
   */
  public StatisticCounter getReceiveStatistic() {
    return receiveStatisticCounter;
  }

  
  /**
   * Returns the amount of all received ingoing broadcast packets without any filters applied.
   * @return the amount of received packets
   */
  public long getTotalReceivedPacketCounter() {
    return totalReceivedPacketCounter.get();
  }
  
  
  /**
   * Verifies a signature with all signature public keys and returns the signature which was used for verifying
   * @param networkInterface the name of the network interface
   * @param receivedBroadcastContext the request or response
   * @return the signature which was used for verifying, null if no one could verify the signature
   */
  protected PublicKey verifySignature(String networkInterface, BroadcastContext receivedBroadcastContext) {
    // Keys are tried in the order they were added and the first one that verifies wins. A key that
    // throws is logged and the next key is tried. An empty list always yields null.
    if (getSignaturePublicKeyList() != null) {
      for (PublicKey publicKey : getSignaturePublicKeyList()) {
        try {
          if (receivedBroadcastContext.isValidMessageSignature(publicKey, getSignatureAlgorithm())) {
            return publicKey; // one is ok
          }
        } catch (Exception e) {
          getLogger().debug("[" + networkInterface + "] Could not verify: " + e.getMessage(), e);  
        }
      }
    }
    return null;
  }
  
  /**
   * Decrypts a message 
   * @param networkInterface the name of the network interface
   * @param message the message to decrypt
   * @return the decrypted message, null if no key is defined or the message could not be decrypted
   */
  protected String decryptMessage(String networkInterface, String message) {
    String msg = null;
    // With no key or no message this returns null, and the caller then falls back to plain Base64
    // decoding.
    if (getCryptionPrivateKey() != null && message != null) {
      try {
        msg = CryptDataUtil.getInstance().decrypt(getCryptionPrivateKey(), new ByteArray(message)).toString();
      } catch (InvalidKeyException e) {
        String errorMsg = "[" + networkInterface + "] Received a crypted message which can not be decrypted (" + e.getMessage() + ")";
        // An InvalidKeyException often comes from a key larger than the JCE policy allows, so the
        // log line hints at that case.
        if (!new JavaInformation().isUnlimitedJurisdiction()) {
          errorMsg += " -> Unlimited jurisdiction strength is not enabled!";
        } else {
          errorMsg += ".";
        }
        // The stack trace is logged only at debug level; info gets the short text.
        getLogger().debug(errorMsg, e);  
        getLogger().info(errorMsg);        
      } catch (Exception e) {
        getLogger().warn("[" + networkInterface + "] Could not crypt the message: " + e.getMessage(), e);  
      }
    }
    return msg;
  }

  
  /**
   * Processes a received datagram packet and calls the message handlers if all filters match
   * @param networkInterface the network interface
   * @param packet the received packet
   * @param receivedDataTimestamp the timestamp of the receive process
   */
  protected void processDatagramPacket(NetworkInterface networkInterface, DatagramPacket packet, Date receivedDataTimestamp) {
    // The string form of the socket address is what isNewMessage and the handlers receive as the
    // sender.
    String senderAddress = "" + packet.getSocketAddress();

    // Only the received length is copied, starting at the packet offset. The backing array can be
    // larger and may still hold bytes from an earlier packet, which must not reach the parser.
    byte[] result = new byte[packet.getLength()];
    ByteArray.copyBlock(packet.getData(), packet.getOffset(), result, 0, result.length);
    // Incremented before parsing, so a packet that makes parse throw is still counted.
    totalReceivedPacketCounter.incrementAndGet();
    
    BroadcastContext receivedBroadcastContext = BroadcastContext.parse(result);
    Date timestamp = receivedBroadcastContext.getTimestamp();
    String timestampStr = "";
    // A packet without a timestamp keeps an empty string here and always fails the validity check.
    if (timestamp != null) {
      timestampStr = "" + timestamp.getTime();
    }
    // A null filter accepts any value. A set filter needs an exact, case-sensitive match, so a
    // packet without that context is rejected.
    boolean environmentContextMatch   = (getEnvironmentFilter() == null || ((receivedBroadcastContext.getEnvironmentContext() != null) && (getEnvironmentFilter().equals(receivedBroadcastContext.getEnvironmentContext()))));
    boolean applicationContextMatch   = (getApplicationFilter() == null || ((receivedBroadcastContext.getApplicationContext() != null) && (getApplicationFilter().equals(receivedBroadcastContext.getApplicationContext()))));
    boolean usernameContextMatch      = (getUsernameFilter() == null || ((receivedBroadcastContext.getUsernameContext() != null) && (getUsernameFilter().equals(receivedBroadcastContext.getUsernameContext()))));
    // The age is the local clock minus the sender's timestamp, so it depends on both clocks
    // agreeing. With the default 30000 ms, a packet stamped 29999 ms ago passes and one stamped
    // 30000 ms ago fails. A timestamp in the future gives a negative age and passes.
    boolean validitiyContextMatch     = (timestamp != null && ((Calendar.getInstance().getTime().getTime()-timestamp.getTime()) < getMessageValidityFilter()));
    boolean isCrypted                 = receivedBroadcastContext.isCryptedMessage();
    // Computed for every packet, but only used by the duplicate check below.
    Integer uniqueMessageIdentifier   = createUniqueMessageIdentifier(receivedBroadcastContext);
    // The hook is called before the filter result is evaluated, even for packets that the filters
    // will reject.
    boolean newMessage                = isNewMessage(senderAddress, receivedBroadcastContext, receivedDataTimestamp); 
    
    getLogger().debug("> Received request packet " + senderAddress + " (" + receivedBroadcastContext.getHostname() + ") -> " 
                      + usernameContextMatch + "|" + environmentContextMatch + "|" +  applicationContextMatch + "|" +  validitiyContextMatch 
                      + "|" + newMessage
                      + "|" + uniqueMessageIdentifier);

    // All five checks must hold; otherwise the packet is dropped and only the debug line above
    // records it.
    if (environmentContextMatch && applicationContextMatch && usernameContextMatch && validitiyContextMatch && newMessage) {
      // In the log, 0 marks a request and 1 a response.
      String direction = "0";
      if (!receivedBroadcastContext.isRequestContext()) {
        direction = "1";
      }
      String secureMsg = "";
      if (isCrypted) {
        secureMsg = " secure";
      }
      getLogger().info("> Discovery" + secureMsg + " packet received from " + senderAddress + " (" + receivedBroadcastContext.getHostname() + ") -> "
                       + receivedBroadcastContext.getMessageCounter() 
                       + "|" + direction 
                       + "|" + receivedBroadcastContext.getUsernameContext() 
                       + "|" + receivedBroadcastContext.getEnvironmentContext() 
                       + "|" + receivedBroadcastContext.getApplicationContext() 
                       + "|" + timestampStr
                       + "|" + receivedBroadcastContext.getMessageId()
                       + "|" + receivedBroadcastContext.getMessageHash()
                       
                       + ") -> " + prepareStatistic(receiveStatisticCounter));

      // Without handlers there is no signature check, no decryption, no duplicate check and no
      // statistic update.
      if (getMessageHandlerList() != null && !getMessageHandlerList().isEmpty()) {
        // check if we can find a public signature key, if not the message is not valid!
        PublicKey signaturePublicKey = verifySignature(networkInterface.getDisplayName(), receivedBroadcastContext);
        // A failed verification does not drop the message. Handlers receive a null key and false,
        // and they decide what to do.
        boolean isValidMessageSignature = (signaturePublicKey != null);
        // we now can decrypt the message (if a key is defined)
        String msg = null;
        // Decryption is attempted only for messages flagged as crypted.
        if (isCrypted) {
          msg = decryptMessage(networkInterface.getDisplayName(), receivedBroadcastContext.getMessage());
        }
        // If decryption fails, the handlers get the Base64-decoded payload with isCrypted still
        // true.
        if (msg == null){
          // if we could not decrypt or the message was not crypted, we use the original message
          msg = Base64.getInstance().decode(receivedBroadcastContext.getMessage());
        }
        // Runs after decryption because the check takes the resulting text.
        boolean duplicateMessage          = isDuplicateMessage(uniqueMessageIdentifier, receivedBroadcastContext.getMessageId(), msg, receivedDataTimestamp);
        if (!duplicateMessage) {
          getLogger().debug("New message '" + receivedBroadcastContext.getMessageId() + "' (hash: "+ receivedBroadcastContext.getMessageHash() + ", timestamp: " + timestampStr + "): " + msg);
          // Only delivered messages are counted, and with their raw packet size rather than the
          // decoded text length.
          this.receiveStatisticCounter.add(result.length);
          // The copy-on-write list lets handlers be added or cleared during this loop; the loop
          // keeps iterating the snapshot it started with.
          for (IBroadcastMessageHandler messageHandler : getMessageHandlerList()) {
            try {
              // An exception from one handler is logged and does not stop the remaining handlers.
              messageHandler.receiveMessage(
                  receivedBroadcastContext.getMessageCounter(),
                  receivedBroadcastContext.isRequestContext(),
                  timestamp, 
                  senderAddress,
                  receivedBroadcastContext.getHostname(),
                  receivedBroadcastContext.getUsernameContext(), 
                  receivedBroadcastContext.getEnvironmentContext(), 
                  receivedBroadcastContext.getApplicationContext(), 
                  isCrypted,
                  receivedBroadcastContext.getMessageId(),
                  msg,
                  receivedBroadcastContext.getMessageHash(),
                  signaturePublicKey,
                  isValidMessageSignature
                  );
            } catch (Exception ex) {
              getLogger().debug("> Error while calling message handler: " + messageHandler + ":" + ex.getMessage(), ex);
            }
          }
        } else {
          getLogger().debug("Ignore message '" + receivedBroadcastContext.getMessageId() + "' (hash: "+ receivedBroadcastContext.getMessageHash() + ", timestamp: " + timestampStr + "), already received: " + msg);
        }
      }
    }
  }


  /**
   * Returns <code>true</code> if the received message is a new message right now (independent of all other filters).
   * If this method returns false, the message can be ignored for further processing.
   * @param senderAddress the sender address of the packet
   * @param receivedBroadcastContext the message broadcast context
   * @param receivedDataTimestamp the timestamp of the receive process
   */
  protected boolean isNewMessage(String senderAddress, BroadcastContext receivedBroadcastContext, Date receivedDataTimestamp) {
    // Default accepts every packet; subclasses can override this to drop repeats from a sender
    // early.
    return true;
  }

  
  /**
   * Creates a new multicast socket
   * @param address the address
   * @param port the port
   * @param networkInterface the network interface
   * @return the new multicast socket
   * @throws IOException
   */
  protected MulticastSocket createNewMulticastSocket(InetAddress address, int port, NetworkInterface networkInterface) throws IOException {
    // a loopback address is bound itself, so only this machine reaches the socket
    MulticastSocket networkInterfaceSocket = address.isLoopbackAddress() ? new MulticastSocket(new InetSocketAddress(address, port)) : new MulticastSocket(port);
    // The argument is a disable flag, so false keeps loopback on.
    networkInterfaceSocket.setBroadcast(true);
    networkInterfaceSocket.setLoopbackMode(false); // we must disable this, to get also the own send messages
    // The OS may grant a smaller receive buffer than requested.
    networkInterfaceSocket.setReceiveBufferSize(getMaxBufferSize());
    networkInterfaceSocket.setReuseAddress(true);
    // A null interface leaves the choice to the operating system.
    if (networkInterface != null) {
      networkInterfaceSocket.setNetworkInterface(networkInterface);
    }
    // A group is joined only for multicast addresses; broadcast and unicast addresses receive
    // without joining.
    if (address.isMulticastAddress()) {
      networkInterfaceSocket.joinGroup(address);
    }
    return networkInterfaceSocket;
  }
}
