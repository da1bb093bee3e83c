package torvatra.io.bulkservice.client;

import java.util.List;

import torvatra.io.bulkservice.client.plugin.IBulkServiceConsoleClientPlugin;

/**
 * The context of the bulk service console client, given to each plug-in: the plug-ins and the configuration.
 */
public class BulkServiceConsoleClientContext
{
    /** The plug-ins. */
    private List<IBulkServiceConsoleClientPlugin> pluginClientList;

    /** The configuration. */
    private BulkServiceConsoleClientConfiguration configuration;

    /**
     * Constructor.
     *
     * @param pluginClientList the plug-ins
     * @param configuration the configuration
     */
    public BulkServiceConsoleClientContext(List<IBulkServiceConsoleClientPlugin> pluginClientList, BulkServiceConsoleClientConfiguration configuration)
    {
        // The list is stored as given, not copied, so later changes by the caller or by a plug-in
        // are seen through this context.
        this.pluginClientList = pluginClientList;
        this.configuration = configuration;
    }

    /**
     * Returns the plug-ins.
     *
     * @return the plug-ins
     */
    public List<IBulkServiceConsoleClientPlugin> getPluginClientList()
    {
        // Returns the stored list itself, so every plug-in shares one list and a change made by
        // one is seen by all.
        return pluginClientList;
    }

    /**
     * Returns the configuration.
     *
     * @return the configuration
     */
    public BulkServiceConsoleClientConfiguration getConfiguration()
    {
        return configuration;
    }
}
