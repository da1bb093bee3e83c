package torvatra.net.ssl.trustmanager;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.net.ssl.SSLConfig;

/**
 * The base of the toolkit's trust managers: a certificate chain must be trusted by the JVM's
 * default trust manager (its trust store), and a server certificate must further pass
 * {@link #trustServerCertificate(X509Certificate)}, which subclasses may override.
 */
public abstract class AbstractTorvaTraTrustManager implements TorvaTraTrustManager
{
    /** The log information. */
    private LogInformation logInfo = null;

    /** The SSL settings. */
    private SSLConfig config = null;

    /** The JVM's default trust manager, created on first use. */
    private javax.net.ssl.X509TrustManager defaultTrustManager = null;

    /**
     * Returns the logger.
     *
     * @return the logger
     */
    protected abstract Logger getLogger();

    /**
     * {@inheritDoc}
     */
    public LogInformation getLogInformation()
    {
        return logInfo;
    }

    /**
     * {@inheritDoc}
     */
    public void setLogInformation(LogInformation logInfo)
    {
        this.logInfo = logInfo;
    }

    /**
     * {@inheritDoc}
     */
    public SSLConfig getSSLConfig()
    {
        return config;
    }

    /**
     * {@inheritDoc}
     */
    public void setSSLConfig(SSLConfig config)
    {
        this.config = config;
    }

    /**
     * Checks a client certificate chain with the JVM's default trust manager.
     *
     * @param chain the certificate chain
     * @param authType the authentication type
     * @throws CertificateException if the chain is not trusted
     */
    public void checkClientTrusted(X509Certificate[] chain, String authType)
        throws CertificateException
    {
        getDefaultTrustManager().checkClientTrusted(chain, authType);
    }

    /**
     * Checks a server certificate chain with the JVM's default trust manager and
     * {@link #trustServerCertificate(X509Certificate)}.
     *
     * @param chain the certificate chain
     * @param authType the authentication type
     * @throws CertificateException if the chain is not trusted
     */
    public void checkServerTrusted(X509Certificate[] chain, String authType)
        throws CertificateException
    {
        // The chain is rejected before any check because chain[0] is read below; an empty array
        // would otherwise fail with an index error instead of a CertificateException.
        if ((chain == null) || (chain.length == 0))
        {
            throw new CertificateException("No server certificate!");
        }
        // The trust store check runs first, so trustServerCertificate only ever sees certificates
        // from a chain the JVM already accepts. Swapping the order would let an override see
        // untrusted chains.
        getDefaultTrustManager().checkServerTrusted(chain, authType);
        // In a TLS chain the peer's own certificate comes first, so only that certificate is
        // passed on, not the issuers.
        if (!trustServerCertificate(chain[0]))
        {
            getLogger().warn(getLogInformation(), "Server certificate not trusted: " + chain[0].getSubjectX500Principal());
            throw new CertificateException("Server certificate not trusted: " + chain[0].getSubjectX500Principal());
        }
        if (getLogger().isDebugEnabled())
        {
            getLogger().debug(getLogInformation(), "Server certificate trusted: " + chain[0].getSubjectX500Principal());
        }
    }

    /**
     * Decides if a server certificate which the default trust manager accepted is trusted.
     *
     * @param certificate the server certificate
     * @return true (subclasses may decide otherwise)
     */
    protected boolean trustServerCertificate(X509Certificate certificate)
    {
        return true;
    }

    /**
     * Returns the JVM's default trust manager.
     *
     * @return the trust manager
     * @throws CertificateException if it could not be created
     */
    private synchronized javax.net.ssl.X509TrustManager getDefaultTrustManager()
        throws CertificateException
    {
        // This is synchronized so that concurrent handshakes create the manager once. A failed
        // creation is not cached, and the next call tries again.
        if (defaultTrustManager == null)
        {
            try
            {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                // A null KeyStore makes the factory use the JVM's default trust store.
                factory.init((KeyStore) null);
                for (TrustManager trustManager : factory.getTrustManagers())
                {
                    if (trustManager instanceof javax.net.ssl.X509TrustManager)
                    {
                        // Every X509TrustManager found is assigned, so with several the last one
                        // wins.
                        defaultTrustManager = (javax.net.ssl.X509TrustManager) trustManager;
                    }
                }
            }
            catch (GeneralSecurityException e)
            {
                throw new CertificateException("No default trust manager: " + e.getMessage(), e);
            }
            // The factory returned no X509TrustManager, so every check fails with this message
            // until one can be created.
            if (defaultTrustManager == null)
            {
                throw new CertificateException("No default trust manager found!");
            }
        }
        return defaultTrustManager;
    }
}
