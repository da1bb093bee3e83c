package torvatra.io.bulkservice.client.plugin;

import java.util.List;

import torvatra.io.bulkservice.client.BulkServiceConsoleClientContext;

/**
 * This is a plugin for the bulk service console client. Every plugin must
 * implement this interface to extends the functionality of the console client.<br>
 * <br>
 * At runtime the 'context' have access to the current configuration (reloading is
 * possible - even after starting the client).
 *
 */
public interface IBulkServiceConsoleClientPlugin
{

    /**
     * Get the alias name of the command.
     * @return the alias name (<i>null</i> or empty means no alias)
     */
    public String getCommandAlias();

    /**
     * Get the command for this plugin.<br>
     * @return the command
     */
    public String getCommand();

    /**
     * Get the description of the command (used for the help).
     * @return the description
     */
    public String getDescription();

    /**
     * This is called if the client is started and the user enters the
     * command, which was specified with 'getCommand'.
     *
     * @param parameter a list of parameter
     * @param context the console context
     * @return true to shut down the client
     */
    public boolean execute(List<String> parameter, BulkServiceConsoleClientContext context);

}
