package torvatra.net.ssl;

import java.security.GeneralSecurityException;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import torvatra.logger.LogInformation;
import torvatra.net.ssl.keymanager.TorvaTraKeyManager;
import torvatra.net.ssl.keymanager.X509KeyManager;
import torvatra.net.ssl.trustmanager.TorvaTraTrustManager;
import torvatra.net.ssl.trustmanager.X509TrustManager;

/**
 * Builds the TLS context of https connections from a key manager and a trust manager which take
 * their settings from a {@link SSLConfig}.
 */
public class SSLManager
{
    /** The protocol of the context. */
    private static final String PROTOCOL = "TLS";

    /** The key manager. */
    private TorvaTraKeyManager keyManager;

    /** The trust manager. */
    private TorvaTraTrustManager trustManager;

    /** The context, created on first use. */
    private SSLContext sslContext;

    /**
     * Constructor with the default {@link X509KeyManager} and {@link X509TrustManager}.
     *
     * @param config the SSL settings
     * @param logInfo the log information, may be null
     */
    public SSLManager(SSLConfig config, LogInformation logInfo)
    {
        this(config, logInfo, new X509KeyManager(), new X509TrustManager());
    }

    /**
     * Constructor.
     *
     * @param config the SSL settings
     * @param logInfo the log information, may be null
     * @param keyManager the key manager
     * @param trustManager the trust manager
     */
    public SSLManager(SSLConfig config, LogInformation logInfo, TorvaTraKeyManager keyManager, TorvaTraTrustManager trustManager)
    {
        this.keyManager = keyManager;
        this.trustManager = trustManager;
        // The managers get their settings here, before the context that uses them is built.
        keyManager.setSSLConfig(config);
        keyManager.setLogInformation(logInfo);
        trustManager.setSSLConfig(config);
        trustManager.setLogInformation(logInfo);
        // The context is built on the first getSSLContext call.
        this.sslContext = null;
    }

    /**
     * Returns the TLS context.
     *
     * @return the context
     * @throws GeneralSecurityException if it could not be created
     */
    public synchronized SSLContext getSSLContext()
        throws GeneralSecurityException
    {
        if (sslContext == null)
        {
            SSLContext context = SSLContext.getInstance(PROTOCOL);
            // Only these two managers are used. A null SecureRandom makes the context use the
            // default source.
            context.init(new KeyManager[] { keyManager }, new TrustManager[] { trustManager }, null);
            // The context is assigned only after init succeeds, so a failed init leaves null and
            // the next call tries again.
            sslContext = context;
        }
        return sslContext;
    }

    /**
     * Returns the socket factory of the TLS context.
     *
     * @return the socket factory
     * @throws GeneralSecurityException if the context could not be created
     */
    public SSLSocketFactory getSSLSocketFactory()
        throws GeneralSecurityException
    {
        // Every call returns the factory of the same shared context.
        return getSSLContext().getSocketFactory();
    }
}
