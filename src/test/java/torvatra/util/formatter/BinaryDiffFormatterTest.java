package torvatra.util.formatter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import torvatra.util.Diff;

/**
 * Tests the row layout of the binary diff output.
 */
public class BinaryDiffFormatterTest
{
    /**
     * Bytes beyond the row width continue on an aligned row; the character form replaces bytes
     * that are not printable.
     */
    @Test
    public void longDifferenceWrapsIntoAlignedRows()
    {
        Diff diff = new Diff("d");
        diff.diff(new byte[] {'a'}, new byte[] {'a', 'x', 'y', 1});
        // With two bytes per row, the three inserted bytes take two rows. The second row is
        // indented by the 10 characters of "> [ 1- 4] ", and byte 1, which is not printable, shows
        // as '.'.
        String out = new BinaryDiffFormatter().dump("d", diff.getDifferences(), false, '-', 2, 2, false).toString();
        assertEquals("< [ 1- 1]\n> [ 1- 4] xy\n          .\n", out);
    }
}
