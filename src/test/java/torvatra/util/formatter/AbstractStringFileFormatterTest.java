package torvatra.util.formatter;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * Tests the block layout of the string formatter.
 */
public class AbstractStringFileFormatterTest
{
    /**
     * An element that would pass the line limit starts a new, indented line without trailing
     * blanks; the footer goes on its own line one level lower.
     */
    @Test
    public void blockWrapsAtLineLimit()
    {
        // The line limit is 12. "( aaa, bbb," is 11 characters, so " ccc" would pass it and wraps
        // onto an indented line. The leading blanks of "  bbb" are dropped.
        AbstractStringFileFormatter f = new AbstractStringFileFormatter("\n", " ", 2, 12, 0) { };
        String block = f.createBlockIndention("", "( ", ")", ", ", Arrays.asList("aaa", "  bbb", "ccc"), 12, 1,
            false, true, true, false, true);
        assertEquals("( aaa, bbb,\n  ccc\n)", block);
    }
}
