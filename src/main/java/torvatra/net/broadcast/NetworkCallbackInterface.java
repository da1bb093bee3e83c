package torvatra.net.broadcast;

import java.io.IOException;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;

/**
 * Called for each network interface address by
 * {@link AbstractBroadcastCommunication#callAllNetworkInterfaces(NetworkCallbackInterface)}.
 */
public interface NetworkCallbackInterface {

  /**
   * Called for one address of a network interface.
   * 
   * @param networkInterface the network interface
   * @param interfaceAddress the address of the interface
   * @param macAddress the hardware address as text (xx:xx:...), empty if it has none
   * @throws IOException in case of errors
   */
  void callback(NetworkInterface networkInterface, InterfaceAddress interfaceAddress, String macAddress) throws IOException;
}
