package torvatra.net.server;

import java.net.InetSocketAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.net.protocol.CommunicationProtocol;
import torvatra.resource.Configurator;
import torvatra.util.NaturalOrderMap;
import torvatra.util.application.AbstractConsoleApplication;

/**
 * Application for starting a socket server.
 */
public abstract class AbstractSocketServer extends AbstractConsoleApplication
{
    /** The setting of the address to bind besides localhost (default localhost). */
    private static final String BIND_ADDRESS_KEY = "server.bindAddress";

    /**
     * Passed to each listener when connect creates it; a later change does not reach listeners
     * already running.
     */
    private int internalBufferSize = 1024;
    
    private NaturalOrderMap<String, InetSocketAddress> bindAddresses;
    
    private List<ServerSocketListener> listeners = new ArrayList<ServerSocketListener>();
    
    private ThreadGroup threadGroup;

    /**
     * Constructor.
     */
    private AbstractSocketServer()
    {
        this("server");
    }


    /**
     * Constructor.
     * @param name the name of the server
     */
    public AbstractSocketServer(String name)
    {
        // One group holds every listener thread and every request worker thread of this server.
        threadGroup = new ThreadGroup(AbstractSocketServer.class.getName() + ": " + name);
    }
    
    /**
     * Binds the local hosts.
     * @param port the listen port of the server.
     * @throws UnknownHostException 
     */
    public void bind(int port) throws UnknownHostException
    {
        // Each call starts from an empty set of addresses and listeners.
        bindAddresses = new NaturalOrderMap<String, InetSocketAddress>();
        listeners = new ArrayList<ServerSocketListener>();
        addAddress("localhost", port);
        
        // The second address is the setting server.bindAddress (default localhost). If it resolves
        // to the same IP as localhost, addAddress finds the key already present and it is dropped.
        addAddress(Configurator.getInstance().getConfig().getProperty(BIND_ADDRESS_KEY, "localhost"), port);
    }
    
    /**
     * Binds the local hosts to the given list of {@link URL}s: <code>192.168.10.3:8080,localhost:8080</code>
     * @param bindUrls the list of {@link URL}s where the server socket should bind to.
     * @throws UnknownHostException 
     */
    public void bindURL(List bindUrls) throws UnknownHostException
    {
        bindAddresses = new NaturalOrderMap<String, InetSocketAddress>();
        listeners = new ArrayList<ServerSocketListener>();
        // A null list is reported as UnknownHostException; the maps have already been reset at
        // this point.
        if (bindUrls == null)
        {
            throw new UnknownHostException("Invalid bind urls!");
        }
        
        bindAddresses = new NaturalOrderMap<String, InetSocketAddress>();
        Iterator it = bindUrls.iterator();
        while(it.hasNext())
        {
            // Every element must be a URL. A URL without an explicit port gives getPort() -1,
            // which InetSocketAddress rejects with IllegalArgumentException.
            URL url = (URL) it.next();
            if (addAddress(url.getHost(), url.getPort()) == false)
            {
                getLogger().warn(getLogInformation(), "The address " + url.getHost() + ":" + url.getPort() + " could not be added (already exits!)");
            }
        }
    }

    /**
     * Start the server and accepts clients.
     * @param procotol the procotol to work with
     * @param workerThreads the number of worker threads
     */
	public void connect(CommunicationProtocol procotol, int workerThreads)
	{
	    // Requires bind or bindURL first, since bindAddresses and listeners are only created
	    // there.
	    ServerSocketListener socketListener = null;
		// One listener per distinct address, each with its own workers: two addresses with four
		// workers each start 2 listener and 8 worker threads.
		Iterator it = bindAddresses.keySet().iterator();
		while (it.hasNext())
		{
			String host = (String) it.next();
			InetSocketAddress adr = bindAddresses.get(host);
			socketListener = new ServerSocketListener(threadGroup, adr, procotol, workerThreads, internalBufferSize, isVerbose());
			socketListener.start();
			listeners.add(socketListener);
		}
	}
	
    /**
     * Shutdown all activity and closes all connections.
     */
	public void close()
	{
	    Logger log = getLogger();
		log.info(getLogInformation(), "Shutdown server...");
        log.increaseHierarchyLevel(getLogInformation());

        // preClose runs before any listener is told to stop. afterClose runs once every listener
        // has been signalled, but without waiting for their threads to end.
        preClose();
        
        Iterator it = listeners.iterator();
        while (it.hasNext())
        {
            ServerSocketListener socketListener = (ServerSocketListener) it.next();
            socketListener.shutdown();
        }
		
        afterClose();

        log.decreaseHierarchyLevel(getLogInformation());
	}
	
    /**
     * Any customer task to handle the pre state of closing the server.
     */
    public void preClose()
    {
        // nothing to do
    }

    /**
     * Any customer task to handle the after state of closing the server.
     */
    public void afterClose()
    {
        // nothing to do
    }

    /**
     * Returns the size of the internal buffer to use to read data.
     * @return the size of the internal buffer to use to read data.
     */
    public int getInternalBufferSize()
    {
        return internalBufferSize;
    }

    /**
     * Sets the size of the internal buffer to use to read data.
     * @param internalBufferSize the internalBufferSize to set
     */
    protected void setInternalBufferSize(int internalBufferSize)
    {
        this.internalBufferSize = internalBufferSize;
    }

    /**
     * Closes the server before shutting down the application.
     */
    @Override
    protected void shutdown()
    {
        // Listeners are signalled before the application's own shutdown runs.
        close();
        super.shutdown();
    }
    
    /**
     * Valid only after bind or bindURL.
     */
    protected Collection getBindAddress()
    {
        return bindAddresses.values();
    }
    
    private boolean addAddress(String host, int port) throws UnknownHostException
    {
        // The host is resolved here, so the key built below holds the numeric address rather than
        // the name.
        InetSocketAddress adr = new InetSocketAddress(host, port);
        if (adr.isUnresolved())
        {
            throw new UnknownHostException(host);
        }
        String addressWithPort = getIPAdressWithPort(adr);
        if (bindAddresses.containsKey(addressWithPort) == false)
        {
            bindAddresses.put(addressWithPort, adr);
            return true;
        }
        return false;
    }

    private String getIPAdressWithPort(InetSocketAddress adr)
    {
        if (adr == null)
        {
            // A null address maps to this fixed key.
            return "_EMPTY_";
        }

        return adr.getAddress().getHostAddress() + ":" + adr.getPort();
    }
}
