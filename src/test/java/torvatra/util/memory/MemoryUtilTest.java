package torvatra.util.memory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import torvatra.util.ByteArray;

/**
 * Memory estimate and byte formatting.
 */
public class MemoryUtilTest
{
    /**
     * The bytes behind a ByteArray are counted, and a shared object is counted once.
     */
    @Test
    public void memoryUsage()
    {
        MemoryUtil m = MemoryUtil.getInstance();
        ByteArray small = new ByteArray(new byte[10]);
        long big = m.memoryUsageOf(new ByteArray(new byte[1000]));
        // The two arrays differ by 990 bytes; the estimate must reflect at least 900 of them.
        assertTrue(big - m.memoryUsageOf(small) >= 900);
        List<ByteArray> list = new ArrayList<ByteArray>();
        list.add(small);
        list.add(small);
        // The same ByteArray added twice is counted once, so the list costs less than two separate
        // copies.
        assertTrue(m.memoryUsageOf(list) < 2 * m.memoryUsageOf(small));
        // null counts as 0 bytes.
        assertEquals(0, m.memoryUsageOf(null));
    }

    /**
     * Below 1024 bytes the plain number, above it a binary unit with two decimals.
     */
    @Test
    public void prettyPrint()
    {
        assertEquals("1023 B", MemoryUtil.getInstance().prettyPrintBytes(1023));
        // 1536 / 1024 = 1.50.
        assertEquals("1.50 KB", MemoryUtil.getInstance().prettyPrintBytes(1536));
        // 2 * 1024 * 1024 = 2097152 bytes, which is 2.00 MB.
        assertEquals("2.00 MB", MemoryUtil.getInstance().prettyPrintBytes(2 * 1024 * 1024));
    }
}
