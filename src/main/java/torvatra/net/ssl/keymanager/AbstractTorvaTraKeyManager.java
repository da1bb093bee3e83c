package torvatra.net.ssl.keymanager;

import java.net.Socket;
import java.security.NoSuchAlgorithmException;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.spec.InvalidKeySpecException;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.net.ssl.SSLConfig;
import torvatra.security.cert.PKIUtil;
import torvatra.util.ByteArray;

/**
 * Implements a simple keymanager for configuration based private and public keys. 
 *
 */
public abstract class AbstractTorvaTraKeyManager implements TorvaTraKeyManager
{
    private LogInformation logInfo = null;
    private SSLConfig config = null;
    protected PKIUtil pkiUtil = null;

    /**
     * This method returns a simple Logger.
     * @return the logger.
     */
    protected abstract Logger getLogger();
    
    /**
     * @see torvatra.net.ssl.keymanager.TorvaTraKeyManager#getLogInformation()
     */
    public LogInformation getLogInformation()
    {
        return logInfo;
    }
    
    /**
     * @see torvatra.net.ssl.keymanager.TorvaTraKeyManager#setLogInformation(torvatra.logger.LogInformation)
     */
    public void setLogInformation(LogInformation logInfo)
    {
        this.logInfo = logInfo;
    }

    /**
     * @see torvatra.net.ssl.keymanager.TorvaTraKeyManager#getSSLConfig()
     */
    public SSLConfig getSSLConfig()
    {
        return config;
    }

    /**
     * @see torvatra.net.ssl.keymanager.TorvaTraKeyManager#setSSLConfig(torvatra.net.ssl.SSLConfig)
     */
    public void setSSLConfig(SSLConfig config)
    {
        this.config = config;
    }
        
    /**
     * This method returns the certificate chain configured under attribute <i>ssl.clientCertificateChain</i>.
     * @see javax.net.ssl.X509KeyManager#getCertificateChain(java.lang.String)
     */
    public X509Certificate[] getCertificateChain(String alias)
    {
        Logger log = getLogger();
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Send " + alias + " certificates.");
        }
        log.increaseHierarchyLevel(getLogInformation());
        // The alias argument is not used: every alias gets the same chain from
        // ssl.clientCertificateChain. The level is raised and lowered around the lookup so its log
        // output is nested.
        X509Certificate[] certs = config.getCertificateChainFromConfiguration("ssl.clientCertificateChain");
        log.decreaseHierarchyLevel(getLogInformation());
        return certs;
    }

    /**
     * This method must return all client aliases.
     * @see javax.net.ssl.X509KeyManager#getClientAliases(java.lang.String, java.security.Principal[])
     */
    public String[] getClientAliases(String keyType, Principal[] issuers)
    {
        Logger log = getLogger();
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Get client aliases: " + keyType);
        }
        String alias = config.getProperty("ssl.clientAlias");
        // Null and empty both become "", so the result always has exactly one non-null element.
        if ((alias == null) || (alias.length() <= 0))
        {
            alias = "";
        }
        return new String[] { alias };
    }
    
    /**
     * This method returns the server alias, it is the alias configured under attribute <i>ssl.clientAlias</i> in the configuration file.
     * @see javax.net.ssl.X509KeyManager#chooseServerAlias(java.lang.String, java.security.Principal[], java.net.Socket)
     */
    public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket)
    {
        // Returns a key type name, not a keystore alias. "DSA" is the fallback when keyType is
        // null; null is returned when the requested type does not match the configured alias.
        String returnType = "DSA";
        if (keyType != null)
        {
            // With both alias and private key configured, the alias acts as a key type name. Alias
            // "rsa" with keyType "RSA" returns "RSA". Without them, the requested type is returned
            // unchanged.
            if (config.exist("ssl.clientAlias") && config.exist("ssl.clientPrivateKey"))
            {
                String alias = config.getProperty("ssl.clientAlias");
                if (alias.equalsIgnoreCase(keyType))
                {
                    returnType = keyType;
                }
                else
                {
                    returnType = null;
                }
            }
            else
            {
                returnType = keyType;
            }
        }
        Logger log = getLogger();
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Choose " + returnType + " as server alias.");
        }
        return returnType;
    }

    /**
     * This method returns the alias configured under attribute <i>ssl.clientAlias</i>, or an empty string if none is set.
     * @see javax.net.ssl.X509KeyManager#getServerAliases(java.lang.String, java.security.Principal[])
     */
    public String[] getServerAliases(String keyType, Principal[] issuers)
    {
        Logger log = getLogger();
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Get server aliases: " + keyType);
        }
        String alias = config.getProperty("ssl.clientAlias");
        // Null and empty both become "", so the result always has exactly one non-null element.
        if ((alias == null) || (alias.length() <= 0))
        {
            alias = "";
        }
        return new String[] { alias };
    }
        
    /**
     * This method returns the client alias, it is the alias configured under attribute <i>ssl.clientAlias</i> in the configuration file.
     * @see javax.net.ssl.X509KeyManager#chooseClientAlias(java.lang.String[], java.security.Principal[], java.net.Socket)
     */
    public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket)
    {
        // Same fallback rule as chooseServerAlias. The returned type is what getPrivateKey later
        // receives as its alias.
        String returnType = "DSA";
        if (keyType != null)
        {
            if (config.exist("ssl.clientAlias") && config.exist("ssl.clientPrivateKey"))
            {
                String alias = config.getProperty("ssl.clientAlias");
                // The loop does not stop on a match, so the last matching entry wins. Null entries
                // are skipped; without a match null is returned.
                returnType = null;
                for (int i=0; i<keyType.length; i++)
                {
                    String type = keyType[i];
                    if (type != null)
                    {
                        if (alias.equalsIgnoreCase(type))
                        {
                            returnType = type;
                        }
                    }
                } 
            }
            else
            {
                // Requires at least one entry; the first requested type is taken as is.
                returnType = keyType[0];
            }
        }
        Logger log = getLogger();
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Choose " + returnType + " as client alias.");
        }
        return returnType;
    }
    
    /**
     * This method returns the private key for the given alias.
     * @see javax.net.ssl.X509KeyManager#getPrivateKey(java.lang.String)
     */
    public PrivateKey getPrivateKey(String alias)
    {
        Logger log = getLogger();
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "Send " + alias + " private key.");
        }
        log.increaseHierarchyLevel(getLogInformation());
        // Only "RSA" or "DSA" (any case) yields a key; any other alias gives null.
        PrivateKey key = getPrivateKeyFromConfiguration(alias);
        log.decreaseHierarchyLevel(getLogInformation());
        return key;
    }
    
    /**
     * This method returns the private key for the given alias.
     * @param alias the alias of the key (DSA or RSA).
     * @return the private key.
     */
    protected PrivateKey getPrivateKeyFromConfiguration(String alias)
    {
        Logger log = getLogger();
        // Only this method checks config for null. The other methods dereference it directly, so
        // setSSLConfig must be called before they run.
        if ((config != null) && (config.exist("ssl.clientPrivateKey")))
        {
            // Created on first use. Because the field is protected, a subclass may set its own
            // instance beforehand.
            if (pkiUtil == null)
            {
                pkiUtil = new PKIUtil(getLogInformation());
            }
            String key = config.getProperty("ssl.clientPrivateKey");
            // An empty value is treated the same as a missing one.
            if ((key != null) && (key.length() != 0))
            {
                PrivateKey privateKey = null;
                try
                {
                    if ("RSA".equalsIgnoreCase(alias))
                    {
                        privateKey = pkiUtil.getRSAPrivateKey(new ByteArray(key));
                    }
                    else if ("DSA".equalsIgnoreCase(alias))
                    {
                        privateKey = pkiUtil.getDSAPrivateKey(new ByteArray(key));
                    }
                    else
                    {
                        log.error(getLogInformation(), "Unknown alias found: " + alias);
                    }
                }
                catch (NoSuchAlgorithmException e)
                {
                    log.error(getLogInformation(), "Could not convert the private key from configuration: no such algorithm found!", e);
                }
                catch (InvalidKeySpecException e)
                {
                    log.error(getLogInformation(), "Could not convert the private key from configuration: invalid key!", e);
                }
                // Also reached after a caught exception or an unknown alias, so such failures log
                // two errors.
                if (privateKey == null)
                {
                    log.error(getLogInformation(), "Invalid empty private key!");
                }
                // Failures are reported as null and log entries, never as an exception to the
                // caller.
                return privateKey;
            }
            else
            {
                log.error(getLogInformation(), "No private key found in configuration!");
            }
        }
        else
        {
            log.error(getLogInformation(), "Could not found private key in configuration!");
        }
        return null;
    }
}
