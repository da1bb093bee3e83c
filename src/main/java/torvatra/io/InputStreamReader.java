package torvatra.io;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Input stream reader which also knows the (uncompressed) size of the data it reads, e.g. of a
 * gzip file whose size on disk is smaller than its content.
 *
 */
public class InputStreamReader extends java.io.InputStreamReader
{
    /** the size of the data in bytes, negative if unknown */
    private long size;

    /**
     * Creates the reader.
     *
     * @param in the input stream
     * @param charsetName the name of the encoding
     * @param size the size of the data in bytes, negative if unknown
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    public InputStreamReader(InputStream in, String charsetName, long size) throws UnsupportedEncodingException
    {
        super(in, charsetName);
        this.size = size;
    }

    /**
     * Returns the size of the data in bytes.
     *
     * @return the size in bytes, negative if unknown
     */
    public long getSize()
    {
        return size;
    }
}
