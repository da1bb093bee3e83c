package torvatra.net.protocol;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;

import torvatra.util.ByteArray;

/**
 * The response to a client of a socket server: it writes to the client's non-blocking channel until
 * every byte is taken, and tells the worker if the connection stays open.
 */
public class NIOResponse
{
    /** The longest time in milliseconds to wait for the client to take more data. */
    private static final long WRITE_TIMEOUT = 30000L;

    /** The key of the client. */
    private SelectionKey key;

    /** True if the connection stays open after the response. */
    private boolean keepAlive;

    /**
     * Constructor.
     *
     * @param key the selection key of the client channel
     */
    public NIOResponse(SelectionKey key)
    {
        this.key = key;
        // The worker closes the connection after the response; nothing in this class sets this to
        // true.
        this.keepAlive = false;
    }

    /**
     * Tells if the connection stays open after the response (default false: it is closed).
     *
     * @return true to keep the connection
     */
    public boolean keepAlive()
    {
        return keepAlive;
    }

    /**
     * Writes data to the client.
     *
     * @param data the data
     * @throws IOException if the data could not be written
     */
    public void write(ByteArray data)
        throws IOException
    {
        write(data.toBytes());
    }

    /**
     * Writes data to the client; waits while the channel takes no more data.
     *
     * @param data the data
     * @throws IOException if the data could not be written, or the client took nothing for 30 s
     */
    public void write(byte[] data)
        throws IOException
    {
        SocketChannel channel = (SocketChannel) key.channel();
        ByteBuffer buffer = ByteBuffer.wrap(data);
        Selector writeSelector = null;
        try
        {
            while (buffer.hasRemaining())
            {
                // A non-blocking write can take 0 bytes when the socket send buffer is full.
                if (channel.write(buffer) == 0)
                {
                    if (writeSelector == null)
                    {
                        // A private selector is opened at most once per call, only when the client
                        // stalls. The server's own key on the channel is left as it is.
                        writeSelector = Selector.open();
                        channel.register(writeSelector, SelectionKey.OP_WRITE);
                    }
                    // A return of 0 means 30 s without the channel becoming writable; the
                    // remaining byte count goes into the message.
                    if (writeSelector.select(WRITE_TIMEOUT) == 0)
                    {
                        throw new IOException("Client takes no data, " + buffer.remaining() + " byte(s) not written");
                    }
                    // Clearing the selected set lets the next select count the key again instead
                    // of returning 0, which would be taken as a timeout.
                    writeSelector.selectedKeys().clear();
                }
            }
        }
        finally
        {
            if (writeSelector != null)
            {
                // Closing the selector also cancels the channel's registration with it.
                writeSelector.close();
            }
        }
    }
}
