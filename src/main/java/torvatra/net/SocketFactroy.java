package torvatra.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

/**
 * Creates the client sockets of the {@link HttpURLConnection}.
 */
public final class SocketFactroy
{
    /** The default HTTP port. */
    private static final int DEFAULT_PORT = 80;

    /** The instance. */
    private static final SocketFactroy INSTANCE = new SocketFactroy();

    /**
     * Constructor.
     */
    private SocketFactroy()
    {
    }

    /**
     * Returns the instance.
     *
     * @return the instance
     */
    public static SocketFactroy getInstance()
    {
        return INSTANCE;
    }

    /**
     * Creates a socket connected to the host and port of the url (port 80 if the url has none).
     *
     * @param url the url
     * @param timeout the connect and read timeout in milliseconds, 0 = no timeout
     * @return the connected socket
     * @throws IOException if the connection could not be established
     */
    public Socket createNewSocket(URL url, int timeout)
        throws IOException
    {
        // getPort() is -1 when the url names no port. The protocol's default port is tried next,
        // and 80 is used only if the protocol has none either.
        int port = url.getPort();
        if (port < 0)
        {
            port = url.getDefaultPort();
        }
        if (port < 0)
        {
            port = DEFAULT_PORT;
        }

        Socket socket = new Socket();
        try
        {
            // This is set before connect, so the same timeout also bounds every later read on the
            // returned socket.
            socket.setSoTimeout(timeout);
            socket.connect(new InetSocketAddress(url.getHost(), port), timeout);
        }
        catch (IOException e)
        {
            // The socket is closed on failure so it does not leak. The caller only ever receives a
            // connected socket.
            socket.close();
            throw e;
        }
        return socket;
    }
}
