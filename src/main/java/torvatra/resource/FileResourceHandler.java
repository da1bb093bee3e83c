/*
 * Opens byte streams on local files for the resource layer. Each method turns the resource name
 * and config into a file name, gets the file stream from FileAccess, and wraps it in a
 * progress-monitoring stream only when a monitor is given. A FileNotFoundException passes through
 * unchanged, while any other failure becomes an IOException.
 */
package torvatra.resource;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import torvatra.io.ProgressMonitorInputStream;
import torvatra.io.ProgressMonitorOutputStream;
import torvatra.util.ProgressMonitor;

/**
 * The file resource handler must support the following parameter: "filename."
 *
 */
public class FileResourceHandler extends AbstractResourceHandler
{
    /** the version */
    public static final String VERSION = "$Revision: 1.4 $";

    /*
     * (non-Javadoc)
     * 
     * @see torvatra.resource.AbstractResourceHandler#getInputStream(java.lang.String, torvatra.util.ProgressMonitor, torvatra.resource.ResourceConfig)
     */
    @Override
    public InputStream getInputStream(String resourceName, ProgressMonitor progressMonitor, ResourceConfig config) throws FileNotFoundException, IOException
    {
        String fileName = getResourceSource(resourceName, config);
        try
        {
            FileInputStream stream = FileAccess.getInstance().getInputStream(fileName);
            if (progressMonitor == null)
            {
                return stream;
            }
            else
            {
                // The channel size gives the monitor the total byte count, so progress is reported
                // against the file's length at the moment it was opened.
                return new ProgressMonitorInputStream(progressMonitor, stream, stream.getChannel().size()); 
            }
        }
        catch (FileNotFoundException e)
        {
            // Rethrown as is so callers can still tell a missing file apart from other I/O
            // failures.
            throw e;
        }
        catch(Exception e)
        {
            // Any other exception is wrapped, and only its message text is kept.
            throw new IOException("Could not get stream (" + e.getMessage() + ")");
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see torvatra.resource.AbstractResourceHandler#getOutputStream(java.lang.String, torvatra.util.ProgressMonitor, torvatra.resource.ResourceConfig)
     */
    @Override
    public OutputStream getOutputStream(String resourceName, ProgressMonitor progressMonitor, ResourceConfig config)
        throws FileNotFoundException, IOException
    {
        String fileName = getResourceSource(resourceName, config);
        boolean appendFile = false;
        if (config != null)
        {
            // Without a config, or without this property, the file is overwritten rather than
            // appended to.
            appendFile = config.getPropertyAsBoolean("resource.appendFile", "false");
        }

        try
        {
            FileOutputStream stream = FileAccess.getInstance().getOutputStream(fileName, appendFile);
            if (progressMonitor == null)
            {
                return stream;
            }
            else
            {
                // The total for writing is not known in advance, so -1 is passed as the size.
                return new ProgressMonitorOutputStream(progressMonitor, stream, -1L); 
            }
        }
        catch (FileNotFoundException e)
        {
            throw e;
        }
        catch(Exception e)
        {
            throw new IOException("Could not get stream (" + e.getMessage() + ")");
        }
    }

}
