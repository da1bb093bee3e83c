package torvatra.net;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The HTTP url stream handler.
 *
 * @see java.net.URLStreamHandler
 *
 */
public class HttpURLStreamHandler extends URLStreamHandler
{
    /** The version */
    public static final String VERSION = "$Revision: 1.0 $";

    /**
     * Creates a new HTTP URL Connection object from the given URL u.
     * If the url has no port, port 80 is used.
	 *
     * @param url The associated URL to use.
	 *
     * @return The generated HTTP url connection object.
     *
     * @see java.net.URLStreamHandler#openConnection(java.net.URL)
	 *
	 * @see HttpURLConnection
     */
    protected URLConnection openConnection(URL url)
    {
        URL u = url;
        // A URL without an explicit port gets port 80, whatever its protocol.
        if (url.getPort() == -1)
        {
            try
            {
                // If the new URL cannot be built, the original URL is used unchanged.
                u = new URL(url.getProtocol(), url.getHost(), 80, url.getFile());
            }
            catch (Exception e)
            {
            	// nobody cares about
            }
        }
        return new HttpURLConnection(u);
    }
}
