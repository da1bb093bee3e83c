/*
 * Sends one request to the broadcast address and port through each interface address that the
 * parent's callAllNetworkInterfaces hands to the callback. For each address, processSend opens a
 * new multicast socket bound to that address's network interface, sends the request bytes with
 * sendPackage and then closes the socket. The no-argument constructor reads the address and port
 * from configuration.
 */
package torvatra.net.broadcast;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;

import torvatra.logger.Logger;

/**
 * This client can send broadcast messages.
 */
public class BroadcastClient extends AbstractBroadcastClient implements Serializable {
  private static final long   serialVersionUID                       = 7744360395778542364L;
  private static final Logger log                                    = Logger.getLogger(BroadcastClient.class);

  
  /**
   * Default constructor.<br>
   * Calls {@link #BroadcastClient(InetAddress, int)} with the configured address and port (settings broadcast.address / broadcast.port)
   * @throws UnknownHostException 
   */
  public BroadcastClient() throws UnknownHostException {
    // Both values come from static configured getters; resolving the address may throw
    // UnknownHostException.
    this(getConfiguredBroadcastAddress(), getConfiguredBroadcastPort());
  }    

  
  /**
   * Constructor.<br>
   * @param broadcastAddress the broadcast address
   * @param broadcastPort the broadcast port
   */
  public BroadcastClient(InetAddress broadcastAddress, int broadcastPort) {
    super(broadcastAddress, broadcastPort);
  }


  /**
   * {@inheritDoc}
   */
  @Override
  protected void processSend(MulticastSocket socket, final byte[] request) throws IOException, SocketException {
    super.callAllNetworkInterfaces(new NetworkCallbackInterface() {
      @Override
      public void callback(NetworkInterface networkInterface, InterfaceAddress interfaceAddress, String macAddress) throws IOException {
        InetAddress address = interfaceAddress.getAddress();
        // Interface addresses without an InetAddress get no send.
        if (address != null) {
          MulticastSocket isocket = new MulticastSocket();
          isocket.setBroadcast(true);
          // A fresh socket per callback lets each send leave through its own interface without
          // changing other sockets.
          isocket.setNetworkInterface(networkInterface);
          // The label reads as displayName(address/mac) and names the interface used.
          sendPackage(isocket, networkInterface.getDisplayName() + "(" + address + "/" + macAddress + ")", getBroadcastAddress(), getBroadcastPort(), request);
          isocket.close();
        }
      }
    });
  }

  
  @Override
  protected Logger getLogger() {
    return log;
  }  
}
