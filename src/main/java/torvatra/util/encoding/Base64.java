package torvatra.util.encoding;

import torvatra.util.ByteArray;

/**
 * Base64 encoding and decoding (RFC 4648, standard alphabet with padding) of byte arrays and
 * strings. Strings are converted with the platform default charset, as {@link ByteArray} does.
 * This class is used as Singleton (simply call 'getInstance()').
 */
public class Base64
{
    /**
     * The version of this class.
     */
    public static final String VERSION = "$Revision: 1.0 $";

    /**
     * The instance is created eagerly when the class loads, so getInstance() needs no locking.
     */
    private static Base64 instance = new Base64();

    /**
     * Only the singleton is used.
     */
    private Base64()
    {
    }

    /**
     * Returns the instance.
     * 
     * @return the instance
     */
    public static Base64 getInstance()
    {
        return instance;
    }

    /**
     * Encodes the given bytes.
     * 
     * @param data the bytes; <code>null</code> gives <code>null</code>
     * @return the Base64 text as bytes
     */
    public byte[] encode(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        // The basic encoder writes no line breaks and pads with '='. For example, 1 byte gives 4
        // characters ending in "==", and 3 bytes give 4 characters with no padding.
        return java.util.Base64.getEncoder().encode(data);
    }

    /**
     * Encodes the given byte array.
     * 
     * @param data the byte array; <code>null</code> gives <code>null</code>
     * @return the Base64 text as byte array
     */
    public ByteArray encode(ByteArray data)
    {
        if (data == null)
        {
            return null;
        }
        return new ByteArray(encode(data.toBytes()));
    }

    /**
     * Encodes the bytes of the given string.
     * 
     * @param data the string; <code>null</code> gives <code>null</code>
     * @return the Base64 text
     */
    public String encode(String data)
    {
        if (data == null)
        {
            return null;
        }
        // getBytes() and new String() use the platform default charset. Non-ASCII text only
        // survives a round trip if both sides use the same charset.
        return new String(encode(data.getBytes()));
    }

    /**
     * Decodes the given Base64 text. White space (e.g. line breaks) is ignored.
     * 
     * @param data the Base64 text as bytes; <code>null</code> gives <code>null</code>
     * @return the decoded bytes
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public byte[] decode(byte[] data)
    {
        if (data == null)
        {
            return null;
        }
        // The basic decoder rejects blanks and line breaks, so these four characters are removed
        // first. Any other stray character still makes the decoder throw.
        byte[] text = new byte[data.length];
        int len = 0;
        for (byte b : data)
        {
            if (b != ' ' && b != '\t' && b != '\r' && b != '\n')
            {
                text[len++] = b;
            }
        }
        // The decoder reads the whole array. The unused tail left by removed white space must be
        // cut off, or it would be read as invalid input.
        if (len < text.length)
        {
            byte[] shortened = new byte[len];
            System.arraycopy(text, 0, shortened, 0, len);
            text = shortened;
        }
        // Empty input gives an empty array. This decoder accepts missing '=' padding at the end.
        return java.util.Base64.getDecoder().decode(text);
    }

    /**
     * Decodes the given Base64 text. White space (e.g. line breaks) is ignored.
     * 
     * @param data the Base64 text as byte array; <code>null</code> gives <code>null</code>
     * @return the decoded byte array
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public ByteArray decode(ByteArray data)
    {
        if (data == null)
        {
            return null;
        }
        return new ByteArray(decode(data.toBytes()));
    }

    /**
     * Decodes the given Base64 text into a string. White space (e.g. line breaks) is ignored.
     * 
     * @param data the Base64 text; <code>null</code> gives <code>null</code>
     * @return the decoded string
     * @throws IllegalArgumentException if the text is not valid Base64
     */
    public String decode(String data)
    {
        if (data == null)
        {
            return null;
        }
        return new String(decode(data.getBytes()));
    }
}
