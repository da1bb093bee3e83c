package torvatra.net.ssl.keymanager;

import torvatra.logger.Logger;

/**
 * This is the default X509 Key manager.
 * <br>
 * It will use the Logger torvatra.net.ssl.keymanager.X509KeyManager.
 */
public class X509KeyManager extends AbstractTorvaTraKeyManager
{
	/** THe version string */
	public static final String VERSION = "$Revision: 1.2 $";

    /**
     * One logger shared by all instances. getLogger hands it to the base class for all key manager
     * output.
     */
    private static Logger log = Logger.getLogger(X509KeyManager.class);
    
    /**
     * This method returns the default logger of this implementation.
     */
    protected Logger getLogger()
    {
        return log;
    }
}
