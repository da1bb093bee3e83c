package torvatra.parser.weblog;

import torvatra.logger.Logger;

/**
 * Class to parse a whole URL. 
 * 
 */
public class WebLogURL implements Comparable<WebLogURL>
{
	/** 
	 * If the raw data looks like this, we need a special treatment.
	 * See {@link #parsePort(String)}.
	 * Pattern text:
	 * <pre>
	 *    [0-9a-zA-Z.]* - a server name or address
	 *    :             - followed by a port seperator
	 *    [0-9]*        - and an port number.
	 *    (/.*)?        - an optional path and action
	 * </pre>
	 * Examples:
	 * <pre>
	 *    10.12.12.66:8080/test/test.cgi
	 *    host.domain.example:8080/test/test.cgi
	 * </pre>
	 */
	public static final String PORT_URL_PATTERN = "[0-9a-zA-Z.]*:[0-9]*(/.*)?";
	
	private String rawRequest = null;
	private String protocol = null;
	private String server = null;
	/**
	 * -1 means no port was found. parsePort may replace it with a protocol default.
	 */
	private int port = -1;
	private String path = null;
	private String action = null;
	private String parameters = null;
	
	/**
	 * Creates a new instance of the URL and uses defaults for all fields.
	 */
	public WebLogURL()
	{
	}
	
	/** 
	 * Creates a new instance of the URL request.
	 * @param request the request to parse.
	 */
	public WebLogURL(String request)
	{
		this();
		// Parsing fills protocol, port, server, path, action and parameters. A parse failure is
		// logged and rethrown from the constructor.
		init(request);
	}
	
	/**
	 * Returns the original requested url.  
	 * @return see above.
	 */
	public String getRawRequest()
	{
		return rawRequest;
	}

	/**
	 * Sets the original requested url.  
	 * @param rq see above.
	 */
	public void setRawRequest(String rq)
	{
		// Null is ignored, so once a raw request is set it cannot be cleared through this setter.
		if (rq != null)
		{
			this.rawRequest = rq;
		}
	}

	/**
	 * Returns the parsed server name of the URL request.
	 * @return see above.
	 */
	public String getServer()
	{
		return server;
	}

	/**
	 * Sets the parsed server name of the URL request.
	 * @param server see above.
	 */
	public void setServer(String server)
	{
		this.server = server;
	}

	/**
	 * Returns the parsed protocol name of the URL request.
	 * @return see above.
	 */
	public String getProtocol()
	{
		return protocol;
	}

	/**
	 * Sets the parsed protocol name of the URL request.
	 * @param protocol see above.
	 */
	public void setProtocol(String protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Returns the parsed port of the URL request.
	 * @return see above.
	 */
	public int getPort()
	{
		return port;
	}

	/**
	 * Sets the parsed port of the URL request.
	 * @param port see above.
	 */
	public void setPort(int port)
	{
		this.port = port;
	}

	/**
	 * Returns the parsed path of the URL request.
	 * @return see above.
	 */
	public String getPath()
	{
		return path;
	}

	/**
	 * Sets the parsed path of the URL request.
	 * @param path see above.
	 */
	public void setPath(String path)
	{
		this.path = path;
	}

	/**
	 * Returns the parsed action of the URL request.
	 * @return see above.
	 */
	public String getAction()
	{
		return action;
	}

	/**
	 * Sets the parsed action of the URL request.
	 * @param action see above.
	 */
	public void setAction(String action)
	{
		this.action = action;
	}

	/**
	 * Returns the parsed parameters (Query String) of the URL request.
	 * @return see above.
	 */
	public String getParameters()
	{
		return parameters;
	}

	/**
	 * Sets the parsed parameters (Query String) of the URL request.
	 * @param parameters see above.
	 */
	public void setParameters(String parameters)
	{
		this.parameters = parameters;
	}

	/**
	 * Returns the parsed path + requested action of the URL request.
	 * @return see above.
	 */
	public String getRequestPathAndRequestAction()
	{
	    String rq = "";
	    
	    if (getPath() != null)
	    {
	        rq = getPath();
	    }
	    if (getAction() != null)
	    {
	        rq += getAction();
	    }
	    
	    // Falls back to the raw request when the path and action are empty or whitespace only, so
	    // a bare server URL still yields a key. The result is null if the raw request was null.
	    if (rq.trim().length() == 0)
	    {
	        return getRawRequest();
	    }
	    
	    return rq;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		return rawRequest;
	}
	
	/**
	 * Returns an info string of the parsed data.
	 * @return see above.
	 */
	public String getInfo()
	{
		return "WebLogURL:"
            + "\n  server    : " + server
            + "\n  port      : " + port
            + "\n  protocol  : " + protocol
            + "\n  path      : " + path
            + "\n  action    : " + action
            + "\n  parameters: " + parameters
            + "\n";
	}
	
    /**
     * A hashCode implementation.
     * Attention: some fields are excluded.
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        int PRIME = 1000003;
        int result = 0;
        
        if (rawRequest != null)
        {
            // Only rawRequest affects the hash, which matches equals and compareTo. Two URLs with
            // the same raw text are equal even if their parsed fields differ.
            result = PRIME * result + ((Object) rawRequest).hashCode();
        }

        return result;
    }

	/**
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object oth)
	{
		if (this == oth)
		{
			return true;
		}
		
		if (oth == null)
		{
			return false;
		}
		
		if (oth.getClass() != getClass())
		{
			return false;
		}
		
		WebLogURL other = (WebLogURL) oth;
		
		if (!equalsObjectHelper(rawRequest, other.rawRequest))
		{
			return false;
		}
		
		return true;
	}

	/**
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	public int compareTo(WebLogURL other)
	{
		if (this == other)
		{
			return 0;
		}

		if (other == null)
		{
			// A null argument sorts after this instance instead of throwing.
			return -1;
		}
		
		int result = -1;

		if (other.getClass() != getClass())
		{
			return -1;
		}
		
		result = compareToObjectHelper(rawRequest, other.rawRequest);
		if (result != 0) return result;
		
		
		return result;
	}

	/**
	 * Compare helper method.
	 * @param o1 the first object.
	 * @param o2 the second object.
	 * @return true, if both are equals.
	 */
	private boolean equalsObjectHelper(Object o1, Object o2)
	{
		if (o1 == o2)
		{
			return true;
		}
		
		if (o1 == null)
		{
			if (o2 != null)
			{
				return false;
			}
		}
		else if (!o1.equals(o2))
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Compare helper method.
	 * @param o1 the first object.
	 * @param o2 the second object.
	 * @return a compare-value.
	 */
	@SuppressWarnings("unchecked")
	private int compareToObjectHelper(Object o1, Object o2)
	{
		if (o1 == o2)
		{
			return 0;
		}
		
		if (o1 == null)
		{
			if (o2 == null)
			{
				return 0;
			}
			else
			{
				// Null values sort last in ascending order.
				return 1; // first instance is null => second should be first in the array! (e.g. for an asc)
			}
		}
		
		if (o2 == null)
		{
			return -1; // second instance is null => first should be first in the array! (e.g. for an asc)
		}
		
		if (o1 instanceof Comparable)
		{
			return ((Comparable) o1).compareTo(o2);
		}
		else if (o1 instanceof Boolean)
		{
			// Unreachable, because Boolean is already Comparable and is handled above.
			return ((o1.equals(o2))?0:(!((Boolean) o1).booleanValue()?-1:1));
		}
		
		throw new IllegalArgumentException("Class " + o1.getClass().getName() + " does not implements Comparable!");
	}

	/**
	 * Inits this mask with the given request.
	 * @param r the request to parse.
	 */
	private void init(String 	r)
	{
        rawRequest = r;
        
        try
        {
            String rest = rawRequest;
            
            if ((rest != null) && (rest.length() > 0))
            {
                rest = parseProtocol(rest);
            }
            
            if ((rest != null) && (rest.length() > 0))
            {
                rest = parsePort(rest);
            }
            
            if ((rest != null) && (rest.length() > 0))
            {
                rest = parseServer(rest);
            }
            
            if ((rest != null) && (rest.length() > 0))
            {
                parseParameters(rest);
            }
        }
        catch(RuntimeException e)
        {
            Logger.getLogger(WebLogURL.class).warn("Error while parsing url: [" 
                + rawRequest + "]" 
                + "\n-parsed protocol   : [" + protocol + "]"
                + "\n-parsed server     : [" + server + "]"
                + "\n-parsed port       : [" + port + "]"
                + "\n-parsed path       : [" + path + "]"
                + "\n-parsed action     : [" + action + "]"
                + "\n-parsed parameters : [" + parameters + "]"
                + "\n-rest data         : [" + r + "]"
                + "\n",
                e);

            // Fields parsed before the failure stay set on this instance. The exception still
            // propagates to the caller.
            throw e;
        }
	}

    /**
     * Parses the URL for the protocol (<code>PROTOCOL://</code>).
	 * @param r data to parse
     * @return the rest of data
     */
    private String parseProtocol(String 	r)
    {
		String result = r;
        
        // check for protocol (e.g. http://...)
        if (result.matches("[a-zA-Z]*://.*"))
        {
            int idx = result.indexOf("://");
            if (idx >= 0)
            {
                protocol = result.substring(0, idx);
                if (result.length() > idx + 1)
                {
                    result = result.substring(idx + 3);
                }
                else
                {
                    result = "";
                }
            }
        }
        
        return result;
    }

    /**
     * Parses the URL for the server name.
     * If theres no <b>/</b> in the request, the whole request will be as server name recognized.
     * 
	 * @param r data to parse
     * @return the rest of data
     */
    private String parseServer(String 	r)
    {
		String result = r;
        
        // check for server
        if (server == null)
        {
            // Skipped when parsePort already set the server. A leading '/' means a path-only
            // request with no server.
            int idx = result.indexOf('/');
            if (idx >= 0)
            {
                // starts with / => path only
                if (idx == 0)
                {
                    server = null;
                }
                else
                {
                    server = result.substring(0, idx);
                }
                
                if (result.length() > idx)
                {
                    result = result.substring(idx);
                }
                else
                {
                    result = "";
                }
            }
            else
            {
                // Without any '/', the whole rest is taken as the server. For example,
                // "example.org" leaves no path or action.
                server = result;
                result = "";
            }
        }
		return result;
    }
    
    /**
     * Parses the URL for a port number.
     * 
	 * @param r data to parse
     * @return the rest of data
     */
    private String parsePort(String 	r)
    {
		String result = r;
        
        // check for port (eg. 127.0.0.1:8080/test/test.cfm)
        if (result.matches(PORT_URL_PATTERN))
        {
            int portIdx = result.indexOf(':');
            if (portIdx >= 0)
            {
                server = result.substring(0, portIdx);
                String thePort = null;
                
                int idx = result.indexOf('/', portIdx);
                if (idx > 0)
                {
                    // An empty or non-numeric port, such as "h:/x", fails parseInt and leaves port
                    // at -1. That can then be replaced by the protocol default.
                    thePort = result.substring(portIdx + 1, idx);
                    result = result.substring(idx);
                }
                else
                {
                    thePort = result.substring(portIdx + 1);
                    result = "";
                }

                if (thePort != null)
                {
                    try
                    {
                        port = Integer.parseInt(thePort);
                    }
                    catch (NumberFormatException e)
                    {
                        // swallow
                    }
                }
            }
        }
        
        if ((protocol != null) && (port < 0))
        {
            // port = -1 => no port available => check for default port usage
            if (protocol.equalsIgnoreCase("http"))
            {
                port = 80;
            }
            else if (protocol.equalsIgnoreCase("https"))
            {
                port = 443;
            }
        }
        
        return result;
    }

    /**
     * Parses the URL for the parameters (Query String).
     * This methods will parse for a ? and a ; - whatever is found first.
     * 
	 * @param r data to parse
     */
    private void parseParameters(String 	r)
    {
		String result = r;
        parameters = result;
        
        // The earlier of '?' and ';' ends the path. For example, in "/a;s?x=1" the parameters
        // become "s?x=1".
        int idx = parameters.indexOf('?');
        int idx2 = parameters.indexOf(';');
        if (idx < 0)
        {
            idx = idx2;
            // idx = -1 and idx2 = -1 => no parameters
        }
        if ( (idx2 >= 0) && (idx > idx2) )
        {
            idx = idx2;
        }
        
        if (idx >= 0)
        {
            // check position of param seperator
            if (idx > 0)
            {
                result = parameters.substring(0, idx); 
            }
            else
            {
                result = "";
            }
            
            // cut parameters
            if (parameters.length() > idx + 1)
            {
                parameters = parameters.substring(idx + 1);
            }
            else
            {
                // A separator at the end, as in "/a?", leaves parameters null rather than empty.
                parameters = null;
            }
        }
        else
        {
            // no parameters
            parameters = null;
        }
        
        // now check the path
        if ((result != null) && (result.length() > 0))
        {
            // check for a path
            idx = result.lastIndexOf('/');
            // A trailing '/' fails this check, so "/a/" becomes the action with a null path.
            if ((idx >= 0) && (result.length() > idx + 1))
            {
                path = result.substring(0, idx + 1);
                action = result.substring(idx + 1);
            }
            else
            {
                action = result;
            }
        }
    }
}
