/*
 * Loads or reloads the console configuration from an optional file name, then lists the connection
 * names it now holds, numbered from 1.
 */
package torvatra.io.bulkservice.client.plugin;

import java.io.IOException;
import java.util.List;

import torvatra.io.bulkservice.client.BulkServiceConsoleClientContext;

/**
 * This is a simple load configuration plugin for the bulk service console client.
 *
 */
public class LoadConfigurationClientPlugin extends AbstractBulkServiceConsoleClientPlugin
{
    /**
     * The constructor
     */
    public LoadConfigurationClientPlugin()
    {
        super("load", "l", "Load the configuration.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(List<String> parameter, BulkServiceConsoleClientContext context)
    {
        String configFilename = "";
        // Without a parameter, an empty file name is passed to load.
        if ((parameter != null) && (parameter.size() > 0))
        {
            configFilename = parameter.get(0);
        }

        // The configuration's isNew state only selects the wording, "Load" or "Reload"; the load
        // call is the same either way.
        if (context.getConfiguration().isNew())
        {
            logToConsole("Load configuration " + configFilename + "...", false);
        }
        else
        {
            logToConsole("\nReload configuration " + configFilename + "...", false);
        }
        try
        {
            context.getConfiguration().load(configFilename);
            // The message starts with a space so that it continues the progress line written
            // above.
            logToConsole(" successful loaded " + context.getConfiguration().getConnectionConfiguration().size() + " connection point(s).", true);
            // The counter numbers the connection keys in the order the map's key set returns them.
            int i = 1;
            for (String key : context.getConfiguration().getConnectionConfiguration().keySet())
            {
                logToConsole(" " + i + ") " + key, true);
                i++;
            }
            logToConsole("", true);
        }
        catch (IOException e)
        {
            // A failed load is reported only on the console; the command still returns false, so
            // the client stays up.
            logToConsole(" could not load configuration (" + e.getMessage() + ")!", true);
        }

        return false;
    }
}
