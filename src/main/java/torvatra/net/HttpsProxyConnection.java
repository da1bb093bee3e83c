package torvatra.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.net.ssl.SSLManager;
import torvatra.util.ByteArray;

/**
 * A HTTP or HTTPS connection to the server of an url, which can be used for several requests: each
 * {@link #connect()} opens a new {@link java.net.HttpURLConnection} with the request properties,
 * the cookies of the {@link CookieManager} and the settings of this object, and {@link #send(String)}
 * sends the body and reads the response. Redirects are not followed here.
 */
public class HttpsProxyConnection implements Serializable
{
    /** Serial version id */
    private static final long serialVersionUID = -6375520286283960361L;

    /** The logger. */
    private static final Logger LOG = Logger.getLogger(HttpsProxyConnection.class);

    /** The content encoding of a compressed body. */
    private static final String GZIP = "gzip";

    /** The url. */
    private URL url;

    /** The log information. */
    private transient LogInformation logInfo;

    /** True if the request goes through a proxy server. */
    private boolean usingProxy;

    /** The SSL manager of https connections, null for the JVM's defaults. */
    private transient SSLManager sslManager;

    /** The socket timeout in milliseconds, 0 = no timeout. */
    private int socketTimeout;

    /** True if the request body is sent compressed. */
    private boolean compressed;

    /** The cookies. */
    private CookieManager cookieManager;

    /** The request properties, keys without case. */
    private Map<String, String> requestProperties;

    /** The HTTP protocol version. */
    private String protocolVersion;

    /** The request method. */
    private String requestMethod;

    /** The current connection. */
    private transient java.net.HttpURLConnection connection;

    /** The response header fields of the last request. */
    private transient Map<String, List<String>> headerFields;

    /**
     * Constructor.
     *
     * @param url the url of the server
     * @param logInfo the log information, may be null
     */
    public HttpsProxyConnection(URL url, LogInformation logInfo)
    {
        // Every transient field is null after deserialization. send() then opens a new connection,
        // and the SSL manager falls back to the JVM's defaults.
        this.url = url;
        this.logInfo = logInfo;
        this.usingProxy = false;
        this.sslManager = null;
        this.socketTimeout = 0;
        this.compressed = false;
        this.cookieManager = new CookieManager();
        // The map is case-insensitive, so "content-type" and "Content-Type" are one property. A
        // later put keeps the key's first spelling and replaces the value.
        this.requestProperties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        // The protocol version is only handed on to this package's own HttpURLConnection type in
        // connect().
        this.protocolVersion = "1.0";
        this.requestMethod = HttpRequest.GET_METHOD;
        this.connection = null;
        this.headerFields = null;
    }

    /**
     * Returns the log information.
     *
     * @return the log information
     */
    public LogInformation getLogInformation()
    {
        return logInfo;
    }

    /**
     * Sets the log information.
     *
     * @param logInfo the log information
     */
    public void setLogInformation(LogInformation logInfo)
    {
        this.logInfo = logInfo;
    }

    /**
     * Returns the url.
     *
     * @return the url
     */
    public URL getURL()
    {
        return url;
    }

    /**
     * Tells if the request goes through a proxy server.
     *
     * @return true if a proxy is used
     */
    public boolean usingProxy()
    {
        return usingProxy;
    }

    /**
     * Sets if the request goes through a proxy server (the request line then holds the whole url).
     *
     * @param usingProxy true if a proxy is used
     */
    public void setUsingProxy(boolean usingProxy)
    {
        this.usingProxy = usingProxy;
    }

    /**
     * Returns the SSL manager.
     *
     * @return the SSL manager, null for the JVM's defaults
     */
    public SSLManager getSSLManager()
    {
        return sslManager;
    }

    /**
     * Sets the SSL manager of https connections.
     *
     * @param sslManager the SSL manager, null for the JVM's defaults
     */
    public void setSSLManager(SSLManager sslManager)
    {
        this.sslManager = sslManager;
    }

    /**
     * Returns the socket timeout.
     *
     * @return the timeout in milliseconds, 0 = no timeout
     */
    public int getSocketTimeout()
    {
        return socketTimeout;
    }

    /**
     * Sets the socket timeout (connect and read).
     *
     * @param socketTimeout the timeout in milliseconds, 0 = no timeout
     */
    public void setSocketTimeout(int socketTimeout)
    {
        this.socketTimeout = socketTimeout;
    }

    /**
     * Sets if the request body is sent gzip compressed.
     *
     * @param compressed true to compress
     */
    public void setCompressed(boolean compressed)
    {
        this.compressed = compressed;
    }

    /**
     * Tells if the request body is sent gzip compressed.
     *
     * @return true if compressed
     */
    public boolean isCompressed()
    {
        return compressed;
    }

    /**
     * Returns the response header fields of the last request.
     *
     * @return the header fields, null before the first response
     */
    public Map<String, List<String>> getHeaderFields()
    {
        return headerFields;
    }

    /**
     * Returns the (last) value of a response header field of the last request.
     *
     * @param key the key (any case)
     * @return the value, null if there is none
     */
    public String getHeaderField(String key)
    {
        if ((headerFields == null) || (key == null))
        {
            return null;
        }
        for (Map.Entry<String, List<String>> e : headerFields.entrySet())
        {
            if (key.equalsIgnoreCase(e.getKey()) && (e.getValue() != null) && !e.getValue().isEmpty())
            {
                // The last value of the field is returned. Keys are compared without case, and the
                // null status-line key never matches.
                return e.getValue().get(e.getValue().size() - 1);
            }
        }
        return null;
    }

    /**
     * Returns the cookie manager.
     *
     * @return the cookie manager
     */
    public CookieManager getCookieManager()
    {
        return cookieManager;
    }

    /**
     * Sets the cookie manager.
     *
     * @param cookieManager the cookie manager
     */
    public void setCookieManager(CookieManager cookieManager)
    {
        this.cookieManager = cookieManager;
    }

    /**
     * Closes the current connection.
     */
    public void disconnect()
    {
        if (connection != null)
        {
            connection.disconnect();
        }
    }

    /**
     * Sets a request property. It is used by the next {@link #connect()}; a connection already
     * open keeps the properties it was opened with.
     *
     * @param key the key (any case)
     * @param value the value, null removes the property
     */
    public void setRequestProperty(String key, String value)
    {
        if (value == null)
        {
            requestProperties.remove(key);
        }
        else
        {
            requestProperties.put(key, value);
        }
    }

    /**
     * Sets the HTTP protocol version of the request line (default 1.0).
     *
     * @param protocolVersion the version, e.g. 1.0
     */
    public void setProtocolVersion(String protocolVersion)
    {
        this.protocolVersion = protocolVersion;
    }

    /**
     * Sets the request method (default GET).
     *
     * @param requestMethod the method
     */
    public void setRequestMethod(String requestMethod)
    {
        if (requestMethod != null)
        {
            // Upper-casing lets the comparisons in connect() with GET_METHOD and "HEAD" match
            // however the caller wrote the method.
            this.requestMethod = requestMethod.toUpperCase();
        }
    }

    /**
     * Opens a new connection to the url.
     *
     * @throws IOException if the connection could not be opened
     */
    public void connect()
        throws IOException
    {
        connect(null);
    }

    /**
     * Opens a new connection to the url. For a GET request the parameters are appended to the
     * url's query; for other methods they are ignored (the body is given to {@link #send(String)}).
     *
     * @param params the parameters (<code>key=value&amp;key=value</code>), may be null
     * @throws IOException if the connection could not be opened
     */
    public void connect(String params)
        throws IOException
    {
        // The old connection is closed and its headers cleared, so getHeaderField never reports
        // the previous response once a new request starts.
        disconnect();
        headerFields = null;

        boolean isGet = HttpRequest.GET_METHOD.equals(requestMethod);
        URL target = url;
        if (isGet && (params != null) && (params.length() > 0))
        {
            target = new URL(url.toString() + ((url.getQuery() == null) ? "?" : "&") + params);
        }

        URLConnection urlConnection = target.openConnection();
        if (!(urlConnection instanceof java.net.HttpURLConnection))
        {
            throw new IOException("No HTTP url: " + target);
        }
        connection = (java.net.HttpURLConnection) urlConnection;
        connection.setRequestMethod(requestMethod);
        // Redirects are not followed, so a 3xx status and its body reach the caller from send().
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        // GET and HEAD get no output stream. send() skips the body for them, and the gzip header
        // below is left off.
        connection.setDoOutput(!isGet && !"HEAD".equals(requestMethod));
        // Both the connect and read timeouts use the same value, and 0 means wait forever.
        connection.setConnectTimeout(socketTimeout);
        connection.setReadTimeout(socketTimeout);

        // This package's own HttpURLConnection gets the log information, protocol version, timeout
        // and proxy flag. A JDK HttpsURLConnection only gets the SSL socket factory, and only when
        // a manager is set.
        if (connection instanceof HttpURLConnection)
        {
            HttpURLConnection own = (HttpURLConnection) connection;
            own.setLogInformation(logInfo);
            own.setProtocolVersion(protocolVersion);
            own.setSocketTimeout(socketTimeout);
            own.setUsingProxy(usingProxy);
        }
        else if ((connection instanceof HttpsURLConnection) && (sslManager != null))
        {
            try
            {
                ((HttpsURLConnection) connection).setSSLSocketFactory(sslManager.getSSLSocketFactory());
            }
            catch (GeneralSecurityException e)
            {
                throw new IOException("Could not create the SSL socket factory: " + e.getMessage(), e);
            }
        }

        for (Map.Entry<String, String> e : requestProperties.entrySet())
        {
            connection.setRequestProperty(e.getKey(), e.getValue());
        }
        // The cookies are set after the request properties, so a "Cookie" request property is
        // replaced by the stored cookies whenever the host has any.
        if (cookieManager != null)
        {
            cookieManager.setCookies(connection);
        }
        // This runs last, so it overrides any Content-Encoding the caller set as a request
        // property.
        if (compressed && connection.getDoOutput())
        {
            connection.setRequestProperty("Content-Encoding", GZIP);
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug(logInfo, "Connect " + requestMethod + " " + target);
        }
        connection.connect();
    }

    /**
     * Sends the request body (only for methods other than GET and HEAD) and reads the response.
     * A response with a text content type (or none) is returned as {@link String} in its charset
     * (default UTF-8), any other as {@link ByteArray}. The body of an error status is returned
     * the same way.
     *
     * @param request the request body
     * @return the response body as String or ByteArray
     * @throws IOException if the communication fails
     */
    public Object send(String request)
        throws IOException
    {
        // If send() is called before connect(), a connection is opened without parameters.
        if (connection == null)
        {
            connect();
        }

        if (connection.getDoOutput() && (request != null))
        {
            // The body is always encoded as UTF-8, whatever the Content-Type request property
            // says.
            byte[] body = request.getBytes(StandardCharsets.UTF_8);
            OutputStream os = connection.getOutputStream();
            if (compressed)
            {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                GZIPOutputStream gzip = new GZIPOutputStream(zipped);
                gzip.write(body);
                // The GZIP stream must be closed before toByteArray(), because closing writes the
                // trailer. Without it the server would get a truncated stream.
                gzip.close();
                body = zipped.toByteArray();
            }
            os.write(body);
            os.close();
        }

        // Reading the headers and status waits for the response. Cookies can only be stored after
        // this point.
        headerFields = connection.getHeaderFields();
        int status = connection.getResponseCode();
        if (cookieManager != null)
        {
            cookieManager.storeCookies(connection);
        }
        if (LOG.isDebugEnabled())
        {
            LOG.debug(logInfo, "Response status " + status + " from " + connection.getURL());
        }

        InputStream in;
        try
        {
            in = connection.getInputStream();
        }
        catch (IOException e)
        {
            in = connection.getErrorStream();
            if (in == null)
            {
                throw e;
            }
        }

        byte[] data;
        try
        {
            int length = connection.getContentLength();
            // readNBytes stops after Content-Length bytes even if the stream holds more. Without a
            // length, the stream is read to its end.
            data = (length >= 0) ? in.readNBytes(length) : in.readAllBytes();
        }
        finally
        {
            in.close();
        }

        // The decompression runs after reading because Content-Length counts the compressed bytes.
        if (GZIP.equalsIgnoreCase(connection.getContentEncoding()))
        {
            GZIPInputStream unzip = new GZIPInputStream(new java.io.ByteArrayInputStream(data));
            data = unzip.readAllBytes();
            unzip.close();
        }

        String contentType = connection.getContentType();
        if (isText(contentType))
        {
            // A null content type counts as text and is decoded as UTF-8.
            return new String(data, getCharset(contentType));
        }
        return new ByteArray(data);
    }

    /**
     * Returns the current connection.
     *
     * @return the connection, null before the first connect
     */
    public java.net.HttpURLConnection getConnection()
    {
        return connection;
    }

    /**
     * Tells if a content type is text.
     *
     * @param contentType the content type, may be null
     * @return true for none, text/*, and xml or json types
     */
    private static boolean isText(String contentType)
    {
        if (contentType == null)
        {
            return true;
        }
        String type = contentType.toLowerCase();
        // For example, "application/soap+xml" and "application/json" are text, but
        // "application/octet-stream" is not.
        return type.startsWith("text/") || type.contains("xml") || type.contains("json");
    }

    /**
     * Returns the charset of a content type.
     *
     * @param contentType the content type, may be null
     * @return its charset parameter, UTF-8 if none or unknown
     */
    private static Charset getCharset(String contentType)
    {
        if (contentType != null)
        {
            for (String part : contentType.split(";"))
            {
                String p = part.trim();
                if (p.toLowerCase().startsWith("charset="))
                {
                    try
                    {
                        // Quotes are removed, so charset="ISO-8859-1" gives ISO-8859-1. An invalid
                        // or unsupported name throws a RuntimeException, and the next part is
                        // tried.
                        return Charset.forName(p.substring("charset=".length()).replace("\"", ""));
                    }
                    catch (RuntimeException e)
                    {
                        LOG.debug("Unknown charset " + p + ", using UTF-8");
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }
}
