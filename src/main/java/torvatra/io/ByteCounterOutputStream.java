package torvatra.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Output stream decorator which counts the bytes written through it.
 *
 */
public class ByteCounterOutputStream extends FilterOutputStream
{
    /** the number of written bytes */
    private long numberOfBytes;

    /**
     * Creates a counting stream on top of the given stream.
     *
     * @param out the underlying output stream
     */
    public ByteCounterOutputStream(OutputStream out)
    {
        super(out);
        numberOfBytes = 0;
    }

    /**
     * @see java.io.FilterOutputStream#write(int)
     */
    @Override
    public void write(int b) throws IOException
    {
        out.write(b);
        numberOfBytes++;
    }

    /**
     * @see java.io.FilterOutputStream#write(byte[], int, int)
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        out.write(b, off, len);
        numberOfBytes += len;
    }

    /**
     * Returns the number of bytes written so far.
     *
     * @return the number of bytes
     */
    public long getNumberOfBytes()
    {
        return numberOfBytes;
    }
}
