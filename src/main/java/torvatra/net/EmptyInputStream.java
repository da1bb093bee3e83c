package torvatra.net;

import java.io.InputStream;

/**
 * An input stream without content, e.g. the body of a HEAD response.
 */
public class EmptyInputStream extends InputStream
{
    /**
     * Always returns the end of the stream.
     *
     * @return -1
     */
    @Override
    public int read()
    {
        // Bulk reads inherited from InputStream call this method, so they also report the end at
        // once.
        return -1;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int available()
    {
        return 0;
    }
}
