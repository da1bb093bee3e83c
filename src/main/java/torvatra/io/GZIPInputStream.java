package torvatra.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * GZIP input stream which can limit the number of uncompressed bytes, to refuse data which
 * unpacks to more than expected.
 *
 */
public class GZIPInputStream extends java.util.zip.GZIPInputStream
{
    /** the maximum number of uncompressed bytes or null for no limit */
    private Long maxSize;

    /** the number of uncompressed bytes read */
    private long readBytes;

    /**
     * Creates a GZIP input stream.
     *
     * @param in the compressed input stream
     * @param maxSize the maximum number of uncompressed bytes to read or null for no limit
     * @throws IOException if the gzip header could not be read
     */
    public GZIPInputStream(InputStream in, Long maxSize) throws IOException
    {
        super(in);
        this.maxSize = maxSize;
        this.readBytes = 0;
    }

    /**
     * @see java.util.zip.GZIPInputStream#read(byte[], int, int)
     */
    @Override
    public int read(byte[] buf, int off, int len) throws IOException
    {
        int n = super.read(buf, off, len);
        if (n > 0)
        {
            readBytes += n;
            if (maxSize != null && readBytes > maxSize.longValue())
            {
                throw new IOException("Uncompressed data exceeds the maximum size of " + maxSize + " bytes!");
            }
        }
        return n;
    }
}
