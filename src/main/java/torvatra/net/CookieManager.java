package torvatra.net;

import java.io.Serializable;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the cookies a server sets (header <i>Set-Cookie</i>) per host and sends them back to that
 * host with the next requests (header <i>Cookie</i>).
 */
public class CookieManager implements Serializable
{
    /** Serial version id */
    private static final long serialVersionUID = 1834260375390474658L;

    /** The response header of new cookies. */
    private static final String SET_COOKIE = "Set-Cookie";

    /** The request header of the cookies. */
    private static final String COOKIE = "Cookie";

    /** The cookies: host to (name to value). */
    private Map<String, Map<String, String>> cookies;

    /**
     * Constructor.
     */
    public CookieManager()
    {
        // Insertion order is kept, so the Cookie header lists the names in the order they were
        // first set. Replacing a value keeps its place.
        cookies = new LinkedHashMap<String, Map<String, String>>();
    }

    /**
     * Stores the cookies of the response header fields of the connection. A cookie with
     * <i>Max-Age=0</i> is removed.
     *
     * @param connection a connection that has received its response
     */
    public synchronized void storeCookies(URLConnection connection)
    {
        Map<String, List<String>> fields = connection.getHeaderFields();
        if (fields == null)
        {
            return;
        }

        // The host is lower-cased because getCookieHeader looks it up lower-cased too. Without
        // this, "Example.org" and "example.org" would be kept apart.
        String host = connection.getURL().getHost().toLowerCase();
        for (Map.Entry<String, List<String>> field : fields.entrySet())
        {
            // Header names are compared without case. The null key that holds the status line
            // never matches.
            if (!SET_COOKIE.equalsIgnoreCase(field.getKey()))
            {
                continue;
            }
            for (String setCookie : field.getValue())
            {
                storeCookie(host, setCookie);
            }
        }
    }

    /**
     * Sets the request header with the cookies of the connection's host; call it before
     * connecting.
     *
     * @param connection a connection that is not yet connected
     */
    public synchronized void setCookies(URLConnection connection)
    {
        String value = getCookieHeader(connection.getURL().getHost());
        if (value != null)
        {
            connection.setRequestProperty(COOKIE, value);
        }
    }

    /**
     * Returns the value of the request header <i>Cookie</i> for the host.
     *
     * @param host the host
     * @return the value (<code>name=value; name=value</code>), null if there are no cookies
     */
    public synchronized String getCookieHeader(String host)
    {
        // A host with no entry and a host whose cookies were all removed both give null, so no
        // empty Cookie header is ever sent.
        Map<String, String> hostCookies = cookies.get(host.toLowerCase());
        if ((hostCookies == null) || hostCookies.isEmpty())
        {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : hostCookies.entrySet())
        {
            if (sb.length() > 0)
            {
                sb.append("; ");
            }
            // For example, cookies a=1 and b=2 give "a=1; b=2".
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /**
     * Stores one cookie: <code>name=value; attribute; ...</code>.
     *
     * @param host the host in lower case
     * @param setCookie the value of a Set-Cookie header
     */
    private void storeCookie(String host, String setCookie)
    {
        if (setCookie == null)
        {
            return;
        }
        // The first part is name=value and the rest are attributes. An empty header gives one
        // empty part and is dropped at the next check.
        String[] parts = setCookie.split(";");
        // Only the first '=' splits the pair, so "a=b=c" stores name "a" with value "b=c". No '='
        // or an empty name ("=x") is ignored.
        int idx = parts[0].indexOf('=');
        if (idx <= 0)
        {
            return;
        }
        String name = parts[0].substring(0, idx).trim();
        String value = parts[0].substring(idx + 1).trim();

        boolean remove = false;
        for (int i = 1; i < parts.length; i++)
        {
            // Only the exact attribute Max-Age=0 (any case, spaces trimmed) removes a cookie. All
            // other attributes, such as Path or Expires, are not kept.
            if (parts[i].trim().equalsIgnoreCase("Max-Age=0"))
            {
                remove = true;
            }
        }

        Map<String, String> hostCookies = cookies.get(host);
        if (hostCookies == null)
        {
            hostCookies = new LinkedHashMap<String, String>();
            // The host map is created even when the cookie is only removed. getCookieHeader treats
            // the empty map as no cookies.
            cookies.put(host, hostCookies);
        }
        if (remove)
        {
            hostCookies.remove(name);
        }
        else
        {
            hostCookies.put(name, value);
        }
    }
}
