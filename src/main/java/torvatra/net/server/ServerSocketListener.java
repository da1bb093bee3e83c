package torvatra.net.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.logger.SimpleLogInformation;
import torvatra.net.protocol.CommunicationProtocol;
import torvatra.net.protocol.NIOResponse;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;

/**
 * NIO selector listener for a server socket.
 */
public class ServerSocketListener extends Thread
{
    static Logger log = Logger.getLogger(ServerSocketListener.class);
	
    /** internal bytebuffer */
	private ByteBuffer byteBuffer;
	
    /** the size of the internal buffer */
    private int internalBufferSize;

	private LogInformation logInfo;

	private InetSocketAddress adr;

	private Selector acceptSelector;

	/**
	 * Set true in run only after the selector is open; shutdown sets it false.
	 */
	private boolean running;

    private List<RequestHandlerThread> idleRequestHandlers;
	
	/** all accepted sockets with the inet adr */
	Map<SelectionKey, InetAddress> clientMap;
	
	/** all accepted sockets with the client loginformation */
	Map<SelectionKey, LogInformation> logInformationMap;

	/**
	 * Highest clientMap size seen at accept time. Entries leave clientMap when a connection
	 * is closed.
	 */
	private long peakactive;

	private long numberOfRequests;

	boolean verbose;
	
	CommunicationProtocol protocol;
	
	/**
	 * One queue per listener. Its ClientProxy instances insert completed requests and this
	 * listener's workers take them out.
	 */
	RequestQueue requestQueue;
	
	/**
	 * Constructor.
	 * @param threadGroup the main thread group
	 * @param adr the listen address.
	 * @param protocol the Protocol to use
	 * @param workerThreads the number of request worker threads
	 * @param internalBufferSize the size of the internal buffer to use to read data.
	 * @param verbose if true, log more details (placed into debug mode).
	 */
    public ServerSocketListener(ThreadGroup threadGroup, InetSocketAddress adr, CommunicationProtocol protocol, int workerThreads, int internalBufferSize, boolean verbose)
    {
    	// This thread name is temporary; the constructor replaces it with "host:port-listener"
    	// further down.
    	super(threadGroup, "Listener:" + adr.getPort());
    	
    	this.internalBufferSize = internalBufferSize;
    	// A single processRequest read takes at most internalBufferSize bytes, for example 1024. A
    	// longer request arrives over several reads and is accumulated in the ClientProxy.
    	this.byteBuffer = ByteBuffer.allocateDirect(internalBufferSize);
        // Placeholder; it is replaced by the "ip:port" log information below.
        logInfo = new SimpleLogInformation("Listener");
        this.adr = adr;
		this.protocol = protocol;

        this.acceptSelector = null;
		this.requestQueue = new RequestQueue();

        this.running = false;
        
        this.clientMap =  Collections.synchronizedMap(new NaturalOrderMap<SelectionKey, InetAddress>());
        this.logInformationMap = Collections.synchronizedMap(new HashMap<SelectionKey, LogInformation>());
        
        this.peakactive = 0;
    	this.numberOfRequests = 0;
        this.verbose = verbose;

    	// The check runs before any worker is started, so a count of 0 starts no threads and
    	// throws.
    	if (workerThreads < 1)
    	{
    		throw new IllegalArgumentException("Invalid worker thread count of " + workerThreads + ", at least 1!");
    	}
        
        String serverSocketName = adr.getHostName() + ":" + adr.getPort();
        String serverSocketListenerName =  serverSocketName + "-listener";
        
        logInfo = new SimpleLogInformation(adr.getAddress().getHostAddress() + ":" + adr.getPort());
        
        this.idleRequestHandlers = new ArrayList<RequestHandlerThread>();
        this.setName(serverSocketListenerName);
        
        RequestHandlerThread requestHandler = null;
        for (int i = 0; i < workerThreads; i++)
        {
        	requestHandler = new RequestHandlerThread(threadGroup, logInfo.getLogInformation() + "-" + (i+1));
        	// Workers start here, before this listener's own run, and keep running even if start()
        	// is never called.
        	requestHandler.start();
            idleRequestHandlers.add(requestHandler);
        }

        log.info(getLogInformation(), "Started successful " + idleRequestHandlers.size() + " working threads, listener " + adr.getHostName() + " on port " + adr.getPort());
    }
    
    /**
     * Initiates a shutdown (any pending request handling will go on until finished).
     */
    public void shutdown()
    {
        // The selector is woken, so run leaves its loop at once.
        this.running = false;
        if (acceptSelector != null)
        {
            acceptSelector.wakeup();
        }
        
        int activeConnections = 0;
        StringBuffer info = new StringBuffer();
        info.append("Shutdown listener " + adr.getHostName() + " (" + adr.getAddress().getHostAddress() + ") on port " + adr.getPort() + ":\n");
        info.append("Stop request handlersShutdown listener " + adr.getHostName() + " (" + adr.getAddress().getHostAddress() + ") on port " + adr.getPort() + ":\n");
        info.append(StringHelper.getFormatedHeaderData("    ", "request threads",  22, "" + idleRequestHandlers.size(),  20, true, true, true));
        Iterator it = idleRequestHandlers.iterator();
        while (it.hasNext())
        {
            RequestHandlerThread thread = (RequestHandlerThread) it.next();
            // Each worker checks its flag only at the top of its loop, so the current request is
            // finished first.
            thread.shutdown();
        }
        // Wakes the workers waiting for a request.
        requestQueue.close();
        info.append(StringHelper.getFormatedHeaderData("    ", "active connections", 22, "" + activeConnections,   20, true, true, true));
        info.append(StringHelper.getFormatedHeaderData("    ", "peak connections",   22, "" + peakactive,           20, true, true, true));
        info.append(StringHelper.getFormatedHeaderData("    ", "handled requets",    22, "" + numberOfRequests,     20, true, true, true));
        
        log.info(getLogInformation(), info.toString());
    }

	@Override
	public void run()
    {
        try
        {
        	// Only the selector is kept; the accept key stays registered with it.
        	KeyValueHolder<Selector, SelectionKey> holder = SelectorFactory.createSelector(getLogInformation(), adr);
        	acceptSelector = holder.getKey();

            // listen for data on a port
            this.running = true;
            
            MainLOOP:
            while (running == true)
            {
                try
                {
                	acceptSelector.select();
                }
                catch (IOException e)
                {
                    // no connections closed, we only wanna stop
                    break MainLOOP;
                }
                
                // get the selection keys with data ready for reading
                Set keys = acceptSelector.selectedKeys();
                Iterator it = keys.iterator();
                SelectionKey selKey = null;
                
                while (it.hasNext())
                {
                    // Once stopped, the remaining keys of this round are left unprocessed and go
                    // away with the selector.
                    if (running == false)
                    {
                        break;
                    }

                    // get a key from the Set of keys with data to be read
                    selKey = (SelectionKey) it.next();
                    // The selector never clears its selected-key set itself; without this removal
                    // the key would be handled again in the next round.
                    it.remove();
                    try
                    {
                    	processSelectionKey(selKey);
                    }
                    catch(IOException | CancelledKeyException e)
                    {
                    	// An IOException, or a key a worker cancelled meanwhile, cancels only this
                    	// key; the other keys of the round are still processed.
                    	selKey.cancel();
                    }
                }
            }
        }
        catch (Exception e)
        {
        	// Any other exception ends the listener. The selector is closed below in either case.
        	log.error(getLogInformation(), "An error occured: " + e.getMessage(), e);
        }

		try
		{
			// Null when createSelector failed.
			if (acceptSelector != null)
			{
				// Closing the selector deregisters all its keys but does not close the client
				// channels.
				acceptSelector.close();
			}
		}
		catch(IOException e)
		{
        	log.error(getLogInformation(), "Could not stop selector: " + e.getMessage(), e);
		}
    }
    
    /**
     * Fixed at 1024 bytes regardless of internalBufferSize. It is used only by
     * processSelectionKey, while processRequest uses byteBuffer.
     */
    ByteBuffer buf = ByteBuffer.allocateDirect(1024);
    
	/**
	 * The checks are independent. Each later one re-tests isValid because an earlier branch may
	 * have cancelled the key or closed its channel.
	 */
	public void processSelectionKey(SelectionKey selKey)
    throws IOException
	{
		// test to see if a connection needs to be established 
		if (selKey.isAcceptable())
		{
		    acceptClient(acceptSelector, selKey);
		}

		// test to see if the connection needs to be completed 
		if (selKey.isValid() && selKey.isConnectable())
		{
		    SocketChannel sChannel = (SocketChannel) selKey.channel();
		    boolean success = sChannel.finishConnect();
		    if (!success)
		    {
		        // An error occurred; stop listening for the I/O operations
		        selKey.cancel();
		    }
		}

		// test to see if data is ready for reading
		if (selKey.isValid() && selKey.isReadable())
		{
		    processRequest(selKey);
		}
		
		// test to see if data is ready for writing
		if (selKey.isValid() && selKey.isWritable())
		{
		    SocketChannel sChannel = (SocketChannel) selKey.channel();
            LogInformation keyLogInfo = getLogInformation(selKey);
            if (log.isDebugEnabled())
            {
                log.debug(keyLogInfo, "Write client request " + getClientAddressString(selKey));
            }
            try
            {
                // Client keys are registered with getInterestOps (OP_READ only), so this branch
                // runs only if OP_WRITE is added through registerOps.
                buf.put((byte) 'T');
                buf.flip();
                sChannel.write(buf);
            }
            catch (IOException e)
            {
                log.error("ERROR:", e);
            }
		}
	}
	
	/**
	 * Utility method to take a socket channel from the given server socket channel  and register them with the selector.
	 * @param sel the selector
	 * @param key the selectionkey
	 * @throws IOException in case of errors
	 * @throws ClosedChannelException in case of errors
	 */
	protected void acceptClient(Selector sel, SelectionKey key)
	throws IOException, ClosedChannelException
	{
        LogInformation clientLogInfo = null;
	    ServerSocketChannel nextReady = (ServerSocketChannel) key.channel();
	    SocketChannel socketChannel = nextReady.accept();
	    socketChannel.configureBlocking(false);
	    // Registered with the same selector as the accept key, so one thread handles both
	    // accepting and reading.
	    SelectionKey clientKey = socketChannel.register(sel, getInterestOps());
	    InetAddress address = socketChannel.socket().getInetAddress();
	    if (address != null)
	    {
	        clientLogInfo = new SimpleLogInformation(address.getHostAddress());
	        clientMap.put(clientKey, address);

	        // The size is taken after the put, so it includes this client.
	        int activeSocketCount = clientMap.size();
        
	        if (activeSocketCount > peakactive)
	        {
	            peakactive = activeSocketCount;
	        }
	        
	        logInformationMap.put(clientKey, clientLogInfo);
            
	        if ((verbose) && (log.isDebugEnabled()))
	        {
				// get the client name 
                log.debug(getLogInformation(clientKey), "Accepting new clinet " + getClientAddressString(clientKey));
	        }
	    }
	    else
	    {
	        log.error(getLogInformation(), "Invalid address!");
	    }

        // A proxy is attached even when the address is null; its log information is then null too.
        clientKey.attach(new ClientProxy(clientLogInfo, address, clientKey, requestQueue));
	}

	/**
	 * Process the given key.
	 * @param key a client key
	 * @throws IOException in case of errors
	 */
    protected void processRequest(SelectionKey key)
    throws IOException
    {
        if (key.isValid() && key.isReadable())
        {
			LogInformation keyLogInfo = getLogInformation(key);
            if (log.isDebugEnabled())
            {
            	log.debug(keyLogInfo, "Client request " + getClientAddressString(key));
            }
            // count 0, which a non-blocking read can return, is treated like end of stream: the
            // channel is closed.
            int count = ((SocketChannel)key.channel()).read(byteBuffer);
            if (count > 0)
            {
            	log.debug(keyLogInfo, "Read request " + getClientAddressString(key));
            	
        		// Flip so that get reads, from position 0, the count bytes just read.
        		byteBuffer.flip();
        		byte [] data = new byte[count];
        		byteBuffer.get(data, 0, count);
        		
        		ClientProxy clientProxy = (ClientProxy)key.attachment();
        		log.debug(keyLogInfo, "Write to client proxy " + getClientAddressString(key) + " " + count + " byte(s).");
        		clientProxy.write(data);
        		
				// The protocol judges the whole accumulated request, not only this chunk.
				if (protocol.handleEndOfRequest(clientProxy.getRequestBuffer()))
				{
        			log.debug(keyLogInfo, "Close request " + getClientAddressString(key) + ".");
					// Queues the proxy for a worker; a second call before the worker resets the
					// proxy queues nothing.
					clientProxy.closeRequest();
					numberOfRequests++;
				}
            }
            else
            {
                logInformationMap.remove(key);
                clientMap.remove(key);
                key.channel().close();
            }
            // Runs on both branches, so the next read starts at position 0 with the full capacity.
            byteBuffer.clear();
        }
    }

	protected String getClientAddressString(SelectionKey key)
    {
        InetAddress address = getClientAddress(key);
        if (address != null)
        {
            return "" + address.getHostName() + " (" + address.getHostAddress() + ") / id:" + key.hashCode();
        }
        return " unknown / id:" + key.hashCode();
    }
	
	/**
	 * Null for keys not in clientMap, such as the accept key or a connection already closed by a
	 * worker.
	 */
	protected InetAddress getClientAddress(SelectionKey key)
    {
        return clientMap.get(key);
    }
	
	protected LogInformation getLogInformation(SelectionKey key)
    {
        // Null for keys without an entry.
        return logInformationMap.get(key);
    }
	
	protected LogInformation getLogInformation()
    {
        return logInfo;
    }
	
	/**
	 * Subclasses override this to choose the operations registered for newly accepted clients.
	 */
	protected int getInterestOps()
	{
		return SelectionKey.OP_READ;
	}

	protected int getInternalBufferSize()
    {
        return internalBufferSize;
    }	

	protected void registerOps(SelectionKey key, int registerOps)
    {
        // Adds bits and keeps existing ones: OP_READ (1) | OP_WRITE (4) gives 5.
        key.interestOps(key.interestOps() | registerOps);
    }

    protected void deRegisterOps(SelectionKey key, int deRegisterOps)
    {
        // Clears only the given bits: 5 & ~OP_WRITE (4) gives 1.
        key.interestOps(key.interestOps() & ~deRegisterOps);
    }


    /**
     * Worker thread, that handle requests from clients.
     */
    class RequestHandlerThread extends Thread
    {
    	boolean threadRunning = true;
    	
		/**
		 * Constructor.
		 * @param threadGroup the thread group
		 * @param name the name of the thread
		 */
        RequestHandlerThread(ThreadGroup threadGroup, String name)
        {
        	super(threadGroup, name);
        }

        /**
         * Runs the main request loop.
         */
        @Override
        public void run()
        {
			while(threadRunning)
			{
				ClientProxy client = (ClientProxy)requestQueue.remove();
				if (client == null)
				{
					// the queue was closed
					continue;
				}
                try
                {
                    if ((verbose) && (log.isDebugEnabled()))
                    {
                        log.debug(client.getLogInformation(), "Request handler waked up...");
                    }
                    
                    // The response is bound to the client's own selection key.
                    NIOResponse response = new NIOResponse(client.getSelectionKey());
					
					protocol.processRequest(client, response);
					
					// Gives the next request on a kept-alive connection an empty buffer.
					client.reset();
					// wake up the reader..
					client.getSelectionKey().selector().wakeup();
					if (!response.keepAlive())
					{
                        if (log.isDebugEnabled())
                        {
	                        log.debug(client.getLogInformation(), "Close connection: " + getClientAddressString(client.getSelectionKey()));
                        }
                        // Entries are removed before the channel is closed, so lookups by this key
                        // return null from now on.
                        logInformationMap.remove(client.getSelectionKey());
                        clientMap.remove(client.getSelectionKey());
                        client.getSelectionKey().channel().close();
					}
					else
					{
                        if (log.isDebugEnabled())
                        {
						    log.debug(client.getLogInformation(), "Keep connection alive.");
                        }
					}
				}
				catch(Exception e)
				{
					if (client != null)
					{
						log.error(client.getLogInformation(), "Could not process request: " + e.getMessage(), e);
						// cancel deregisters the key and wakes the selector. The channel is
						// closed afterwards.
						client.cancel();
						logInformationMap.remove(client.getSelectionKey());
						clientMap.remove(client.getSelectionKey());
						try
						{
							client.getSelectionKey().channel().close();
						}
						catch (IOException ioe)
						{
							log.error(client.getLogInformation(), "Could not close channel: " + ioe.getMessage(), ioe);
						}
					}
				}
			}
		}
        
        /**
         * Terminates the worker thread (eventually after finished working on current request).
         */
        public void shutdown()
        {
           // Only the flag changes; the thread leaves its loop after the current iteration.
           threadRunning = false;
        }
    }
}
