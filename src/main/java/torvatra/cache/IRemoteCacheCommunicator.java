package torvatra.cache;

import torvatra.cache.impl.IRemoteCacheCommunicatorCommandInterface;

/**
 * Sends the cache commands to the remote peers and applies the commands received from them to the
 * cache administration.
 */
public interface IRemoteCacheCommunicator extends IRemoteCacheCommunicatorCommandInterface
{
  /**
   * Binds the communicator to the administration that applies the received commands.
   * 
   * @param cacheAdministration the cache administration
   */
  void init(ICacheAdministration cacheAdministration);

  /**
   * Returns true if commands are sent and received.
   * 
   * @return true if active
   */
  boolean isActive();

  /**
   * Starts or stops sending and receiving commands.
   * 
   * @param isActive true to activate
   */
  void setIsActive(boolean isActive);
}
