package torvatra.net;

import java.io.ByteArrayOutputStream;

/**
 * Buffers the body of a HTTP request until the request is sent, so that its length is known.
 */
public class OutputBuffer extends ByteArrayOutputStream
{
    /**
     * Returns the number of buffered bytes.
     *
     * @return the number of buffered bytes
     */
    public int length()
    {
        // This is the same value as size(), exposed as the length of the buffered request body.
        return size();
    }
}
