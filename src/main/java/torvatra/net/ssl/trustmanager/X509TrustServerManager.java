package torvatra.net.ssl.trustmanager;

import java.security.cert.X509Certificate;

/**
 * Implements the trust server manager.<br>
 * The server certificate check can be modified in this class via overwriting 
 * the protected method <code>trustServerCertificate(X509Certificate certificate)</code>. 
 *
 */
public class X509TrustServerManager extends X509TrustManager
{
    /**
     * {@inheritDoc}
     */
    protected boolean trustServerCertificate(X509Certificate certificate)
    {
        // Accepts no server certificate. Subclasses override this to decide which server
        // certificates to trust.
        return false;
    }

}
