package torvatra.net;

import java.util.Properties;

/**
 * This interface defines the basic methods a http request object.
 */
public interface HttpRequest
{
    /** Const for GET method. */
    String GET_METHOD = "GET";

	/** Const for POST method. */
    String POST_METHOD = "POST";

	/**
	 * Returns the request string.
	 *
	 * @return The request String.
	 */
	String getRequest();

	/**
	 * Checks if the request is logged anonymously.
	 *
	 * @return TRUE if anonymous logging is used, FALSE otherwise.
	 */
	public boolean isAnonymousLogging();

	/**
	 * Returns the request string for anonymous logoutput for logfiles.
	 *
	 * @return The anonymous request string for logging.
	 */
	String getAnonymousRequest();

	/**
	 * Adds a new value to the request properties.
     * @param key The key.
	 * @param value The value.
	 */
	void addRequestProperties(String key, String value);

	/**
     * Adds basic authentication.
	 * @param user Username
	 * @param password Password
	 */
	void addBasicAuthenticationInformation(String user, String password);

	/**
	 * Returns the request properties.
	 * @return The request properties.
	 */
	Properties getRequestProperties();

	/**
	 * Return the request method. Default value is HttpRequest.GET_METHOD.
	 * @return The request method.
	 */
	String getRequestMethod();

	/**
	 * Set the request method. Default value is HttpRequest.GET_METHOD.
	 * @param requestMethod The method to set.
	 */
	void setRequestMethod(String requestMethod);

	/**
	 * Returns the request parameter, if any. If no parameters are defined
	 * and the request method is GET, the parameter string will be created
	 * from request property.
	 * <p>
	 * The request parameter string separated by &. If more the one value
	 * exist then key=value0,value1,value2,...,value<n> will be generated.
	 * <p>
	 * Example: key0=value00,value01&key1=value10,value11,value12
	 * @return The request parameter string separated by &.
	 */
	String getParameter();

	/**
	 * The request parameter string separated by &. If more the one value
	 * exist then key=value0,value1,value2,...,value<n> exist.
	 * <p>
	 * The request method must currently be GET. Other methods will be ignored.
	 * No html coding of the parameter will be done.
	 * @param parameter The request parameter to set.
	 */
	void setParameter(String parameter);

	/**
     * Returns the protocol version. Default value is "1.0".
	 * @return The protocol version.
	 */
	String getProtocolVersion();

	/**
	 * Set protocol version. Default value is "1.0".
	 * @param protocolVersion The protocol version for requests.
	 */
	void setProtocolVersion(String protocolVersion);
}
