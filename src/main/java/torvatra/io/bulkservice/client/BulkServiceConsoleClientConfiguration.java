package torvatra.io.bulkservice.client;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

import torvatra.resource.Configuration;
import torvatra.resource.ResourceManager;
import torvatra.util.NaturalOrderMap;

/**
 * The configuration of the bulk service console client, loaded from a properties file. Each key is
 * <code>&lt;name&gt;.&lt;key&gt;</code>: the name <code>global</code> holds the global settings (the defaults of all connections),
 * every other name is a connection, e.g.
 *
 * <pre>
 * global.encoding=UTF-8
 * source.resource=data/in.csv
 * target.type=excel
 * target.resource=data/out.xlsx#Data
 * failure.resource=data/failure.csv
 * </pre>
 */
public class BulkServiceConsoleClientConfiguration
{
    /** The name of the global settings. */
    public static final String GLOBAL = "global";

    /** The global settings. */
    private Map<String, Configuration> globalConfiguration;

    /** The connections by name. */
    private Map<String, Configuration> connectionConfiguration;

    /** True until a configuration was loaded. */
    private boolean isNew;

    /**
     * Constructor of an empty configuration.
     */
    public BulkServiceConsoleClientConfiguration()
    {
        // Empty until load succeeds, so the getters never return null.
        globalConfiguration = new NaturalOrderMap<String, Configuration>();
        connectionConfiguration = new NaturalOrderMap<String, Configuration>();
        isNew = true;
    }

    /**
     * Tells if no configuration was loaded yet.
     *
     * @return true if none was loaded
     */
    public boolean isNew()
    {
        return isNew;
    }

    /**
     * Loads a configuration file; it replaces the current configuration only if it could be read.
     *
     * @param fileName the file name
     * @throws IOException if the file could not be read or holds a key without name
     */
    public synchronized void load(String fileName) throws IOException
    {
        Properties prop = new Properties();
        // The file name is mapped by the resource manager before opening. try-with-resources
        // closes the stream even when reading fails.
        try (InputStream input = new FileInputStream(ResourceManager.getInstance().getMappedResourceName(fileName)))
        {
            prop.load(input);
        }
        // The file is parsed into new maps, so a rejected key leaves the previous configuration
        // and isNew as they were.
        Map<String, Configuration> global = new NaturalOrderMap<String, Configuration>();
        Map<String, Configuration> connections = new NaturalOrderMap<String, Configuration>();
        for (String key : prop.stringPropertyNames())
        {
            // The key is split at the first dot only, e.g. "target.resource.x" gives name "target"
            // and key "resource.x". A key without a dot, starting with one or ending with one is
            // rejected.
            int idx = key.indexOf('.');
            if (idx <= 0 || idx == key.length() - 1)
            {
                throw new IOException("Invalid key '" + key + "', expected <name>.<key>");
            }
            String name = key.substring(0, idx);
            // Only the exact, case-sensitive name "global" goes to the global map, so that map
            // holds at most one entry.
            Map<String, Configuration> target = GLOBAL.equals(name) ? global : connections;
            Configuration config = target.get(name);
            if (config == null)
            {
                config = new Configuration();
                target.put(name, config);
            }
            config.setProperty(key.substring(idx + 1), prop.getProperty(key));
        }
        // Both maps are swapped only after all keys are valid. Maps handed out earlier keep their
        // old contents.
        globalConfiguration = global;
        connectionConfiguration = connections;
        isNew = false;
    }

    /**
     * Returns the connections by name.
     *
     * @return the connections
     */
    public Map<String, Configuration> getConnectionConfiguration()
    {
        return connectionConfiguration;
    }

    /**
     * Returns the global settings (under the name {@link #GLOBAL}).
     *
     * @return the global settings
     */
    public Map<String, Configuration> getGloablConfiguration()
    {
        return globalConfiguration;
    }
}
