package torvatra.net.broadcast;

import java.io.Serializable;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import torvatra.parser.ByteParser;
import torvatra.security.crypto.SignatureUtil;
import torvatra.util.ByteArray;
import torvatra.util.JavaInformation;
import torvatra.util.encoding.Base64;

/**
 * Holds all context information for one broadcast message.
 */
public class BroadcastContext implements Serializable {

  /** Generated serial UID. */
  private static final long serialVersionUID = -7946688518491447557L;
  
  /** index definitions. */
  private static int MESSAGE_COUNTER_IDX = 0;
  /**
   * The order of these indexes is the field order on the wire, so changing it breaks exchange with
   * peers using the current order. MESSAGE_IDX must stay last, because every loop uses
   * MESSAGE_IDX+1 (13) as the field count.
   */
  private static int MESSAGE_DIRECTION_IDX = MESSAGE_COUNTER_IDX+1;
  private static int HOSTNAME_IDX = MESSAGE_DIRECTION_IDX+1;
  private static int USER_IDX = HOSTNAME_IDX+1;
  private static int ENVIRONMENT_CONTEXT_IDX = USER_IDX+1;
  private static int APPLICATION_CONTEXT_IDX = ENVIRONMENT_CONTEXT_IDX+1;
  private static int TIMESTAMP_IDX = APPLICATION_CONTEXT_IDX+1;
  private static int MESSAGEID_IDX = TIMESTAMP_IDX+1;
  private static int MESSAGEREF_IDX = MESSAGEID_IDX+1;
  private static int SIGN_IDX = MESSAGEREF_IDX+1;
  private static int IS_CRYPTED_IDX = SIGN_IDX+1;
  private static int HASH_IDX = IS_CRYPTED_IDX+1;
  private static int MESSAGE_IDX = HASH_IDX+1;

  /** separators (must be different to the BASE64 codes). */
  private static final ByteArray START_SEPARATOR = new ByteArray("[");
  /**
   * The signature field is Base64 text, so these bytes never occur inside it and can mark field
   * and frame borders.
   */
  private static final ByteArray SEPARATOR = new ByteArray("|");
  private static final ByteArray END_SEPARATOR = new ByteArray("]");

  /** the internal data holder. */
  private List<ByteArray> contextArray = new ArrayList<ByteArray>(MESSAGE_IDX);

  /**
   * Default constructor.
   */
  private BroadcastContext() {
    
    // Fills all 13 slots with null so that set(index, ...) can be used for every field; set on an
    // ArrayList needs the index to exist.
    for(int i = 0; i < MESSAGE_IDX+1; i++) {
      contextArray.add(null);
    }
    // Every instance, including a parsed one, starts with this host's name and user. Parsing
    // overwrites them only if the input has those fields.
    setHostInformation(contextArray);
  }
  
  /**
   * Gets the message counter. 
   * @return the message counter.
   */
  public Long getMessageCounter() {
    // Returns null when the field is missing or not a decimal number.
    return contextAsLong(MESSAGE_COUNTER_IDX);
  }
  
  /**
   * Tests if it is an response or request context.
   * 
   * @return <code>true</code> if it is a request; <code>false</code> if it is a response.
   */
  public boolean isRequestContext() {
    
    ByteArray result = contextArray.get(MESSAGE_DIRECTION_IDX);
    if (result != null) {
      // The direction is stored as the text "0" or "1". A missing field counts as a response.
      return BroadcastMessageDirection.REQUEST.equals(BroadcastMessageDirection.parse(result.toLong()));
    }
    return false;
  }
  
  /**
   * Gets the hostname.
   * @return the hostname.
   */
  public String getHostname() {
    return contextAsString(HOSTNAME_IDX);
  }

  /**
   * Gets the username.
   * @return the username.
   */
  public String getUsernameContext() {
    return contextAsString(USER_IDX);
  }

  /**
   * Gets the environment context.
   * @return the environment context.
   */
  public String getEnvironmentContext() {
    return contextAsString(ENVIRONMENT_CONTEXT_IDX);
  }

  /**
   * Gets the application context.
   * @return the application context.
   */
  public String getApplicationContext() {
    return contextAsString(APPLICATION_CONTEXT_IDX);
  }

  /**
   * Gets the time stamp when the message was built.
   * @return the time stamp.
   */
  public Date getTimestamp() {
    
    Long result = contextAsLong(TIMESTAMP_IDX);
    if (result != null) {
      return new Date(result);
    }
    return null;
  }
  
  /**
   * Tests if the message is crypted or not.
   * 
   * @return <code>true</code> if it is crypted.
   */
  public boolean isCryptedMessage() {
    // Only the exact text "1" marks a crypted message; anything else, or a missing field, means
    // plain.
    return "1".equals(contextAsString(IS_CRYPTED_IDX));
  }
  
  /**
   * Gets the message id.
   * @return the message id.
   */
  public String getMessageId() {
    return contextAsString(MESSAGEID_IDX);
  }

  /**
   * Gets the message ref id. Only set for response messages.
   * @return the message ref id.
   */
  public String getMessageRefId() {
    return contextAsString(MESSAGEREF_IDX);
  }

  /**
   * Gets the message.
   * @return the message.
   */
  public String getMessage() {
    return contextAsString(MESSAGE_IDX);
  }
  
  /**
   * The decimal text of the message's ByteArray hash code, or "0" when the message was null.
   */
  public String getMessageHash() {
    return contextAsString(HASH_IDX);
  }

  public boolean isValidMessageSignature(PublicKey publicKey, String algorithm) throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException {
    
    // Without a key or an algorithm no check is made and the message counts as valid.
    if (publicKey == null || algorithm == null) {
      return true;
    }
    
    // With a key present, a message lacking a signature or a body fails the check.
    if (contextArray.get(SIGN_IDX) == null || contextArray.get(MESSAGE_IDX) == null) {
      return false;
    }
    
    // Only the message field is verified. The stored signature is Base64 text and is decoded to
    // raw bytes first.
    return SignatureUtil.getInstance().verify(algorithm, publicKey, contextArray.get(MESSAGE_IDX).toBytes(), Base64.getInstance().decode(contextArray.get(SIGN_IDX).toBytes()));
  }
  
  /**
   * Creates a plain request message.
   *
   * @param counter the message counter.
   * @param environmentContext the environment context.
   * @param applicationContext the application context.
   * @param isCryptedMessage set this to <code>true</code> if the message is destined as crypted message.
   * @param messageId the message id.
   * @param message the message.
   * @param privateKey the optional private key for signature (may be <code>null</code>)
   * @param algorithm the signature algorithm (may be <code>null</code>).
   * @return a BroadcastContext object.
   */
  public static BroadcastContext createMessage(long counter, String environmentContext, String applicationContext, boolean isCryptedMessage, String messageId, String message, PrivateKey privateKey, String algorithm) {

    BroadcastContext broadcastContext = new BroadcastContext();
    
    // The counter and timestamp are stored as decimal text so contextAsLong can read them back.
    broadcastContext.contextArray.set(MESSAGE_COUNTER_IDX, broadcastContext.convert(""+counter));
    broadcastContext.contextArray.set(MESSAGE_DIRECTION_IDX, broadcastContext.convert(BroadcastMessageDirection.REQUEST.toString()));
    broadcastContext.contextArray.set(ENVIRONMENT_CONTEXT_IDX, broadcastContext.convert(environmentContext));
    broadcastContext.contextArray.set(APPLICATION_CONTEXT_IDX, broadcastContext.convert(applicationContext));
    // Milliseconds since the epoch, as decimal text.
    broadcastContext.contextArray.set(TIMESTAMP_IDX, broadcastContext.convert(""+Calendar.getInstance().getTime().getTime()));
    
    if (isCryptedMessage) {
      broadcastContext.contextArray.set(IS_CRYPTED_IDX, broadcastContext.convert("1"));
    } else {
      broadcastContext.contextArray.set(IS_CRYPTED_IDX, broadcastContext.convert("0"));
    }
    
    broadcastContext.contextArray.set(MESSAGEID_IDX, broadcastContext.convert(messageId));
    // A request carries an empty ref id rather than null. A response copies the request's id here.
    broadcastContext.contextArray.set(MESSAGEREF_IDX, ByteArray.EMPTY);
    // The hash and the body must come from the same converted bytes. A null message gives hash "0"
    // and an empty body field.
    ByteArray msg = broadcastContext.convert(message);
    if (msg != null) {
      broadcastContext.contextArray.set(HASH_IDX, broadcastContext.convert(""+msg.hashCode()));
    } else {
      broadcastContext.contextArray.set(HASH_IDX, broadcastContext.convert("0"));  
    }
    broadcastContext.contextArray.set(MESSAGE_IDX, msg);
    
    // Must run after MESSAGE_IDX is set, since only that slot is signed.
    signMessage(broadcastContext, privateKey, algorithm);
    
    return broadcastContext;
  }

  /**
   * Creates a plain response message.
   * @param requestBroadcastContext the request content.
   * @param counter the message counter.
   * @param isCryptedMessage set this to <code>true</code> if the message is destined as crypted message.
   * @param messageId the message id.
   * @param message the message.
   * @param privateKey the optional private key for signature (may be <code>null</code>)
   * @param algorithm the signature algorithm (may be <code>null</code>).
   * @return a BroadcastContext object.
   */
  public static BroadcastContext createResponseMessage(BroadcastContext requestBroadcastContext, long counter, boolean isCryptedMessage, String messageId, String message, PrivateKey privateKey, String algorithm) {

    // Environment and application context are taken over from the request.
    BroadcastContext broadcastContext = requestBroadcastContext.clone();
    
    // The copy carries the requester's host and user; these are replaced with this host's values.
    setHostInformation(broadcastContext.contextArray);
    broadcastContext.contextArray.set(MESSAGE_COUNTER_IDX, broadcastContext.convert(""+counter));
    broadcastContext.contextArray.set(MESSAGE_DIRECTION_IDX, broadcastContext.convert(BroadcastMessageDirection.RESPONSE.toString()));
    broadcastContext.contextArray.set(TIMESTAMP_IDX, broadcastContext.convert(""+Calendar.getInstance().getTime().getTime()));

    // Must run before the id is overwritten: the request's id becomes the response's ref id.
    broadcastContext.contextArray.set(MESSAGEREF_IDX, broadcastContext.contextArray.get(MESSAGEID_IDX));
    broadcastContext.contextArray.set(MESSAGEID_IDX, broadcastContext.convert(messageId));

    if (isCryptedMessage) {
      broadcastContext.contextArray.set(IS_CRYPTED_IDX, broadcastContext.convert("1"));
    } else {
      broadcastContext.contextArray.set(IS_CRYPTED_IDX, broadcastContext.convert("0"));
    }

    ByteArray msg = broadcastContext.convert(message);
    if (msg != null) {
      broadcastContext.contextArray.set(HASH_IDX, broadcastContext.convert(""+msg.hashCode()));
    } else {
      broadcastContext.contextArray.set(HASH_IDX, broadcastContext.convert("0"));  
    }
    broadcastContext.contextArray.set(MESSAGE_IDX, msg);

    signMessage(broadcastContext, privateKey, algorithm);
    
    return broadcastContext;
  }
  
  /**
   * Parses the given byte array.
   * 
   * @param inputData the byte array.
   * @return the BroadcastContext or <code>null</code> if the data is not supported.
   */
  public static BroadcastContext parse(byte[] inputData) {
    
    // Null or empty input is not a context.
    if (inputData == null || inputData.length <= 0) {
      return null;
    }

    ByteArray data = new ByteArray(inputData);
    // A frame must start with "[" and end with "]"; anything else is rejected.
    if (!data.startsWith(START_SEPARATOR) || !data.endsWith(END_SEPARATOR)) {
      return null;
    }
    
    // chop separators
    data.chopLeft(START_SEPARATOR.length());
    data.chopRight(END_SEPARATOR.length());
    
    ByteParser parser = new ByteParser();
    parser.init(data);
    parser.addStopBytes(SEPARATOR);
    
    BroadcastContext result = new BroadcastContext();
    
    int i = 0;
    // Fields are split at "|". With fewer than 13 fields the rest keep their defaults: null, or
    // this host's name and user. More than 13 fields rejects the input.
    while(!parser.isEOL()) {
      ByteArray nextData = parser.readBytes();
      if (i > MESSAGE_IDX) {
        return null;
      }
      result.contextArray.set(i, nextData);
      
      // The last field has no trailing separator, so one is read only when more data follows.
      if (!parser.isEOL()) {
        parser.readSeparator();
      }
      i++;
    }
    
    return result;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString() {
    return new ByteArray(toByteArray()).toString();
  }
  
  /**
   * Builds a clone of this object.
   * 
   * @return the cloned object.
   */
  public BroadcastContext clone() {
    // The copy shares the same ByteArray objects as this instance; only the list is new.
    BroadcastContext c = new BroadcastContext();
    for(int i = 0; i < MESSAGE_IDX+1; i++) {
      c.contextArray.set(i, contextArray.get(i));
    }
    return c;
  }

  /**
   * Converts the message into a byte array.
   * @return the byte array.
   */
  public byte[] toByteArray() {
    
    // Output is always 13 fields with 12 separators; null fields become empty. For example, a
    // request with counter 5, no signature and body "hi" gives
    // "[5|0|host|user|env|app|1000|id||||0|<hash>|hi]".
    ByteArray result = new ByteArray(START_SEPARATOR);
    for(int i = 0; i < MESSAGE_IDX+1; i++) {
      
      if (contextArray.get(i) != null) {
        result.append(contextArray.get(i));
      }
      
      // A separator goes between fields, never after the last one.
      if (i < MESSAGE_IDX) {
        result.append(SEPARATOR);
      }
    }

    result.append(END_SEPARATOR);
    return result.toBytes();
  }
  
  /**
   * No signature is written when the algorithm, key or body is missing. Any error while signing
   * leaves the signature slot unchanged and the message is still sent.
   */
  private static void signMessage(BroadcastContext broadcastContext, PrivateKey privateKey, String algorithm) {
    
    ByteArray msg = broadcastContext.contextArray.get(MESSAGE_IDX);
    if (algorithm != null && privateKey != null && msg != null) {
      
      try {
        broadcastContext.contextArray.set(SIGN_IDX, new ByteArray(Base64.getInstance().encode(SignatureUtil.getInstance().sign(algorithm, privateKey, msg.toBytes()))));
      } catch (Exception e) {/* ignore */}
    }
  }
  
  /**
   * Keeps null as null so absent values stay absent fields.
   */
  private ByteArray convert(String data) {
    
    if (data == null) {
      return null;
    }
    
    return new ByteArray(data);
  }
  
  private String contextAsString(int index) {

    ByteArray result = contextArray.get(index);
    if (result != null) {
      return result.toString();
    }
    return null;
  }
  
  /**
   * A non-numeric field yields null instead of an exception.
   */
  private Long contextAsLong(int index) {

    ByteArray result = contextArray.get(index);
    if (result != null) {
      
      try {
        return Long.parseLong(result.toString());
      } catch (Exception e) {
        return null;
      }
      
    }
    return null;
  }
  
  /**
   * Shared by the constructor and createResponseMessage so both stamp this host's identity.
   */
  private static void setHostInformation(List<ByteArray> context) {

    JavaInformation info = new JavaInformation();
    context.set(HOSTNAME_IDX, new ByteArray(info.getHostInformation()));
    context.set(USER_IDX, new ByteArray(info.getUsername()));
  }
  
  /**
   * Holds the direction of the message.
   */
  enum BroadcastMessageDirection {
    REQUEST(0),
    RESPONSE(1);
    
    private int id;
    
    BroadcastMessageDirection(int id) {
      this.id = id; 
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
      // The id text, "0" or "1", is what is written into the direction field.
      return ""+this.id;
    }
    
    /**
     * Parses the given long value for the enumration.
     * @param id the default value.
     * @return the enum reference.
     */
    public static BroadcastMessageDirection parse(long id) {
      // Only 0 means request; every other value is read as a response.
      if (id == 0) {
        return REQUEST;
      }
      return RESPONSE;
    }
  }
}
