package torvatra.net.ssl.trustmanager;

import java.security.cert.X509Certificate;

import torvatra.logger.Logger;

/**
 * Implements the default torvatra trust manager.
 * This implementation returns no accepted certificate issuers.
 *
 */
public class X509TrustManager extends AbstractTorvaTraTrustManager
{
	/** The version string */
	public static final String VERSION = "$Revision: 1.5 $";

    private static Logger log = Logger.getLogger(X509TrustManager.class);
    
    /**
     * {@inheritDoc}
     */
    public X509Certificate[] getAcceptedIssuers()
    {
        // Returns an empty array rather than null, so callers can iterate the result without a
        // null check.
        return new X509Certificate[0];
    }
    
    /**
     * {@inheritDoc}
     */
    protected Logger getLogger()
    {
        return log;
    }
}
