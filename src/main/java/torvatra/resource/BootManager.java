package torvatra.resource;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import torvatra.logger.Logger;
import torvatra.util.ProgressMonitor;

/**
 * The boot manager reads the resources needed at start up (e.g. configuration files) through a
 * given file cache manager. A resource which is not found as file is searched in the class path.
 * Storing is handed on to the file cache manager.
 *
 */
public class BootManager implements FileManager
{
    /** the logger */
    private static final Logger LOG = Logger.getLogger(BootManager.class);

    /** the file cache manager */
    private FileCacheManager manager;

    /**
     * Creates the boot manager.
     *
     * @param manager the file cache manager which reads and writes the resources
     */
    public BootManager(FileCacheManager manager)
    {
        this.manager = manager;
    }

    /**
     * @see torvatra.resource.FileManager#getFile(java.lang.String)
     */
    @Override
    public Object getFile(String resourceName) throws FileNotFoundException, IOException
    {
        return getFile(resourceName, null, null);
    }

    /**
     * @see torvatra.resource.FileManager#getFile(java.lang.String, torvatra.resource.ResourceConfig)
     */
    @Override
    public Object getFile(String resourceName, ResourceConfig resourceConfig) throws FileNotFoundException, IOException
    {
        return getFile(resourceName, null, resourceConfig);
    }

    /**
     * @see torvatra.resource.FileManager#getFile(java.lang.String, torvatra.util.ProgressMonitor,
     *      torvatra.resource.ResourceConfig)
     */
    @Override
    public Object getFile(String resourceName, ProgressMonitor progressMonitor, ResourceConfig resourceConfig)
        throws FileNotFoundException, IOException
    {
        try
        {
            // Files come first. The class path is searched only when the file cache manager throws
            // FileNotFoundException; any other IOException is passed on unchanged.
            return manager.getFile(resourceName, progressMonitor, resourceConfig);
        }
        catch (FileNotFoundException e)
        {
            // The class path lookup uses the mapped name, while the original name is still handed
            // to loadObjectFromStream and the log.
            String name = ResourceManager.getInstance().getMappedResourceName(resourceName);
            // Class loader resource names are relative to the class path root and a leading slash
            // would not match, so all of them are removed, e.g. "//conf/a.xml" gives "conf/a.xml".
            while (name.startsWith("/"))
            {
                name = name.substring(1);
            }
            InputStream in = BootManager.class.getClassLoader().getResourceAsStream(name);
            if (in == null)
            {
                // If the class path has no such resource either, the original file error is
                // rethrown.
                throw e;
            }

            LOG.debug("Reading data of '" + resourceName + "' from the class path...");
            try
            {
                return manager.loadObjectFromStream(resourceName, in, resourceConfig);
            }
            finally
            {
                // The stream is closed here even if loading fails.
                in.close();
            }
        }
    }

    /**
     * @see torvatra.resource.FileManager#putFile(java.lang.String, java.lang.Object)
     */
    @Override
    public long putFile(String resourceName, Object obj) throws FileNotFoundException, IOException
    {
        // Storing never goes to the class path; all writes go to the file cache manager only.
        return manager.putFile(resourceName, obj);
    }

    /**
     * @see torvatra.resource.FileManager#putFile(java.lang.String, java.lang.Object, torvatra.resource.ResourceConfig)
     */
    @Override
    public long putFile(String resourceName, Object obj, ResourceConfig resourceConfig) throws FileNotFoundException, IOException
    {
        return manager.putFile(resourceName, obj, resourceConfig);
    }

    /**
     * @see torvatra.resource.FileManager#putFile(java.lang.String, java.lang.Object, torvatra.util.ProgressMonitor,
     *      torvatra.resource.ResourceConfig)
     */
    @Override
    public long putFile(String resourceName, Object obj, ProgressMonitor progressMonitor, ResourceConfig resourceConfig)
        throws FileNotFoundException, IOException
    {
        return manager.putFile(resourceName, obj, progressMonitor, resourceConfig);
    }
}
