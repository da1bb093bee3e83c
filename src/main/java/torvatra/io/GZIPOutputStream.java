package torvatra.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * GZIP output stream.
 *
 */
public class GZIPOutputStream extends java.util.zip.GZIPOutputStream
{
    /**
     * Creates a GZIP output stream.
     *
     * @param out the output stream for the compressed data
     * @throws IOException if the gzip header could not be written
     */
    public GZIPOutputStream(OutputStream out) throws IOException
    {
        super(out);
    }
}
