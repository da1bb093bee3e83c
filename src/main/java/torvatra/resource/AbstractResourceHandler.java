package torvatra.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import torvatra.util.ProgressMonitor;

/**
 * Base of the resource handlers, which hand out the streams of a resource for the
 * {@link ResourceManager}. A handler supports the parameter "filename" of the resource
 * configuration, which replaces the resource name as source.
 *
 */
public abstract class AbstractResourceHandler
{
    /** the parameter which names the source of the resource */
    public static final String FILENAME_PARAMETER = "filename";

    /**
     * Returns the source of a resource: the parameter "filename" of the given configuration if it is
     * set, otherwise the resource name.
     *
     * @param resourceName the resource name
     * @param config the resource configuration or null
     * @return the source name
     * @throws IOException if there is no valid source name
     */
    protected String getResourceSource(String resourceName, ResourceConfig config) throws IOException
    {
        // Without a configuration the resource name itself is the source.
        String source = resourceName;
        if (config != null)
        {
            // The resource name is passed as default, so an unset "filename" parameter falls back
            // to it.
            source = config.getProperty(FILENAME_PARAMETER, resourceName);
        }
        // A null or blank source from either place ends here with an IOException, so subclasses
        // are always handed a non-blank name.
        if (source == null || source.trim().isEmpty())
        {
            throw new IOException("Invalid resource name '" + source + "'!");
        }
        return source;
    }

    /**
     * Opens the resource to read.
     *
     * @param resourceName the resource name
     * @param progressMonitor the progress monitor or null
     * @param config the resource configuration or null
     * @return the input stream
     * @throws IOException if the resource could not be opened
     */
    public abstract InputStream getInputStream(String resourceName, ProgressMonitor progressMonitor, ResourceConfig config)
        throws IOException;

    /**
     * Opens the resource to write.
     *
     * @param resourceName the resource name
     * @param progressMonitor the progress monitor or null
     * @param config the resource configuration or null
     * @return the output stream
     * @throws IOException if the resource could not be opened
     */
    public abstract OutputStream getOutputStream(String resourceName, ProgressMonitor progressMonitor, ResourceConfig config)
        throws IOException;
}
