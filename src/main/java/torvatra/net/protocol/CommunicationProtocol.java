package torvatra.net.protocol;

import java.io.IOException;

import torvatra.net.server.ClientProxy;
import torvatra.util.ByteArray;

/**
 * The protocol of a socket server: it tells when a request is complete and answers it.
 */
public interface CommunicationProtocol
{
    /**
     * Tells if the data received so far make a complete request.
     *
     * @param request all data of the current request received so far
     * @return true if the request is complete and can be processed
     */
    boolean handleEndOfRequest(ByteArray request);

    /**
     * Answers the complete request of a client. Called by a worker thread.
     *
     * @param client the client with its request buffer
     * @param response the response to write to
     * @throws IOException if the response could not be written
     */
    void processRequest(ClientProxy client, NIOResponse response)
        throws IOException;
}
