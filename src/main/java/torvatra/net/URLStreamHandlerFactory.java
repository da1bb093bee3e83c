package torvatra.net;

import java.net.URLStreamHandler;

/**
 * The stream handler factory of the toolkit: the protocol <i>http</i> is handled by the
 * {@link HttpURLStreamHandler}, all others by the JVM's handlers.
 */
public class URLStreamHandlerFactory implements java.net.URLStreamHandlerFactory
{
    /**
     * Returns the handler of the protocol.
     *
     * @param protocol the protocol, e.g. http
     * @return a {@link HttpURLStreamHandler} for http, otherwise null (the JVM's handler is used)
     */
    public URLStreamHandler createURLStreamHandler(String protocol)
    {
        // The protocol match ignores case, so "HTTP" is handled here too.
        if ("http".equalsIgnoreCase(protocol))
        {
            return new HttpURLStreamHandler();
        }
        // Returning null makes java.net.URL fall back to the JVM's built-in handler for the
        // protocol.
        return null;
    }
}
