package torvatra.net;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import torvatra.util.encoding.Base64;

/**
 * A HTTP request for the {@link HttpProxyServer}: method, parameters, request properties and body.
 */
public class SimpleHttpRequest implements HttpRequest, Serializable
{
    /** Serial version id */
    private static final long serialVersionUID = -1752853006941416317L;

    /** The body. */
    private String request;

    /** True if the body must not be logged. */
    private boolean anonymousLogging;

    /** The request properties. */
    private Properties requestProperties;

    /** The request method. */
    private String requestMethod;

    /** The parameters. */
    private String parameter;

    /** The protocol version. */
    private String protocolVersion;

    /**
     * Constructor of a GET request without body.
     */
    public SimpleHttpRequest()
    {
        // The body is empty, not null, so getAnonymousRequest reports 0 characters.
        this("", false);
    }

    /**
     * Constructor.
     *
     * @param request the body (sent by methods other than GET and HEAD)
     * @param anonymousLogging true if the body must not be logged
     */
    public SimpleHttpRequest(String request, boolean anonymousLogging)
    {
        this.request = request;
        this.anonymousLogging = anonymousLogging;
        this.requestProperties = new Properties();
        this.requestMethod = GET_METHOD;
        this.parameter = null;
        this.protocolVersion = "1.0";
    }

    /**
     * {@inheritDoc}
     */
    public String getRequest()
    {
        return request;
    }

    /**
     * {@inheritDoc}
     */
    public boolean isAnonymousLogging()
    {
        return anonymousLogging;
    }

    /**
     * Returns the body, or only its length if anonymous logging is set.
     *
     * @return the text to log
     */
    public String getAnonymousRequest()
    {
        if (anonymousLogging)
        {
            // Only the length is logged, e.g. "*** (42 characters)". A null body counts as 0.
            return "*** (" + ((request != null) ? request.length() : 0) + " characters)";
        }
        return request;
    }

    /**
     * {@inheritDoc}
     */
    public void addRequestProperties(String key, String value)
    {
        // Properties keys are case-sensitive, so "authorization" and "Authorization" would be two
        // entries. The same key set again replaces the value.
        requestProperties.setProperty(key, value);
    }

    /**
     * Adds the request property <i>Authorization</i> for basic authentication.
     *
     * @param user the user name
     * @param password the password
     */
    public void addBasicAuthenticationInformation(String user, String password)
    {
        // The credentials are "user:password" in UTF-8 before Base64 encoding. A null user or
        // password becomes the text "null".
        byte[] credentials = (user + ":" + password).getBytes(StandardCharsets.UTF_8);
        addRequestProperties("Authorization", "Basic " + new String(Base64.getInstance().encode(credentials), StandardCharsets.US_ASCII));
    }

    /**
     * {@inheritDoc}
     */
    public Properties getRequestProperties()
    {
        return requestProperties;
    }

    /**
     * {@inheritDoc}
     */
    public String getRequestMethod()
    {
        return requestMethod;
    }

    /**
     * {@inheritDoc}
     */
    public void setRequestMethod(String requestMethod)
    {
        this.requestMethod = requestMethod;
    }

    /**
     * Returns the parameters as set.
     *
     * @return the parameters, null if none
     */
    public String getParameter()
    {
        return parameter;
    }

    /**
     * {@inheritDoc}
     */
    public void setParameter(String parameter)
    {
        this.parameter = parameter;
    }

    /**
     * {@inheritDoc}
     */
    public String getProtocolVersion()
    {
        return protocolVersion;
    }

    /**
     * {@inheritDoc}
     */
    public void setProtocolVersion(String protocolVersion)
    {
        this.protocolVersion = protocolVersion;
    }
}
