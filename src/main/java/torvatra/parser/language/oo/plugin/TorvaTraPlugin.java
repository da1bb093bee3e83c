package torvatra.parser.language.oo.plugin;

import torvatra.logger.LogInformation;

/**
 * Common interface for a plugin.
 */
public interface TorvaTraPlugin
{
    /**
     * Gets the plugin name.
     * 
     * @return the name.
     */
    String getName();

    /**
     * Sets the plugin name.
     * 
     * @param name the name.
     */
    public void setName(String name);

    /**
     * Gets log information for this plugin (used by logging).
     * 
     * @return the logging.
     */
    public LogInformation getLogInformation();

    /**
     * Sets log information for this plugin (used by logging).
     * 
     * @param logInformation the logging.
     */
    public void setLogInformation(LogInformation logInformation);
}
