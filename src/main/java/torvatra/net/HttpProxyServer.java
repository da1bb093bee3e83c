package torvatra.net;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import torvatra.logger.BootstrapLog;
import torvatra.logger.Level;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.net.ssl.SSLManager;
import torvatra.util.ByteArray;

/**
 * Sends HTTP requests to the server defined by an url and builds a
 * text or binary response from the answer. Redirects (301 - 303) are
 * followed if allowed.
 */
public class HttpProxyServer implements Serializable
{
	/** Serial version id */
	private static final long serialVersionUID = 4050760473030965300L;

    /** The version of the class */
    public static final String VERSION = "$Revision: 1.20 $";

    /** Global logger instance. */
    private static transient Logger log = Logger.getLogger(HttpProxyServer.class);

	// -------------------------------------------------------------------------

	/**
	 * The https connection to use.
	 */
	private HttpsProxyConnection proxyConnection;

	/**
	 * Flag to check, if redirect are allowed.
	 */
	private boolean allowRedirect;

	/**
	 * Internal redirect counter.
	 */
	private int redirectCounter;

	/**
	 * The url the server was created with; credentials are sent only to its scheme, host and port.
	 */
	private URL originURL;

	// =========================================================================

	/*
     * Init the URL factory.
	 */
	static
	{
	  // set once the Stream Handler Factory if not already set...
      try
      {
          // A stream handler factory can be installed only once per JVM, and a second call throws
          // an Error. This runs once, when the class is loaded.
          URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory());
      }
      catch (Error e)
      {
          // Another factory was already installed. URLs keep using that one, and only a warning is
          // logged.
          BootstrapLog.log(HttpProxyServer.class, Level.WARN, "java.net.URL.setURLStreamHandlerFactory is already set!");
      }
	}

	// =========================================================================

	/**
	 * Creates a proxy server.
	 * @param url The url to establish a connection.
	 * @throws UnknownHostException If host is unknown.
	 */
	public HttpProxyServer(URL url)
		throws UnknownHostException
	{
		// No log information and no SSL manager.
		this(url, null, null);
	}

	/**
	 * Creates a proxy server.
	 * @param url The url to establish a connection.
	 * @param logInfo The logging information.
	 * @throws UnknownHostException If host is unknown.
	 */
	public HttpProxyServer(URL url, LogInformation logInfo)
		throws UnknownHostException
	{
		this(url, logInfo, null);
	}

	/**
	 * Creates a proxy server.
	 * @param url The url to establish a connection.
	 * @param logInfo The logging information.
	 * @param sslManager The SSL manager.
	 * @throws UnknownHostException If host is unknown.
	 */
	public HttpProxyServer(URL url, LogInformation logInfo, SSLManager sslManager)
		throws UnknownHostException
	{
		init(url, logInfo, sslManager);
	}

	// =========================================================================

	/**
	 * Returns the log information.
	 *
	 * @return The log information.
	 */
	public LogInformation getLogInformation()
	{
		return proxyConnection.getLogInformation();
	}

	/**
	 * Sets the log information.
	 *
	 * @param logInfo The log information.
	 */
	public void setLogInformation(LogInformation logInfo)
	{
		proxyConnection.setLogInformation(logInfo);
	}

	// -------------------------------------------------------------------------

	/**
	 * Returns the url.
	 *
	 * @return The configured url.
	 */
	public URL getURL()
	{
		return proxyConnection.getURL();
	}

	/**
	 * Checks if using proxy.
	 *
	 * @return TRUE if proxy is used, FALSE otherwise.
	 */
	public boolean usingProxy()
	{
		return proxyConnection.usingProxy();
	}

	/**
	 * Sets that using the proxy.
	 *
	 * @param usingProxy If TRUE use proxy, FALSE otherwise.
	 */
	public void setUsingProxy(boolean usingProxy)
	{
		proxyConnection.setUsingProxy(usingProxy);
	}

	/**
	 * Returns the SSLManager.
	 *
	 * @return The SSL manager to use.
	 */
	public SSLManager getSSLManager()
	{
		return proxyConnection.getSSLManager();

	}

	/**
	 * Sets the SSLManager.
	 *
	 * @param sslManager The SSL manager to use.
	 */
	public void setSSLManager(SSLManager sslManager)
	{
		proxyConnection.setSSLManager(sslManager);
	}

	/**
	 * Returns the socket timeout in milliseconds, default 0 = no timeout.
	 *
	 * @return The socket timeout in milliseconds, default 0 = no timeout.
	 */
	public int getSocketTimeout()
	{
		return proxyConnection.getSocketTimeout();
	}

	/**
	 * Sets the socket timeout in milliseconds, default 0 = no timeout.
	 *
	 * @param socketTimeout The socket timeout in milliseconds, default 0 = no timeout.
	 */
	public void setSocketTimeout(int socketTimeout)
	{
		proxyConnection.setSocketTimeout(socketTimeout);
	}

	/**
	 * If set to TRUE the HTTP request will be zipped.
	 *
	 * @param compressed TRUE if compressed, FALSE otherwise.
	 */
	public void setCompressed(boolean compressed)
	{
		proxyConnection.setCompressed(compressed);
	}

	/**
	 * Checks if client sends compressed request, default is FALSE.
	 *
	 * @return TRUE if compressed, FALSE otherwise.
	 */
	public boolean isCompressed()
	{
		return proxyConnection.isCompressed();
	}

	/**
	 * Check if redirects are allowed. A redirect follows a response header
	 * "Location:" that contains a HTTP/Https URL.
	 *
	 * @return TRUE if redirect is allowed, FALSE otherwise.
	 */
	public boolean allowRedirect()
	{
		return allowRedirect;
	}

	/**
	 * If set to TRUE then the client allows redirects.
	 *
	 * @param redirects Set to TRUE for allow redirects, FALSE otherwise.
	 */
	public void allowRedirect(boolean redirects)
	{
		allowRedirect = redirects;
		// Changing the setting also resets the redirect counter, so the next redirect chain starts
		// with the full budget.
		redirectCounter = 0;
	}

	/**
	 * Returns a Map of the header fields.
	 * The Map keys are Strings that represent the respons-header field names.
	 * Each Map value is a List of Strings that represents
	 * the corresponding field values.
	 *
	 * @return The header fields or NULL.
	 */
	public Map<String, List<String>> getHeaderFields()
	{
		if (proxyConnection != null)
		{
			return proxyConnection.getHeaderFields();
		}
		return null;
	}

	/**
	 * Returns the value of the named header field.
	 *
	 * @param key The header key.
	 * @return The header value for the key or NULL.
	 */
	public String getHeaderField(String key)
	{
		if (proxyConnection != null)
		{
			return proxyConnection.getHeaderField(key);
		}
		return null;
	}

	/**
	 * Returns the cookie manager for saving session informations.
	 *
	 * @return The cookie manager to use.
	 */
	public CookieManager getCookieManager()
	{
		if (proxyConnection != null)
		{
			return proxyConnection.getCookieManager();
		}
		return null;
	}

	/**
	 * The cookie manager to use for saving session informations.
	 *
	 * @param cookieManager The cookie manager to use.
	 */
	public void setCookieManager(CookieManager cookieManager)
	{
		// A null cookie manager is ignored and the current one stays in place.
		if ((proxyConnection != null) && (cookieManager != null))
		{
			proxyConnection.setCookieManager(cookieManager);
		}
	}

	/**
	 * Disconnects the connection object.
	 */
	public void disconnect()
	{
		if (proxyConnection != null)
		{
			proxyConnection.disconnect();
		}
	}

	/**
	 * Sends the request to the server defined in the url.
	 *
	 * @param request The request.
	 * @return The response.
	 * @throws CommunicationException
	 * @throws CommunicationAccessException
	 */
	public HttpResponse send(HttpRequest request)
		throws CommunicationException, CommunicationAccessException
	{
		// Uses the log information currently held by the connection.
		return send(request, getLogInformation());
	}

	/**
	 * Sends the request to the server defined in the url.
	 *
	 * @param request The request.
	 * @param info The logging information or NULL.
	 * @return The response.
	 * @throws CommunicationException
	 * @throws CommunicationAccessException
	 */
	public HttpResponse send(HttpRequest request, LogInformation info)
		throws CommunicationException, CommunicationAccessException
	{
		checkParameter(request, "Invalid request object");
		checkParameter(request.getRequest(), "Invalid request object");

		// May follow redirects recursively. The counter is reset after the whole chain ends,
		// even on failure, so the next send starts from zero.
		HttpResult httpResult;
		try
		{
			httpResult = sendToConnection(request, info);
		}
		finally
		{
			redirectCounter = 0;
		}
		HttpResponse httpResponse = null;

		if (httpResult.getResponse() == null)
		{
			log.error(info, "Response is not available!");
			throw new CommunicationException("Response is not available!");
		}

		// A String response becomes a SimpleHttpResponse and a ByteArray becomes a
		// BinaryHttpResponse. Any other type is rejected below. An empty body of either kind is an
		// error.
		if (httpResult.getResponse() instanceof String)
		{
			if (((String) httpResult.getResponse()).length() == 0)
			{
				throw new CommunicationException("No content found in response!");
			}

			try
			{
				httpResponse = new SimpleHttpResponse(httpResult.getStatus(), (String) httpResult.getResponse());
			}
			catch (Exception e)
			{
				// Only the text of the original exception is kept.
				throw new CommunicationException(e.toString());
			}
		}
		else
		{
			if (httpResult.getResponse() instanceof ByteArray)
			{
				if (((ByteArray) httpResult.getResponse()).length() == 0)
				{
					throw new CommunicationException("No content found in response!");
				}

				try
				{
					httpResponse = new BinaryHttpResponse(httpResult.getStatus(), (ByteArray) httpResult.getResponse());
				}
				catch (Exception e)
				{
					throw new CommunicationException(e.toString());
				}
			}
			else
			{
				log.error(info, "Response is not available!");
				throw new CommunicationException("Response is not available!");
			}
		}

		return httpResponse;
	}

	// =========================================================================

	/**
	 * Connection initialization.
	 * @param url The url to establish a connection.
	 * @param logInfo The logging information.
	 * @param sslManager The SSL manager.
     * @throws UnknownHostException If host is unknown.
	 */
	protected void init(URL url, LogInformation logInfo, SSLManager sslManager)
		throws UnknownHostException
	{
		checkParameter(url, "Invalid url object");
		originURL = url;
		// Redirects are followed by default.
		allowRedirect = true;

		// The host name is resolved after the connection is created. An unknown host throws
		// UnknownHostException out of every constructor.
		proxyConnection = new HttpsProxyConnection(url, logInfo);
		proxyConnection.setSSLManager(sslManager);

        // set the host address
		InetAddress.getByName(url.getHost());
		// The Host property carries the host name from the url. Resolving it only checks that the host is known.
		proxyConnection.setRequestProperty("host", url.getHost());
	}

	/**
	 * Sends the request and gets the response from server (=target).
	 *
	 * @param req The request.
	 * @param info The logging information or NULL.
	 * @return The result.
	 * @throws CommunicationException
	 * @throws CommunicationAccessException
	 */
	protected HttpResult sendToConnection(HttpRequest req, LogInformation info)
		throws CommunicationException, CommunicationAccessException
	{
		// A null request raises the same exception and message as a missing connection.
		if ((proxyConnection == null) || (req == null))
		{
			throw new CommunicationException("Can not connect because ProxyConnection is null!");
		}

		HttpResult httpResult = null;
		try
		{
			log.info(info, "Connecting to server '" + proxyConnection.getURL() + "'");

			// set header properties
			addRequestProperties(req);

			// set host
			if ("1.1".equals(req.getProtocolVersion()))
			{
			  // Resolved from the current connection's URL. After a redirect, that is the redirect
			  // target.
			  InetAddress.getByName(getURL().getHost());
			  proxyConnection.setRequestProperty("host", getURL().getHost());
			}

			// set client information
			proxyConnection.setProtocolVersion(req.getProtocolVersion());
			// The info passed in replaces the connection's log information, even when it is null.
			proxyConnection.setLogInformation(info);
			proxyConnection.setRequestMethod(req.getRequestMethod());

			// A redirect target with another scheme, host or port gets no credentials.
			if (!getURL().getProtocol().equalsIgnoreCase(originURL.getProtocol()) || !getURL().getHost().equalsIgnoreCase(originURL.getHost())
				|| (getURL().getPort() != originURL.getPort()))
			{
				proxyConnection.setRequestProperty("Authorization", null);
				proxyConnection.setRequestProperty("Cookie", null);
				proxyConnection.setRequestProperty("Proxy-Authorization", null);
			}

			// start connection
			if ((req.getParameter() != null) && (req.getParameter().length() > 0))
			{
				// A non-empty parameter string is handed to connect().
				proxyConnection.connect(req.getParameter());
			}
			else
			{
				proxyConnection.connect();
			}

			// set header properties
			Properties prop = req.getRequestProperties();
			// The request properties are applied a second time, now after connect().
			if (prop != null)
			{
				if (log.isDebugEnabled())
				{
					log.debug(info, "Setting request parameters...");
				}

				Enumeration e = prop.keys();
				while (e.hasMoreElements())
				{
					String key = (String) e.nextElement();
					proxyConnection.setRequestProperty(key, prop.getProperty(key));
				}
			}

			// send the request
			if (log.isDebugEnabled())
			{
				log.debug(info, "HTTP request:\n" + req.getAnonymousRequest());
			}
			log.info(info, "HTTP request sent");
			Object response = proxyConnection.send(req.getRequest());
			java.net.HttpURLConnection connection = proxyConnection.getConnection();

			// receive response (and check status code)
			if (connection != null)
			{
				int responseCode = connection.getResponseCode();
				httpResult = new HttpResult(responseCode, response);

				// handle redirect
				if ((responseCode >= HttpURLConnection.HTTP_MOVED_PERM) && (responseCode <= HttpURLConnection.HTTP_SEE_OTHER))
				{
					// Covers 301, 302 and 303 only. 304 and higher codes are returned as normal
					// results.
					return redirect(responseCode, req, connection, httpResult, info);
				}
			}
			else
			{
				log.warn(info, "No response code found!");
				// -1 marks a result without a status code.
				httpResult = new HttpResult(-1, response);
			}

			// log response
			log.info(info, "HTTP response received");
			if (log.isDebugEnabled())
			{
				if (response instanceof ByteArray)
				{
					log.debug(info, "HTTP response: binary response (" + ((ByteArray) response).length() + " bytes).");
				}
				else
				{
					log.debug(info, "HTTP response:\n" + response);
				}
			}
		}
		catch (SocketTimeoutException e)
		{
			// The message reports the configured timeout, where 0 means no timeout.
			throw new CommunicationException("Communication error: the connection timed out ("
				+ proxyConnection.getSocketTimeout() + " ms)");
		}
		catch (CommunicationAccessException e)
		{
			// Rethrown unchanged so that redirect failures from the recursive call are not wrapped
			// again.
			throw e;
		}
		catch (Exception e)
		{
			// Every other failure, including unknown hosts during re-resolution, becomes a
			// CommunicationAccessException.
			log.error(info, "Communication error!", e);
			throw new CommunicationAccessException("Communication error: " + e.toString());
		}

		return httpResult;
	}

	/**
	 * Follow the redirect (=response has status 301/302/303).
	 *
	 * @param responseCode The response code.
	 * @param req The request.
	 * @param connection The active connection.
	 * @param result The result object.
	 * @param info The logging information or NULL.
	 * @return The HTTP result.
	 * @throws CommunicationException
	 * @throws CommunicationAccessException
	 */
	private HttpResult redirect(int responseCode, HttpRequest req, java.net.HttpURLConnection connection, HttpResult result, LogInformation info)
		throws CommunicationException, CommunicationAccessException
	{
		// get new location
		String location = connection.getHeaderField("location");
		// Checked before the increment. Counters 0 to 3 are allowed, so four redirects are
		// followed and the fifth redirect response throws.
		if (redirectCounter > 3)
		{
			String msg = "Tried "+ redirectCounter +". times to redirect to: " + location + " (response code:" + responseCode + "), give up!";
			throw new CommunicationAccessException(msg);
		}

		// A redirect to the current URL itself is not followed. The 30x result is returned to the
		// caller as is. The comparison is a case-insensitive string match, so any textual
		// difference counts as a new address.
		if ((location != null) && location.equalsIgnoreCase(getURL().toString()))
		{
			log.debug(getLogInformation(), "Can not redirect, because location is the same address: " + location);
		}
		else
		{
			// redirect?
			if (allowRedirect() && (location != null) && (location.length() > 0))
			{
    		    // Counted only when a redirect is actually followed.
    		    redirectCounter++;

				// remove request parameter from url
				String requestParameter = req.getParameter();
				if ((requestParameter != null) && (requestParameter.length() > 0))
				{
					if (location.endsWith(requestParameter))
					{
						// remove request parameter from url
						location = location.substring(0, location.length() - requestParameter.length());
					}

					if (location.endsWith("?"))
					{
						// remove ? from url
						location = location.substring(0, location.length() - 1);
					}
				}

				log.info(getLogInformation(), "Server sends a redirect ("+ redirectCounter +". time) to: [" + location  + "]");

				String response = "";
				try
				{
				  // The message is used only for logging. On failure it stays empty.
				  response = connection.getResponseMessage();
			    }
				catch (IOException e)
				{
					// nobody cares about
				}
				log.debug(getLogInformation(), "Server response: [" + response + "]");

				// A 303, and a 301 or 302 after a POST, is followed with a GET without body.
				String method = req.getRequestMethod();
				if (HttpRequest.POST_METHOD.equalsIgnoreCase(method) || ((responseCode == HttpURLConnection.HTTP_SEE_OTHER)
					&& !HttpRequest.GET_METHOD.equalsIgnoreCase(method) && !"HEAD".equalsIgnoreCase(method)))
				{
					SimpleHttpRequest get = new SimpleHttpRequest();
					if (req.getRequestProperties() != null)
					{
						get.getRequestProperties().putAll(req.getRequestProperties());
					}
					get.setProtocolVersion(req.getProtocolVersion());
					req = get;
				}

				// send the request to the redirected url
				URL redirectURL = null;
				try
				{
					redirectURL = new URL(location);
					// Replaces the connection with one to the new target, built from the URL and
					// info, with the SSL manager, timeout, proxy, compression and cookie settings of
					// the current one. From here on, getURL() returns the redirect target.
					SSLManager sslManager = getSSLManager();
					int socketTimeout = getSocketTimeout();
					boolean proxyUsed = usingProxy();
					boolean compressed = isCompressed();
					CookieManager cookieManager = getCookieManager();
					proxyConnection = new HttpsProxyConnection(redirectURL, info);
					proxyConnection.setSSLManager(sslManager);
					proxyConnection.setSocketTimeout(socketTimeout);
					proxyConnection.setUsingProxy(proxyUsed);
					proxyConnection.setCompressed(compressed);
					setCookieManager(cookieManager);
					// Recursive call. The request properties (without credentials for another
					// scheme, host or port), method and parameter are applied again to the new
					// connection.
					return sendToConnection(req, info);
				}
				catch (MalformedURLException e)
				{
					throw new CommunicationAccessException("Could not redirect to url [" + location + "] !");
				}
			}
			else
			{
				// Also reached when redirects are allowed but the Location header is missing or
				// empty.
				String msg = "Redirects are not allowed but redirect found to: " + location + " (response code:" + responseCode + ")!";
				throw new CommunicationAccessException(msg);
			}
		}
		// Reached only when the location equals the current URL.
		return result;
	}

	/**
	 * Checks the parameter object. If it is NULL an message is created to log.
	 *
	 * @param obj The object to check.
     * @param request The message to log.
	 * @throws IllegalArgumentException If object is NULL.
	 */
	protected void checkParameter(Object obj, String request)
	{
		if (obj == null)
		{
			log.warn(request);
			throw new IllegalArgumentException(request);
		}
	}

	/**
	 * Add request properties.
	 *
	 * @param req The HTTP request.
	 */
	private void addRequestProperties(HttpRequest req)
	{
		Properties requestProperties = req.getRequestProperties();
		if (requestProperties != null)
		{
			// keySet() returns only the entries stored directly in the Properties object, not its
			// defaults.
			Iterator it = requestProperties.keySet().iterator();
			while (it.hasNext())
			{
				String key = (String) it.next();
				// A non-String value here fails with a ClassCastException.
				String value = (String) requestProperties.get(key);

				proxyConnection.setRequestProperty(key, value);
			}
		}
	}

	// =========================================================================

	/**
	 * Inner class for result.
	 */
	class HttpResult
	{
		/** The status. */
		private int status;

		/** The response. */
		private Object response;

		/**
		 * Constructor.
		 * @param status The status.
		 * @param response The response.
		 */
        HttpResult(int status, Object response)
		{
    		// A status of -1 means no connection supplied a response code.
    		this.status = status;
		    this.response = response;
		}

		/**
		 * Returns the status.
		 * @return The status.
		 */
		public int getStatus()
		{
			return status;
		}

		/**
		 * Returns the response.
		 * @return The response.
		 */
		public Object getResponse()
		{
			return response;
		}
	}
}
