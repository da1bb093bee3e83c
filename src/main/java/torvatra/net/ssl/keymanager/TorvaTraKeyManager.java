package torvatra.net.ssl.keymanager;

import torvatra.logger.LogInformation;
import torvatra.net.ssl.SSLConfig;

/**
 * Interface of all TorvaTra keymanager.
 * 
 */
public interface TorvaTraKeyManager extends javax.net.ssl.X509KeyManager
{
    /**
     * Returns the current log information.
     * @return the log information.
     */
    LogInformation          getLogInformation();
    
    /**
     * Sets the current log information.
     * @param logInfo the new log information.
     */
    void                    setLogInformation(LogInformation logInfo);

    /**
     * Return the current config.
     * @return the sslconfig.
     */
    SSLConfig getSSLConfig();

    /**
     * Set the new configuration.
     * @param config the ssl config.
     */
    void setSSLConfig(SSLConfig config);
        
}
