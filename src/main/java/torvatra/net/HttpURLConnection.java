package torvatra.net;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * HTTP URL connection which writes the request directly to a socket.
 *
 * @see java.net.HttpURLConnection
 */
public class HttpURLConnection extends java.net.HttpURLConnection
{
    /** The version of the class */
    public static final String VERSION = "$Revision: 1.0 $";

    /**
     * Empty request.
     */
    @SuppressWarnings("unchecked")
    public static final Map<String, List<String>> EMPTY_REQUEST = new HashMap();

    /**
     * Empty header.
     */
    @SuppressWarnings("unchecked")
    public final static Map<String, List<String>> EMPTY_HEADER = new HashMap();

    /** Global logger instance. */
    private static Logger log = Logger.getLogger(HttpURLConnection.class);

    /** Response content handler. */
    private static SimpleContentHandler ERROR_CONTENT_HANDLER = new SimpleContentHandler();

    /** The default request. */
    private static MessageHeader defaultRequest = new MessageHeader();

    /** The input stream. */
    private InputStream istream;

    /** The input stream for errors. */
    private InputStream errorStream;

	/** Additional error information. */
	private String errorMessage;

	/** The output stream. */
    private OutputBuffer ostream;

	/** The request containing all request properties. */
    private MessageHeader request;

	/** Flag to check, when header fields are received. */
    private boolean headersreceived;

	/** The response header fields. */
    private MessageHeader header;

	/** The client socket. */
    private Socket sock;

	/** The socket timeout: default 0 = no timeout. */
    private int socketTimeout;

	/** Flag to check, if request msg/headers are sent. */
    private boolean requestsent;

    /** The used log information. */
    private LogInformation logInfo = null;

    /** The protocol version. Default version is "1.0". */
    private String protocolVersion = "1.0";

	/** Flag to check, if proxy is used. */
	private boolean hasProxy;

	/**
	 * Constructor.
	 *
	 * @param url The associated url to connect.
	 */
    public HttpURLConnection(URL url)
    {
        super(url);

        sock = null;
        socketTimeout = 0;
        requestsent = false;
        headersreceived = false;
        istream = null;
        ostream = null;
        errorStream = null;
        errorMessage = null;
        hasProxy = false;

        // Every instance starts with a copy of the shared default request properties.
        request = new MessageHeader();

        // add additional request properties
        for (int i = 0; i < defaultRequest.size(); i++)
        {
        	// Goes through setRequestProperty, so a repeated key keeps its last value. The
        	// instance is not yet connected, so no error is thrown.
        	setRequestProperty(defaultRequest.getKey(i), defaultRequest.getValue(i));
        }

        header = new MessageHeader();
    }

	/**
	 * Connect to URL. Only set the socket.
	 *
	 * @throws IOException
	 *
	 * @see #setSocket
	 */
    public void connect()
	throws IOException
	{
        // A second connect() does nothing but log.
        if (connected)
        {
            if (log.isInfoEnabled())
            {
                log.info(logInfo, "Connect...");
            }
        	return;
        }

        // Marks the connection as connected. When doOutput is false, this also writes the request
        // at once, so request properties must be set before this call.
        setSocket(getSocketToConnect());
        errorStream = null;
        errorMessage = null;
    }

	/**
	 * Disconnect from HTTP server. If socket or input/output stream are set,
	 * close the connection, set all streams and header map to NULL.
	 *
	 * @see java.net.HttpURLConnection#disconnect
	 */
    public void disconnect()
    {
        if (log.isInfoEnabled())
        {
            log.info(logInfo, "Disconnect...");
        }

    	// Without a socket, the streams and headers are kept and only the connected flag is
    	// cleared.
    	if (sock != null)
        {
        	// close socket and iostream
            try
            {
                sock.getInputStream().close();
                sock.getOutputStream().close();
                sock.close();
            }
            catch (Exception e)
            {
            	// forgive - no exception handling needed!
            }

            if (ostream != null)
            {
            	// Drops the buffered body so it cannot be written again.
            	ostream.reset();
            }

        	istream = null;
            ostream = null;
            sock = null;
			// headersreceived stays true, so later header lookups return empty results instead of
			// reading again.
			header = null;
        }

    	connected = false;
    }

	/**
	 * Set request property. Only allowed before establishing the connection,
	 * otherwise an IllegalAccessError is thrown.
	 *
	 * @param key The property key
	 * @param value The property value
	 * @see java.net.HttpURLConnection#setRequestProperty
	 */
    public void setRequestProperty(String key, String value)
    {
        // IllegalAccessError is an Error, so callers that catch only Exception do not catch it.
        if (connected)
        {
            throw new IllegalAccessError("Already connected");
        }

        request.set(key, value);
    }

	/**
	 * Add request property. Only allowed before establishing the connection,
	 * otherwise an IllegalAccessError is thrown.
	 * The new value will only be added if no key/value pair exists.
	 *
	 * @param key The property key
	 * @param value The property value
	 * @see java.net.HttpURLConnection#addRequestProperty
	 */
    public void addRequestProperty(String key, String value)
    {
        if (connected)
        {
            throw new IllegalAccessError("Already connected");
        }

        // only if key do not exist, add the new value
        if (request.getValues(key) == null)
        {
            request.set(key, value);
        }
    }

	/**
	 * Get the property value for a given key.
	 *
	 * @param key The property key
	 * @return The value for the key or NULL
	 * @see java.net.HttpURLConnection#getRequestProperty
	 */
    public String getRequestProperty(String key)
    {
        return request.getValue(key);
    }

	/**
	 * Get all request properties.
	 *
	 * @return The map containing the request properties
	 * @see java.net.HttpURLConnection#getRequestProperties
	 */
    public Map<String, List<String>> getRequestProperties()
    {
        if (request == null)
		{
	        return EMPTY_REQUEST;
		}

        return request.getFields();
    }

	/**
	 * Returns a Map of the header fields.
	 * The Map keys are Strings that represent the response-header field names.
	 * Each Map value is a List of Strings that represents
	 * the corresponding field values.
	 *
	 * @return The header fields
	 * @see java.net.URLConnection#getHeaderFields
	 */
    public Map<String, List<String>> getHeaderFields()
    {
        // Reading headers sends the request first if needed. On failure, the flag stays false, so
        // the next call tries again.
        if (!headersreceived)
        {
            try
			{
	            receiveHeaders();
			}
            catch (IOException e)
			{
    	        // This is a shared static map, so callers must not modify it.
    	        return EMPTY_HEADER;
			}
        }

        if (header == null)
		{
	        return EMPTY_HEADER;
		}

        return header.getFields();
    }

	/**
	 * Returns the value for the n-th header field. It returns null if there
	 * are fewer than n+1 fields.
	 *
	 * @param n The nth element of map
	 * @return The nth header value or NULL
	 * @see java.net.URLConnection#getHeaderField(int)
	 */
    public String getHeaderField(int n)
    {
        if (!headersreceived)
        {
            try
            {
                receiveHeaders();
            }
            catch (IOException e)
            {
                return null;
            }
        }

        if (header == null)
		{
    		return null;
		}

        return header.getValue(n);
    }

	/**
	 * Returns the value of the named header field.
	 *
	 * @param key The header key
	 * @return The header value for the key or NULL
	 * @see java.net.URLConnection#getHeaderField(java.lang.String)
	 */
    public String getHeaderField(String key)
    {
        if (!headersreceived)
        {
            try
			{
                receiveHeaders();
			}
            catch (IOException e)
			{
                return null;
			}
        }

        if (header == null)
		{
    		return null;
		}

        return header.getValue(key);
    }

	/**
	 * Returns the key for the n-th header field. It returns null if there are
	 * fewer than n+1 fields.
	 *
	 * @param n The nth element of map
	 * @return The nth header key or NULL
	 * @see java.net.URLConnection#getHeaderFieldKey(int)
	 */
    public String getHeaderFieldKey(int n)
    {
        if (!headersreceived)
        {
            try
			{
                receiveHeaders();
			}
            catch (IOException e)
            {
                return null;
            }
        }

        if (header == null)
		{
    		return null;
		}

        return header.getKey(n);
    }

    /**
	 * Returns an input stream that reads from the open connection.
	 * A SocketException may be thrown when attempting to read from the input stream
	 * if the socket was closed or the socket input stream has been closed.
	 *
	 * @return An input stream that reads from the open connection
	 * @throws IOException If no input was set or an other I/O exception occurred
	 * @see java.net.HttpURLConnection#getInputStream
	 */
    public InputStream getInputStream()
    	throws IOException
	{
        if (!doInput)
    	{
            disconnect();
            throw new ProtocolException("Cannot read from URLConnection "
            	+ "if doInput=false (call setDoInput(true))");
    	}

        // If the headers were already read, this is the same socket stream, positioned after the
        // header block.
        if (istream != null)
        {
            return istream;
        }

        try
	    {
            sendRequest();
            receiveHeaders();

		    // HEAD / TRACE requests have no body
		    if ("HEAD".equalsIgnoreCase(method) || "TRACE".equalsIgnoreCase(method))
		    {
			    // Disconnecting clears istream and the headers, so both have to be assigned afterwards.
			    MessageHeader received = header;
			    disconnect();
			    header = received;
                istream = new EmptyInputStream();
		    }
		    else
		    {
                // errors are passed through for: html, htm, txt and directories
                int resp = getResponseCode();
                String file = url.getFile();
                // url.getFile() includes the query, so "/a.html?x=1" does not count as .html and a
                // 404 for it throws.
                if ((resp >= 400) && (file != null) &&
			      (!file.endsWith(".html")) && (!file.endsWith(".htm")) &&
			      (!file.endsWith("/")) && (!file.endsWith(".txt")))
			    {
				    // The body is kept as the error stream and message before disconnect().
				    // disconnect() does not clear them, so getErrorStream() still works after the
				    // exception.
				    createErrorStream(istream);
				    istream = null;
                    throw new FileNotFoundException(url.toString() + " / response code: " + resp + "!");
			    }
		    }
        }
        catch (RuntimeException re)
        {
            disconnect();
            throw re;
        }
        catch (IOException ioe)
        {
            disconnect();
            throw ioe;
        }

        return istream;
    }

    /**
	 * Socket factory method. Returns a socket to establish a connection.
	 * Using this URL own.
	 *
	 * @return The socket to use or NULL.
	 * @throws IOException
	 *
	 * @see #createNewSocket
	 */
    protected Socket getSocketToConnect()
    	throws IOException
    {
        if (log.isInfoEnabled())
        {
            log.info(logInfo, "Connect over socket to " + url);
        }

        return createNewSocket(url);
    }

	/**
	 * Create a temporary inputstream for error massages. If the stream contains
	 * a text or html file the message can be fetched with getErrorMessage().
	 *
	 * @param stream The inputstream.
	 *
	 * @see #getErrorMessage
	 */
	protected void createErrorStream(InputStream stream)
	{
		try
		{
			Object obj = ERROR_CONTENT_HANDLER.getContent(stream);
			if (obj != null)
			{
				errorMessage = obj.toString();
				if (errorMessage != null)
				{
					// Uses the platform default charset.
					errorStream = new ByteArrayInputStream(errorMessage.getBytes());
				}
			}
		}
		catch (IOException e)
		{
            // nobody cares about
		}
	}

    /**
	 * Returns an output stream that writes to this connection.
	 * A SocketException may be thrown when attempting to write to the output stream
	 * if the socket was closed or the socket input stream has been closed.
	 *
	 * @return The output stream
	 * @throws IOException An I/O exception occurred
	 * @see java.net.HttpURLConnection#getOutputStream
	 */
    public OutputStream getOutputStream()
    	throws IOException
	{
        if (!doOutput)
    	{
    	    disconnect();
            throw new ProtocolException("Cannot write "
                + "to a URLConnection if doOutput=false - call setDoOutput(true)");
    	}

        // Writing is not allowed once the response has been read.
        if (istream != null)
    	{
    	    disconnect();
            throw new ProtocolException("Cannot write output after reading input.");
    	}

        if (ostream != null)
    	{
            return ostream;
    	}

        try
    	{
            // With doOutput true, connect() does not send yet. The body is buffered and written by
            // sendRequest() together with its Content-Length.
            connect();
    	    ostream = new OutputBuffer();
        }
        catch (RuntimeException re)
    	{
    	    disconnect();
            throw re;
    	}
        catch (IOException ioe)
    	{
    	    disconnect();
            throw ioe;
    	}

        return ostream;
    }

	/**
	 * Returns the errorstream.
	 * Used on HTTP errors, it contains the response.
	 *
	 * @return The set error stream.
	 *
	 * @see java.net.HttpURLConnection#getErrorStream
	 */
	public InputStream getErrorStream()
	{
		return errorStream;
	}

    /**
     * Returns additional error information, null otherwise.
     *
     * @return Additional error information, null otherwise.
     */
	public String getErrorMessage()
	{
		return errorMessage;
	}

    /**
	 * Checks if proxy server is set.
	 *
	 * @return TRUE if proxy server is set, FALSE otherwise.
     * @see java.net.HttpURLConnection#usingProxy
	 */
    public boolean usingProxy()
    {
        return hasProxy;
    }

	/**
	 * Sets the proxy state. If the connection goes via a proxy server
     * and the streams are changed (i.e. ftp to http), then usingProxy must
     * be also changed.
	 *
	 * @param hasProxy TRUE if server is set, FALSE otherwise.
	 */
    public void setUsingProxy(boolean hasProxy)
    {
        this.hasProxy = hasProxy;
    }

    /**
     * Returns the used LogInformation object.
     * @return The used log information.
     */
    public LogInformation getLogInformation()
    {
        return logInfo;
    }

	/**
	 * Set LogInformation object.
	 *
     * @param logInfo The log information used by logger.
     */
    public void setLogInformation(LogInformation logInfo)
    {
        this.logInfo = logInfo;
    }

    /**
	 * Returns the protocol version. Default version is "1.0".
	 *
     * @return The used protocol version.
     */
    public String getProtocolVersion()
    {
        return protocolVersion;
    }

	/**
     * Set protocol version. Default version is 1.0.
	 *
     * @param protocolVersion The protocol version string.
     */
    public void setProtocolVersion(String protocolVersion)
    {
        this.protocolVersion = protocolVersion;
    }

	/**
     * Returns the socket timeout. Default is 0 = no timeout.
	 *
	 * @return The set timeout value.
     */
    public int getSocketTimeout()
	{
		return socketTimeout;
	}

	/**
     * Set the socket timeout: default 0 = no timeout.
	 *
     * @param socketTimeout The timeout value in ms.
     */
    public void setSocketTimeout(int socketTimeout)
	{
		this.socketTimeout = socketTimeout;
	}

    /**
     * The string representation of the object.
     */
    public String toString()
    {
        return getClass().getName() + ": " + url;
    }

  // -------------------------------------------------------------------------

	/**
	 * Socket factory method. Returns a socket to establish a connection.
	 * The method should be overloaded in connection extensions.
	 *
	 * @param u The url
	 * @return The socket to use or NULL
	 * @throws IOException
	 */
    protected Socket createNewSocket(URL u)
    	throws IOException
	{
        return SocketFactroy.getInstance().createNewSocket(u, getSocketTimeout());
	}

	/**
	 * Returns the socket if set. Can be used in subclasses.
	 *
	 * @return The socket to use or NULL.
	 */
    protected Socket getSocket()
	{
        return sock;
	}

	/**
	 * Sets the socket to use. Used in subclasses, too.
	 * After setting the socket a request message and the related header fields
	 * are sent, if no output is set.
	 *
	 * @param sock The socket to use or NULL.
	 * @throws IOException
	 */
    protected void setSocket(Socket sock)
        throws IOException
	{
        this.sock = sock;
        connected = true;

        // Without a body, the request can go out immediately.
        if (!doOutput)
        {
            sendRequest();
        }
    }

	/**
	 * Returns the request method in the form
 	 * [METHODNAME URL VERSION] for writing it into the
	 * output stream. E.g.: "GET index.html HTTP/1.0".
	 *
	 * @return The request method.
	 */
    protected String request()
	{
	    String v = getProtocolVersion();
	    if ((v == null) || (v.length() == 0))
	    {
	        // A null or empty version falls back to "1.0".
	        v = "1.0";
	    }

		if (usingProxy())
		{
			int p = 80;
 		    if (url.getPort() > 0)
   	            p = url.getPort();

			return method + " " + url.getProtocol() + "://" + url.getHost() + ":" + p
				+ url.getFile() + " HTTP/" + v;
		}

		return method + " " + (url.getFile().length() == 0 ? "/" : url.getFile()) + " HTTP/" + v;
    }

	/**
	 * Entry method for sending a request.
	 * All request properties and the request method and the
	 * attached body message will be send to the server.
	 *
	 * @throws IOException
	 *
	 * @see #request()
	 */
    protected void sendRequest()
		throws IOException
	{
        // The request is written at most once per instance. Nothing shown resets the flag, not
        // even disconnect(), so a new request needs a new connection.
        if (requestsent)
		{
			return;
		}

	    // Opens the socket directly, without setSocket(), so the doOutput check there is skipped.
	    if (!connected)
	    {
	        connected = true;
	        sock = getSocketToConnect();
	    }

        errorStream = null;
        errorMessage = null;
        OutputStream os;

        // write request string
        os = sock.getOutputStream();
        if (log.isDebugEnabled())
        {
            log.debug(logInfo, "OutputStream received.");
        }

        String startRequest = request();
        writeLine(os, startRequest);
        if (log.isDebugEnabled())
        {
            log.debug(getLogInformation(), "  " + startRequest);
        }

        int size = request.size();
        if ((size > 0) && (log.isDebugEnabled()))
        {
            log.debug(getLogInformation(), "Setting header fields:");
        }

        // set header
        if (request.exist("Host"))
        {
            // Host is written first. The loop below skips Host, Content-Type and Content-Length,
            // and the last two are written only together with a body.
            String val = "Host: " + request.getValue("Host");
            log.debug(getLogInformation(), "  " + val);
            writeLine(os, val);
        }

        for (int i = 0; i < size; i++)
        {
            String key = request.getKey(i);
            if (("Content-Type".equalsIgnoreCase(key)) ||
                ("Content-Length".equalsIgnoreCase(key)) ||
                ("Host".equalsIgnoreCase(key)))
            {
                continue;
            }

            String val = key + ": " + request.getValue(i);
            log.debug(getLogInformation(), "  " + val);
            writeLine(os, val);
        }

        // write attached body
        if ((doOutput) && (ostream != null))
        {
			// Looks up the lower-case key first, then the usual spelling.
			String contentType = getRequestProperty("Content-Type".toLowerCase());
			if (contentType == null)
			{
			    contentType = getRequestProperty("Content-Type");
			    if (contentType == null)
			    {
				    // Defaults are text/html for GET and multipart/form-data for POST. For other
				    // methods, no Content-Type is written, but the body is still sent with its
				    // Content-Length.
				    if ("GET".equals(method))
					{
	                    contentType = "text/html";
					}
					else
					if ("POST".equals(method))
					{
	                    contentType = "multipart/form-data";
					}

                    if (log.isDebugEnabled())
                    {
                        log.debug(getLogInformation(), "Set default content type: " + contentType);
                    }
			    }
			}

			if (contentType != null)
		    {
                String val = "Content-Type: " + contentType;
                if (log.isDebugEnabled())
                {
                    log.debug(getLogInformation(), "  " + val);
                }
                writeLine(os, val);
            }

            String val = "Content-Length: " + ostream.length();
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "  " + val);
            }

			writeLine(os, val);

			// An empty line ends the header block before the body.
			writeLine(os, "");

            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "Send request...");
			}

            ostream.writeTo(os);
            os.flush();
            // Empties the buffer after sending, so the body is not sent twice.
            ostream.reset();
        }
        else
		{
	        writeLine(os, "");
			os.flush();
		}

        requestsent = true;
    }

	/**
	 * Receives all headers set by server and stores the corresponding values
	 * in MessageHeader.
	 *
	 * @throws IOException
	 *
	 * @see MessageHeader
	 * @see #getHeaderField(int)
	 * @see #getHeaderField(java.lang.String)
	 */
    protected void receiveHeaders()
    	throws IOException
    {
        if (headersreceived)
    	{
            return;
    	}

        try
        {
            sendRequest();
            istream = sock.getInputStream();

            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "Received response.");
            }

    	    Vector<StringBuffer> headers = new Vector<StringBuffer>();
    	    StringBuffer head = readLine(istream);

    	    // Reading stops at the first empty line. End of stream also yields an empty line, so
    	    // the loop ends there too.
    	    while (head.length() > 0)
    	    {
    	        headers.addElement(head);
    	        head = readLine(istream);
    	    }

            int nofHeaders = headers.size();
    	    for (int i = 0; i < nofHeaders; i++)
    	    {
    	        head = headers.elementAt(i);
    	        int sepPos = head.toString().indexOf(':');
    	        if (sepPos >= 0)
    	        {
    	            // Keys are stored in lower case, which the "location" lookup in
    	            // HttpProxyServer relies on.
    	            String key = head.substring(0, sepPos).toLowerCase();
    	            String value = head.substring(sepPos + 1).trim();

    	            if (log.isDebugEnabled())
    	            {
    	                log.debug(getLogInformation(), "Adding header field: [" + key + "]/[" + value + "]");
    	            }
                    header.set(key, value);
    	        }
    	        else
                {
                    // Lines without a colon, such as the status line, are stored under an empty
                    // key at the next index.
                    header.set(header.size(), "", head.toString());
                }
            }

    	    headersreceived = true;
        }
        catch (IOException e)
        {
			throw e;
        }

        headersreceived = true;
    }

    // =========================================================================

	/**
	 * Writes the string s to the output stream os.
	 *
	 * @param os The stream to write into
	 * @param s The value to write
	 * @throws IOException
	 */
    private static final void writeLine(OutputStream os, String s)
    	throws IOException
	{
        if (s != null)
	    {
			int len = s.length();
			if (len > 0)
			{
	            byte[] bytes = s.getBytes();
	            os.write(bytes, 0, bytes.length);
			}
	    }

        // The CRLF is always written, so null or "" produces a bare line end.
        os.write('\r');
	    os.write('\n');
	}

	/**
	 * Reads a line from input stream (stops at \n or -1).
	 *
	 * @param is The input stream to read from
	 * @return The read value
	 * @throws IOException
	 */
    private static final StringBuffer readLine(InputStream is)
		throws IOException
	{
        StringBuffer result = new StringBuffer();
	    // Reads one byte at a time and maps each byte directly to a char. Every CR is dropped.
	    // Reading stops at LF or at end of stream.
	    int c = is.read();
	    while ((c >= 0) && (c != '\n'))
	    {
	        if (c != '\r')
	        {
	            result.append((char) c);
	        }

	        c = is.read();
	    }

	    return result;
	}
}
