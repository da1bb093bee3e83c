package torvatra.io.bulkservice.client.plugin;

import java.util.List;

import torvatra.io.bulkservice.client.BulkServiceConsoleClientContext;

/**
 * This is a simple shutdown plugin for the bulk service console client.
 *
 */
public class ShutdownClientPlugin extends AbstractBulkServiceConsoleClientPlugin
{
    /**
     * The constructor
     */
    public ShutdownClientPlugin()
    {
        // This is the only shown plugin whose execute returns true, which asks the client to shut
        // down.
        super("quit", "q", "Shutdown this client.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(List<String> parameter, BulkServiceConsoleClientContext context)
    {
        // Parameters and context are ignored; entering the command always ends the session.
        return true;
    }

}
