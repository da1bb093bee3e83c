package torvatra.util.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import torvatra.parser.ParseException;

/**
 * Parsing, printing and ordering of versions.
 */
public class VersionTest
{
    /**
     * Missing parts are -1 and not printed; they sort before 0.
     */
    @Test
    public void missingPartsAreNegative() throws ParseException
    {
        Version v = new Version("3");
        assertEquals(-1, v.getMinorNumber());
        assertEquals("3", v.toString());
        // An empty text parses without error and prints as empty.
        assertEquals("", new Version("").toString());
        // The missing minor part of "3" is -1 and sorts before the 0 of "3.0".
        assertTrue(new Version("3").compareTo(new Version("3.0")) < 0);
        // Parts compare as numbers, so 10 is greater than 9 whatever follows.
        assertTrue(new Version("1.10").compareTo(new Version("1.9.5")) > 0);
        assertEquals(new Version(11, 2, 0), new Version("11.2.0"));
    }

    /**
     * A part that is no number is rejected.
     */
    @Test(expected = ParseException.class)
    public void invalidPart() throws ParseException
    {
        new Version("1.x");
    }
}
