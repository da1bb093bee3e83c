package torvatra.io;

import java.nio.charset.Charset;

/**
 * Charset helper.
 *
 */
public final class CharsetUtil
{
    /** singleton instance */
    private static final CharsetUtil INSTANCE = new CharsetUtil();

    /**
     * Hidden constructor.
     */
    private CharsetUtil()
    {
        // avoid instantiation
    }

    /**
     * Returns the singleton instance.
     *
     * @return the singleton instance
     */
    public static CharsetUtil getInstance()
    {
        return INSTANCE;
    }

    /**
     * Returns the name of the default encoding of this virtual machine.
     *
     * @return the default encoding, e.g. UTF-8
     */
    public String getDefaultEncoding()
    {
        return Charset.defaultCharset().name();
    }
}
