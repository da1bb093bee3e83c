/*
 * Resource handler whose input and output methods each turn the resource name and config into a
 * source name, log that name at error level through the bootstrap log, and return null instead of
 * a stream.
 */
package torvatra.resource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import torvatra.logger.BootstrapLog;
import torvatra.logger.Level;
import torvatra.util.ProgressMonitor;

/**
 * JDBC resource handler; stream access is not implemented and returns null.
 *
 */
public class JDBCResourceHandler extends AbstractResourceHandler
{
    /** version */
    public static final String VERSION = "$Revision: 1.1 $";

    /*
     * (non-Javadoc)
     * 
     * @see torvatra.resource.AbstractResourceHandler#getInputStream(java.lang.String, torvatra.util.ProgressMonitor, torvatra.resource.ResourceConfig)
     */
    @Override
    public InputStream getInputStream(String resourceName, ProgressMonitor progressMonitor, ResourceConfig config) throws IOException
    {
        // The resolved name is used only in the log message.
        String fileName = getResourceSource(resourceName, config);
        try
        {
            BootstrapLog.log(JDBCResourceHandler.class, Level.ERROR, "TODO: implementation!!!" + fileName);
            return null;
            
        }
        catch(Exception e)
        {
            // An exception raised while logging surfaces as an IOException built from its toString
            // text, so the exception's type name stays in the message.
            throw new IOException("Could not get stream: " + e.toString());
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see torvatra.resource.AbstractResourceHandler#getOutputStream(java.lang.String, torvatra.util.ProgressMonitor, torvatra.resource.ResourceConfig)
     */
    @Override
    public OutputStream getOutputStream(String resourceName, ProgressMonitor progressMonitor, ResourceConfig config) throws IOException
    {
        // Same flow as the input side, so callers get null rather than a stream to write to.
        String fileName = getResourceSource(resourceName, config);
        try
        {
            BootstrapLog.log(JDBCResourceHandler.class, Level.ERROR, "TODO: implementation!!!" + fileName);
            return null;
        }
        catch(Exception e)
        {
            throw new IOException("Could not get stream: " + e.toString());
        }
    }
}
