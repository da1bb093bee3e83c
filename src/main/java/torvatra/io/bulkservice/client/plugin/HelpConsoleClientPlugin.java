/*
 * Prints a command reference by walking the plugin list held in the console context, one line per
 * plugin with its command and description.
 */
package torvatra.io.bulkservice.client.plugin;

import java.util.List;

import torvatra.io.bulkservice.client.BulkServiceConsoleClientContext;
import torvatra.util.StringHelper;

/**
 * This plugin prints the help.
 *
 */
public class HelpConsoleClientPlugin extends AbstractBulkServiceConsoleClientPlugin
{
    /**
     * The constructor
     */
    public HelpConsoleClientPlugin()
    {
        super("help", "h", "Show the help of the console client.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(List<String> parameter, BulkServiceConsoleClientContext context)
    {
        logToConsole("\nHelp to all available commands:\n", true);

        for (IBulkServiceConsoleClientPlugin plugin : context.getPluginClientList())
        {
            // The command is laid out in a 10-character block and the description in a
            // 50-character block, both indented by four spaces.
            String helpLine = "" + StringHelper.getFormatedBlockString("    ", plugin.getCommand(), 10, true, false, true)
                + StringHelper.getFormatedBlockString("    ", plugin.getDescription(), 50, true, false, false);

            logToConsole(helpLine, true);
        }
        logToConsole("\n", true);

        // Returning false keeps the console running after the help is shown.
        return false;
    }
}
