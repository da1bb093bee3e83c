package torvatra.net.server;

import java.net.InetAddress;
import java.nio.channels.SelectionKey;

import torvatra.logger.LogInformation;
import torvatra.util.ByteArray;

/**
 * Holder for a client connection.
 * If a new request comes in it can queue it with {@link #closeRequest()}.
 */
public class ClientProxy
{
    private SelectionKey key;
    private InetAddress address;
    private LogInformation logInfo;
    private ByteArray requestBuffer;
	private RequestQueue requestQueue;
	/**
	 * Set by closeRequest and cleared by reset, so closeRequest inserts this proxy into the
	 * queue at most once per request.
	 */
	private boolean requestReady = false;

	/**
	 * Constructor
	 * @param logInfo the log information
	 * @param address the client address (can be null)
	 * @param readKey the selection key of the client
	 * @param requestQueue the queue for pending request
	 */
	public ClientProxy(LogInformation logInfo, InetAddress address, SelectionKey readKey, RequestQueue requestQueue)
    {
        this.logInfo = logInfo;
        this.address = address;
        this.key = readKey;
		this.requestQueue = requestQueue;
		// Makes sure requestBuffer is non-null before the first write.
		reset();
    }

    /** 
     * Returns the buffer (data) of the current client request.
     * @return the buffer of the current client request.
     */
    public synchronized ByteArray getRequestBuffer()
    {
        // Synchronized with write and reset, so the buffer is not appended to or replaced while it
        // is being read.
        return new ByteArray(requestBuffer);
    }
	
	/**
	 * Reset the current client request buffer.
	 * @return the current client request buffer.
	 */
	public synchronized ByteArray reset()
	{
		// Replaces the buffer instead of clearing it, so a ByteArray obtained earlier is no longer
		// the one that write appends to.
		requestReady = false;
		return requestBuffer = new ByteArray();
	}

    /** 
     * Returns the selectionkey for the client.
     * @return the selectionkey for the client.
     */
    public SelectionKey getSelectionKey()
    {
        return key;
    }

    /** 
     * Returns the logInfo value.
     * @return the logInfo.
     */
    public LogInformation getLogInformation()
    {
        return logInfo;
    }

    /** 
     * Returns the address value.
     * @return the address.
     */
    public InetAddress getInetAddress()
    {
        return address;
    }

	/**
	 * Appends data to the current client buffer.
	 * @param data the data to append
	 */
	public synchronized void write(byte [] data)
	{
		requestBuffer.append(data);
	}

    /**
     * Closes this request (tell the RequestHandler to handle it).
     */
    public synchronized void closeRequest()
    {
		if (!requestReady)
		{
			requestReady = true;
        	// The insert happens under this proxy's lock, together with the flag change.
        	requestQueue.insert(this);
		}
    }
    
    /**
     * Cancel this connection.
     */
    public void cancel()
    {
        if (key != null)
        {
            key.cancel();
            // The cancelled key is only dropped at the next selection. The wakeup makes a listener
            // blocked in select() return and perform it.
            key.selector().wakeup();
        }
    }
}
