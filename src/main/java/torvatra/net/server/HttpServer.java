/*
 * Serves HTTP by reusing the SocketServer start-up and swapping the echo protocol for an
 * HttpProtocol built from the --root and --cacheSize values. SocketServer.executeCalls runs the
 * parameter setters first and then calls connect(getProtocol(), ...), so the protocol sees the
 * parsed values.
 */
package torvatra.net.server;

import java.util.List;

import torvatra.logger.Logger;
import torvatra.net.protocol.CommunicationProtocol;
import torvatra.net.protocol.HttpProtocol;
import torvatra.util.ParameterExecutionHolder;

/**
 * Http server application.
 */
public class HttpServer extends SocketServer
{
    /** parameter key for the rootpath */
    protected static final String ROOTPATH_PARAMETER = "--root";
    
    /** parameter key for the cache size */
    protected static final String CACHE_SIZE_PARAMETER = "--cacheSize";
    
    private static Logger log = Logger.getLogger(HttpServer.class);
    
    /**
     * Default used when --cacheSize is not given or setCacheSize receives null.
     */
    private int cacheSize = 150;
    private String rootPath = "";
    
    /**
     * Sets the root path.
     * @param path the root path
     */
    public void setRootPath(String path)
    {
        rootPath = path;
    }

    /**
     * Sets the size of the internal cache.
     * @param size the cache size
     */
    public void setCacheSize(String size)
    {
        if (size != null)
        {
            try
            {
                // A value such as "abc" throws here, so cacheSize keeps its previous value and the
                // application is shut down; SocketServer.executeCalls then sees isShutdown and
                // skips bind and connect.
                cacheSize = Integer.parseInt(size);
            }
            catch(NumberFormatException e)
            {
                logToConsole("ERROR: invalid value '" + size + "'", true);
                printHelp(false);
                shutdown();
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void preClose()
    {
    }
	
    private HttpProtocol protocol = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected CommunicationProtocol getProtocol()
    {
		// Created on the first call and returned unchanged afterwards, so rootPath and cacheSize
		// are read only once; later calls to the setters do not reach the protocol.
		if (protocol == null)
		{
			synchronized(this)
			{
                protocol = new HttpProtocol(rootPath, "jeb - the torvatra http server", cacheSize, isVerbose());
			}
		}
		return protocol;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected List<ParameterExecutionHolder> initParameters()
    {
        // Extends SocketServer's list, so --port, --requestHandlerPerListener and --verbose remain
        // accepted.
        List<ParameterExecutionHolder> list = super.initParameters();
        list.add(new ParameterExecutionHolder(ROOTPATH_PARAMETER, this, "setRootPath", null, "Sets the root path"));
        list.add(new ParameterExecutionHolder(CACHE_SIZE_PARAMETER, this, "setCacheSize", null, "Sets the size of the internal cache", true));

        return list;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getVersionNumber()
    {
        return "0.4";
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected String getAdditionalVersionText()
    {
        return "The tiny web server";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Logger getLogger()
    {
        return log;
    }
}
