package torvatra.util.encoding;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import torvatra.util.ByteArray;

/**
 * Base64 encoding and decoding.
 */
public class Base64Test
{
    /**
     * Padding, and line breaks ignored on decoding.
     */
    @Test
    public void roundTrip()
    {
        assertEquals("aGVsbG8=", Base64.getInstance().encode(new ByteArray("hello")).toString());
        // The line break inside the text is skipped while decoding.
        assertEquals("hello", Base64.getInstance().decode("aGVs\nbG8="));
    }

    /**
     * Text that is no Base64 gives a RuntimeException (the bulk service unmarshaller relies on it).
     */
    @Test(expected = IllegalArgumentException.class)
    public void invalidText()
    {
        // '$' is outside the Base64 alphabet.
        Base64.getInstance().decode(new ByteArray("a$b"));
    }
}
