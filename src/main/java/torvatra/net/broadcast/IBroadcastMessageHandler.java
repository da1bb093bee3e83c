package torvatra.net.broadcast;

import java.security.PublicKey;
import java.util.Date;

/**
 * Receives the broadcast messages which passed all filters of a broadcast server.
 */
public interface IBroadcastMessageHandler {

  /**
   * Called for each new received message.
   * 
   * @param messageCounter the message counter of the sender
   * @param requestDirection true for a request, false for a response
   * @param timestamp the time the sender built the message
   * @param ipAddress the sender address
   * @param hostname the host name of the sender
   * @param username the user name of the sender
   * @param environmentContext the environment context of the sender
   * @param applicationContext the application context of the sender
   * @param sendedSecure true if the message was sent encrypted
   * @param messageId the message id
   * @param message the (decrypted or decoded) message
   * @param messageHash the hash of the message as sent
   * @param signaturePublicKey the public key which verified the signature, null if none did
   * @param isValidSigned true if one of the signature public keys verified the signature
   */
  void receiveMessage(long messageCounter, boolean requestDirection, Date timestamp, String ipAddress, String hostname, String username,
                      String environmentContext, String applicationContext, boolean sendedSecure, String messageId, String message,
                      String messageHash, PublicKey signaturePublicKey, boolean isValidSigned);
}
