/*
 * Prints the current configuration as two lists, first the global settings and then the
 * connections, each entry showing its key and the string form of its Configuration.
 */
package torvatra.io.bulkservice.client.plugin;

import java.util.List;
import java.util.Map;

import torvatra.io.bulkservice.client.BulkServiceConsoleClientContext;
import torvatra.resource.Configuration;

/**
 * This is a simple show configuration plugin for the bulk service console client.
 *
 */
public class ShowConfigurationClientPlugin extends AbstractBulkServiceConsoleClientPlugin
{
    /**
     * The constructor
     */
    public ShowConfigurationClientPlugin()
    {
        super("config", "c", "Show the client configuration.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(List<String> parameter, BulkServiceConsoleClientContext context)
    {
        logToConsole("\n", true);
        logToConsole("configuration:", true);
        logToConsole("==============\n", true);

        logToConsole("global settings:", true);
        logToConsole("----------------", true);
        // Global entries print their value indented under the key, while connection entries below
        // print the value without indentation.
        for (Map.Entry<String, Configuration> e : context.getConfiguration().getGloablConfiguration().entrySet())
        {
            logToConsole("-" + e.getKey() + ":", true);
            logToConsole("        " + e.getValue(), true);
        }

        logToConsole("connections:", true);
        logToConsole("------------", true);
        for (Map.Entry<String, Configuration> e : context.getConfiguration().getConnectionConfiguration().entrySet())
        {
            logToConsole("-" + e.getKey() + ":", true);
            logToConsole("" + e.getValue(), true);
        }

        // Returning false keeps the console running.
        return false;
    }
}
