package torvatra.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * Reads the content of a stream as text.
 */
public class SimpleContentHandler
{
    /**
     * Reads the stream to its end and returns it as text in the default charset.
     *
     * @param is the stream, may be null
     * @return the text, null if no stream is given
     * @throws IOException if the stream could not be read
     */
    public Object getContent(InputStream is)
        throws IOException
    {
        if (is == null)
        {
            return null;
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The stream is read in blocks of 4096 bytes until read returns -1. It is not closed here.
        byte[] buffer = new byte[4096];
        int n = is.read(buffer);
        while (n >= 0)
        {
            out.write(buffer, 0, n);
            n = is.read(buffer);
        }
        // The default charset of the JVM is used, so the same bytes can decode differently on
        // another platform.
        return new String(out.toByteArray(), Charset.defaultCharset());
    }
}
