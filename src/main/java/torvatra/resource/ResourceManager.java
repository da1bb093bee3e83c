package torvatra.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.Logger;
import torvatra.util.ProgressMonitor;

/**
 * The resource manager maps resource names and hands out the streams of resources through the
 * resource handlers.
 * <p>
 * A resource name is mapped by the global configuration ({@link Configurator#getConfig()}): the key
 * "resource.mapping." followed by the name gives the name to use instead, e.g.
 * <code>resource.mapping.config/torvatra.cfg=test.cfg</code>.
 * <p>
 * The handler is chosen by the mapped name: names starting with "jdbc:" go to the
 * {@link JDBCResourceHandler}, names ending with ".gz" to the {@link GZIPResourceHandler}, all others
 * to the {@link FileResourceHandler}.
 *
 */
public final class ResourceManager
{
    /** the logger */
    private static final Logger LOG = Logger.getLogger(ResourceManager.class);

    /** the prefix of the mapping keys in the global configuration */
    public static final String MAPPING_PREFIX = "resource.mapping.";

    /** singleton instance */
    private static final ResourceManager INSTANCE = new ResourceManager();

    /** the created resource handlers by class name */
    private Map<String, AbstractResourceHandler> resourceHandlerCache;

    /**
     * Hidden constructor.
     */
    private ResourceManager()
    {
        // Concurrent map, so handler lookups need no lock.
        resourceHandlerCache = new ConcurrentHashMap<String, AbstractResourceHandler>();
    }

    /**
     * Returns the singleton instance.
     *
     * @return the singleton instance
     */
    public static ResourceManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the mapped name of a resource.
     *
     * @param resourceName the resource name
     * @return the mapped name or the given name if there is no mapping for it
     */
    public String getMappedResourceName(String resourceName)
    {
        if (resourceName == null)
        {
            // A null name stays null; getResourceHandler then rejects it with an IOException.
            return null;
        }

        // The global configuration is read on every call, so changed mappings apply to the next
        // stream opened.
        Properties config = Configurator.getInstance().getConfig();
        String mappedName = null;
        if (config != null)
        {
            mappedName = config.getProperty(MAPPING_PREFIX + resourceName);
        }

        // A mapping to the same name counts as none. Mapping is applied once: with a→b and b→c,
        // "a" gives "b".
        if (mappedName == null || mappedName.equals(resourceName))
        {
            return resourceName;
        }
        LOG.debug("Mapping found for file '" + resourceName + "' to '" + mappedName + "'");
        return mappedName;
    }

    /**
     * Opens a resource to read.
     *
     * @param resourceName the resource name
     * @return the input stream
     * @throws IOException if the resource could not be opened
     */
    public InputStream getInputStream(String resourceName) throws IOException
    {
        return getInputStream(resourceName, null, null);
    }

    /**
     * Opens a resource to read.
     *
     * @param resourceName the resource name, which is mapped first
     * @param progressMonitor the progress monitor or null
     * @param config the resource configuration or null
     * @return the input stream
     * @throws IOException if the resource could not be opened
     */
    public InputStream getInputStream(String resourceName, ProgressMonitor progressMonitor, ResourceConfig config) throws IOException
    {
        String mappedName = getMappedResourceName(resourceName);
        InputStream in = getResourceHandler(mappedName).getInputStream(mappedName, progressMonitor, config);
        // A handler returning null becomes an IOException, so callers never receive a null stream.
        if (in == null)
        {
            throw new IOException("Could not get stream of resource '" + mappedName + "'!");
        }
        return in;
    }

    /**
     * Opens a resource to write.
     *
     * @param resourceName the resource name, which is mapped first
     * @param progressMonitor the progress monitor or null
     * @param config the resource configuration or null
     * @return the output stream
     * @throws IOException if the resource could not be opened
     */
    public OutputStream getOutputStream(String resourceName, ProgressMonitor progressMonitor, ResourceConfig config) throws IOException
    {
        String mappedName = getMappedResourceName(resourceName);
        OutputStream out = getResourceHandler(mappedName).getOutputStream(mappedName, progressMonitor, config);
        if (out == null)
        {
            throw new IOException("Could not get stream of resource '" + mappedName + "'!");
        }
        return out;
    }

    /**
     * Returns the resource handler of a (mapped) resource name.
     *
     * @param resourceName the resource name
     * @return the resource handler
     * @throws IOException if the resource name is invalid
     */
    private AbstractResourceHandler getResourceHandler(String resourceName) throws IOException
    {
        LOG.debug("Get resource handler for resource " + resourceName);
        if (resourceName == null)
        {
            throw new IOException("Invalid resource name!");
        }

        Class<? extends AbstractResourceHandler> handlerClass;
        // "jdbc:" is tested first, so "jdbc:x.gz" goes to the JDBC handler. Both tests are case
        // sensitive, so ".GZ" goes to the file handler.
        if (resourceName.startsWith("jdbc:"))
        {
            handlerClass = JDBCResourceHandler.class;
        }
        else if (resourceName.endsWith(".gz"))
        {
            handlerClass = GZIPResourceHandler.class;
        }
        else
        {
            handlerClass = FileResourceHandler.class;
        }

        // Check and put are not one step: threads missing at once may each create a handler, and
        // the later put is the one kept.
        AbstractResourceHandler handler = resourceHandlerCache.get(handlerClass.getName());
        if (handler != null)
        {
            LOG.debug("Found ResourceHandler '" + handlerClass.getName() + "' in cache!");
            return handler;
        }

        LOG.debug("Create resource handler '" + handlerClass.getName() + "' for resource: " + resourceName);
        try
        {
            // Needs a no-argument constructor the caller can access. Any reflective failure is
            // rethrown as an IOException with the cause kept.
            handler = handlerClass.getDeclaredConstructor().newInstance();
        }
        catch (ReflectiveOperationException e)
        {
            throw new IOException("Could not create resource handler " + handlerClass.getName() + ": " + e.getMessage(), e);
        }
        resourceHandlerCache.put(handlerClass.getName(), handler);
        return handler;
    }
}
