package torvatra.net.ssl;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.Properties;

import torvatra.logger.Logger;
import torvatra.resource.Configurator;

/**
 * The SSL settings of the key and trust managers, e.g. <i>ssl.clientAlias</i>,
 * <i>ssl.clientPrivateKey</i> and <i>ssl.clientCertificateChain</i>. Certificates are given as PEM
 * text (one or more <code>-----BEGIN CERTIFICATE-----</code> blocks).
 */
public class SSLConfig
{
    /** The logger. */
    private static final Logger LOG = Logger.getLogger(SSLConfig.class);

    /** The settings. */
    private Properties properties;

    /**
     * Constructor with the settings of the global configuration ({@link Configurator}).
     */
    public SSLConfig()
    {
        // The Properties object is kept, not copied, and read on every call, so later changes to
        // it are seen.
        this(Configurator.getInstance().getConfig());
    }

    /**
     * Constructor.
     *
     * @param properties the settings
     */
    public SSLConfig(Properties properties)
    {
        this.properties = properties;
    }

    /**
     * Returns a setting.
     *
     * @param key the key
     * @return the value, null if it is not set
     */
    public String getProperty(String key)
    {
        return properties.getProperty(key);
    }

    /**
     * Tells if a setting exists.
     *
     * @param key the key
     * @return true if it is set
     */
    public boolean exist(String key)
    {
        return properties.getProperty(key) != null;
    }

    /**
     * Returns the certificate chain of a setting.
     *
     * @param key the key of the PEM text
     * @return the certificates in their order, null if the setting is missing or invalid
     */
    public X509Certificate[] getCertificateChainFromConfiguration(String key)
    {
        String pem = getProperty(key);
        // A blank value counts as missing; it is logged and null is returned.
        if ((pem == null) || (pem.trim().length() == 0))
        {
            LOG.error("No certificate chain found in the configuration: " + key);
            return null;
        }
        try
        {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // generateCertificates reads every PEM block in the text, in order. Trimming removes
            // whitespace around the blocks.
            Collection<? extends Certificate> certificates = factory.generateCertificates(new ByteArrayInputStream(pem.trim().getBytes(StandardCharsets.US_ASCII)));
            // An X.509 factory yields X509Certificate instances, so the typed array can hold them
            // all.
            return certificates.toArray(new X509Certificate[certificates.size()]);
        }
        catch (CertificateException e)
        {
            LOG.error("Invalid certificate chain in the configuration: " + key, e);
            return null;
        }
    }
}
