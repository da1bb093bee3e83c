package torvatra.net.protocol;

import java.io.IOException;

import torvatra.logger.Logger;
import torvatra.net.server.ClientProxy;
import torvatra.util.ByteArray;

/**
 * The echo protocol: a request is one line (ending with a new line); the answer is the request
 * itself, then the connection is closed.
 */
public class EchoProtocol implements CommunicationProtocol
{
    /** The logger. */
    private static final Logger LOG = Logger.getLogger(EchoProtocol.class);

    /** True to log each request. */
    private boolean verbose;

    /**
     * Constructor.
     *
     * @param verbose true to log each request
     */
    public EchoProtocol(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * A request is complete with its first new line.
     *
     * @param request the data received so far
     * @return true if it holds a new line
     */
    public boolean handleEndOfRequest(ByteArray request)
    {
        // Only the first new line counts; anything received after it stays in the buffer.
        return request.indexOf(ByteArray.NL) >= 0;
    }

    /**
     * Writes the request back to the client.
     *
     * @param client the client
     * @param response the response
     * @throws IOException if the response could not be written
     */
    public void processRequest(ClientProxy client, NIOResponse response)
        throws IOException
    {
        ByteArray request = client.getRequestBuffer();
        if (verbose)
        {
            LOG.info(client.getLogInformation(), "Echo " + request.length() + " byte(s)");
        }
        // The whole buffer is written back, including any bytes after the first new line.
        response.write(request);
    }
}
