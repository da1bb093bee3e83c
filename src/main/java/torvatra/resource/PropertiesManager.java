/*
 * Loads and saves java.util.Properties through the FileCacheManager stream hooks. Loading parses
 * the whole stream into a new Properties object. Saving writes either a Properties object or the
 * properties of a Configuration, with a header comment taken from the config. The byte count that
 * saving returns comes from a counting wrapper around the output stream, and any other object type
 * is logged as a warning and rejected with an IOException.
 */
package torvatra.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import torvatra.io.ByteCounterOutputStream;
import torvatra.logger.BootstrapLog;
import torvatra.logger.Level;

/**
 * The file cache for properties managed by the {@link ResourceManager}.
 * The properties manager must support the following parameter: "filename".
 * <p> 
 * For further documentation see {@link FileCacheManager}.
 *
 */
public class PropertiesManager extends FileCacheManager
{
    /** the serialization id */
    private static final long serialVersionUID = 3436939508874322589L;

    /**
     * Constructor of the PropertiesManager.
     */
    public PropertiesManager()
    {
        super();
    }

    /**
     * Constructor of the PropertiesManager.
     * 
     * @param cacheSize the cache size
     */
    public PropertiesManager(int cacheSize)
    {
        super(cacheSize);
    }

    /*
     * (non-Javadoc)
     * 
     * @see torvatra.resource.FileCacheManager#loadObjectFromStream(java.lang.String, java.io.InputStream,
     * torvatra.resource.ResourceConfig)
     */
    @Override
    protected Object loadObjectFromStream(String resourceName, InputStream in, ResourceConfig config) throws IOException
    {
        Properties prop = new Properties();
        // Properties.load reads key=value lines in the ISO 8859-1 encoding, so characters outside
        // it must appear escaped in the file.
        prop.load(in);
        return prop;
    }

    /*
     * (non-Javadoc)
     * 
     * @see torvatra.resource.FileCacheManager#saveObjectToStream(java.lang.String, java.io.OutputStream, java.lang.Object,
     * torvatra.resource.ResourceConfig)
     */
    @Override
    protected long saveObjectToStream(String resourceName, OutputStream out, Object obj, ResourceConfig config) throws IOException
    {
        Properties prop = null;
        if (obj instanceof Properties)
        {
            prop = (Properties)obj;

            String description = "";
            if (config != null)
            {
                // The header comment defaults to an empty string when the config lacks the
                // property, and Properties.store also writes its own timestamp comment line.
                description = config.getProperty("resource.propertiesDescritption", "");
            }
            // The wrapper counts every byte that store writes, including the comment and timestamp
            // lines, and that total is the method's result.
            ByteCounterOutputStream counterStream = new ByteCounterOutputStream(out);
            prop.store(counterStream, description);
            counterStream.flush();
            return counterStream.getNumberOfBytes();
        }
        else if (obj instanceof Configuration)
        {
            Configuration c = (Configuration)obj;
            // A Configuration is saved through its properties, with the same header and byte
            // counting as the Properties branch.
            prop = c.getProperties();

            String description = "";
            if (config != null)
            {
                description = config.getProperty("resource.propertiesDescritption", "");
            }
            ByteCounterOutputStream counterStream = new ByteCounterOutputStream(out);
            prop.store(counterStream, description);
            counterStream.flush();
            return counterStream.getNumberOfBytes();
        }
        else
        {
            BootstrapLog.log(PropertiesManager.class, Level.WARN, "Given object is not a properties object!");
            // Any other type, including null, ends here, so nothing is written to the stream.
            throw new IOException("Given object is not a properties object!");
        }
    }

}
