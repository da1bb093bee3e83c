package torvatra.io.bulkservice.client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import torvatra.io.bulkservice.client.plugin.CopyBulkServiceClientPlugin;
import torvatra.io.bulkservice.client.plugin.HelpConsoleClientPlugin;
import torvatra.io.bulkservice.client.plugin.IBulkServiceConsoleClientPlugin;
import torvatra.io.bulkservice.client.plugin.LoadConfigurationClientPlugin;
import torvatra.io.bulkservice.client.plugin.ShowConfigurationClientPlugin;
import torvatra.io.bulkservice.client.plugin.ShutdownClientPlugin;
import torvatra.io.bulkservice.client.plugin.StructureBulkServiceClientPlugin;
import torvatra.logger.Logger;
import torvatra.util.ParameterExecutionHolder;
import torvatra.util.application.AbstractConsoleApplication;
import torvatra.util.application.GenericApplicationStarter;

/**
 * The bulk service console client: reads a command line, finds the plug-in by its command or alias (the first in the list of
 * plug-ins, so the alias "c" means config) and runs it with the parameters (the rest of the line, split at blanks) and the
 * context. A plug-in which returns true ends the client.<br>
 * Start: <code>GenericApplicationStarter -type torvatra.io.bulkservice.client.BulkServiceConsoleClient</code>.
 */
public class BulkServiceConsoleClient extends AbstractConsoleApplication
{
    /** The logger. */
    private static final Logger LOG = Logger.getLogger(BulkServiceConsoleClient.class);

    /** The context. */
    private BulkServiceConsoleClientContext context;

    /**
     * Constructor.
     */
    public BulkServiceConsoleClient()
    {
        super();
        // The order of this list is the lookup order. handleConsoleCommand takes the first plug-in
        // whose command or alias matches, so an earlier plug-in wins a clash.
        List<IBulkServiceConsoleClientPlugin> pluginList = new ArrayList<IBulkServiceConsoleClientPlugin>();
        pluginList.add(new HelpConsoleClientPlugin());
        pluginList.add(new LoadConfigurationClientPlugin());
        pluginList.add(new ShowConfigurationClientPlugin());
        pluginList.add(new StructureBulkServiceClientPlugin());
        pluginList.add(new CopyBulkServiceClientPlugin());
        pluginList.add(new ShutdownClientPlugin());
        context = new BulkServiceConsoleClientContext(pluginList, new BulkServiceConsoleClientConfiguration());
    }

    /**
     * Starts the client.
     *
     * @param args the program arguments
     */
    public static void main(String[] args)
    {
        // The type parameter is put first so the generic starter creates this class. The caller's
        // arguments follow unchanged.
        List<String> list = new ArrayList<String>();
        list.add(GenericApplicationStarter.TYPE_PARAMETER);
        list.add(BulkServiceConsoleClient.class.getName());
        list.addAll(Arrays.asList(args));
        GenericApplicationStarter.main(list.toArray(new String[list.size()]));
    }

    /**
     * Returns the context.
     *
     * @return the context
     */
    public BulkServiceConsoleClientContext getContext()
    {
        return context;
    }

    /** {@inheritDoc} */
    @Override
    protected boolean handleConsoleCommand(String command)
    {
        // Splitting a blank line yields one empty token, e.g. "   " trims to "" and splits to
        // [""]. The filter below drops it.
        List<String> token = new ArrayList<String>();
        for (String t : command.trim().split("\\s+"))
        {
            if (!t.isEmpty())
            {
                token.add(t);
            }
        }
        // A blank line does nothing and keeps the client running.
        if (token.isEmpty())
        {
            return false;
        }
        String name = token.get(0);
        for (IBulkServiceConsoleClientPlugin plugin : context.getPluginClientList())
        {
            // Matching is exact and case-sensitive.
            if (name.equals(plugin.getCommand()) || name.equals(plugin.getCommandAlias()))
            {
                LOG.debug("Execute " + plugin.getCommand() + " " + token.subList(1, token.size()));
                // subList is only a view of token, so the plug-in gets its own copy. For example,
                // "copy a b" passes [a, b] to the copy plug-in.
                return plugin.execute(new ArrayList<String>(token.subList(1, token.size())), context);
            }
        }
        // An unknown command returns false, so the client keeps running.
        echoInvalidCommand(name + " (see help)");
        return false;
    }

    /** {@inheritDoc} */
    @Override
    protected List<ParameterExecutionHolder> initParameters()
    {
        return new ArrayList<ParameterExecutionHolder>();
    }

    /** {@inheritDoc} */
    @Override
    protected Logger getLogger()
    {
        return LOG;
    }

    /** {@inheritDoc} */
    @Override
    protected String getAdditionalVersionText()
    {
        return "bulk service console client";
    }
}
