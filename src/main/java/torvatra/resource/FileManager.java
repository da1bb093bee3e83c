package torvatra.resource;

import java.io.FileNotFoundException;
import java.io.IOException;

import torvatra.util.ProgressMonitor;

/**
 * Manages File access dealing with the file cache and so on.
 *
 */
public interface FileManager
{

    /**
     * Gets the content of a given resource name (file, url, ...).
     * 
     * @param resourceName the resource name
     * @return the file content
     * @throws FileNotFoundException if the resource was not found
     * @throws IOException if an I/O error occur
     */
    public Object getFile(String resourceName) throws FileNotFoundException, IOException;

    /**
     * Gets the content of a given resource name (url, file, ...).
     * 
     * @param resourceName the resource name
     * @param resourceConfig the resource configuration
     * @return the file content
     * @throws FileNotFoundException if the resource was not found
     * @throws IOException if an I/O error occur
     */
    public Object getFile(String resourceName, ResourceConfig resourceConfig) throws FileNotFoundException, IOException;

    /**
     * Gets the content of a given resource name (url, file, ...).
     * 
     * @param resourceName the resource name
     * @param progressMonitor the progress monitor
     * @param resourceConfig the resource configuration
     * @return the file content
     * @throws FileNotFoundException if the resource was not found
     * @throws IOException if an I/O error occur
     */
    public Object getFile(String resourceName, ProgressMonitor progressMonitor, ResourceConfig resourceConfig) throws FileNotFoundException, IOException;

    /**
     * This method stores a given resource (resourceName).
     * 
     * @param resourceName the resource name
     * @param obj the object to store
     * @return the number of bytes stored
     * @throws FileNotFoundException if the resource was not found
     * @throws IOException if the resource could not be successfully stored.
     */
    public long putFile(String resourceName, Object obj) throws FileNotFoundException, IOException;

    /**
     * This method stores a given resource (resourceName).
     * 
     * @param resourceName the resource name
     * @param obj the object to store
     * @param resourceConfig the resource configuration
     * @return the number of bytes stored
     * @throws FileNotFoundException if the resource was not found
     * @throws IOException if the resource could not be successfully stored
     */
    public long putFile(String resourceName, Object obj, ResourceConfig resourceConfig) throws FileNotFoundException, IOException;

    /**
     * This method stores a given resource (resourceName).
     * 
     * @param resourceName the resource name
     * @param obj the object to store
     * @param progressMonitor the progress monitor to provide progress information or null if no progress
     *            information is necessary
     * @param resourceConfig the resource configuration
     * @return the number of bytes stored
     * @throws FileNotFoundException if the resource was not found
     * @throws IOException if the resource could not be successfully stored
     */
    public long putFile(String resourceName, Object obj, ProgressMonitor progressMonitor, ResourceConfig resourceConfig)
        throws FileNotFoundException, IOException;

}
