package torvatra.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.WritableByteChannel;

/**
 * Copies data between channels and streams with the nio buffers.
 *
 */
public final class ChannelUtil
{
    /** the buffer size */
    private static final int BUFFER_SIZE = 16 * 1024;

    /** singleton instance */
    private static final ChannelUtil INSTANCE = new ChannelUtil();

    /**
     * Hidden constructor.
     */
    private ChannelUtil()
    {
        // avoid instantiation
    }

    /**
     * Returns the singleton instance.
     *
     * @return the singleton instance
     */
    public static ChannelUtil getInstance()
    {
        return INSTANCE;
    }

    /**
     * Copies all remaining data of the source stream into the destination stream. The streams are
     * not closed.
     *
     * @param src the source stream
     * @param dest the destination stream
     * @return the number of copied bytes
     * @throws IOException in case of an I/O error
     */
    public long channelCopy(InputStream src, OutputStream dest) throws IOException
    {
        long result = channelCopy(Channels.newChannel(src), Channels.newChannel(dest));
        dest.flush();
        return result;
    }

    /**
     * Copies all remaining data of the source channel into the destination channel. The channels
     * are not closed.
     *
     * @param src the source channel
     * @param dest the destination channel
     * @return the number of copied bytes
     * @throws IOException in case of an I/O error
     */
    public long channelCopy(ReadableByteChannel src, WritableByteChannel dest) throws IOException
    {
        long total = 0;
        ByteBuffer buffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        while (src.read(buffer) != -1)
        {
            buffer.flip();
            while (buffer.hasRemaining())
            {
                total += dest.write(buffer);
            }
            buffer.clear();
        }
        return total;
    }
}
