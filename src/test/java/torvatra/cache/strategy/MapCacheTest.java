package torvatra.cache.strategy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Date;

import org.junit.Test;

import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.cache.strategy.impl.map.LRUCacheImpl;
import torvatra.cache.strategy.impl.map.TimeoutCacheImpl;
import torvatra.cache.strategy.impl.map.TimerCacheImpl;
import torvatra.util.temporality.ValidityRange;

/**
 * Tests the map caches.
 */
public class MapCacheTest
{
    /**
     * A full LRU cache removes the least recently used entry.
     */
    @Test
    public void testLRUEvictsLeastRecentlyUsed()
    {
        IMapCacheImpl<String, Integer> cache = CacheStrategyFactory.getInstance().createNewMapCache(CacheStrategyFactory.MapCacheType.LRU, 2, true);
        cache.put("a", 1);
        cache.put("b", 2);
        // This get makes "a" the recently used entry, so "b" is the one evicted by "c".
        assertEquals(Integer.valueOf(1), cache.get("a"));
        cache.put("c", 3);
        assertFalse(cache.containsKey("b"));
        // getReplacedElement gives the key of the last evicted entry.
        assertEquals("b", cache.getReplacedElement());
        assertTrue(cache.containsKey("a"));
        assertTrue(cache.containsKey("c"));
        assertEquals(2, cache.size());
    }

    /**
     * A full MRU cache removes the most recently used entry.
     */
    @Test
    public void testMRUEvictsMostRecentlyUsed()
    {
        IMapCacheImpl<String, Integer> cache = CacheStrategyFactory.getInstance().createNewMapCache(CacheStrategyFactory.MapCacheType.MRU, 2, true);
        cache.put("a", 1);
        cache.put("b", 2);
        // In MRU order this read makes "a" the victim of the next put into the full cache.
        cache.get("a");
        cache.put("c", 3);
        assertFalse(cache.containsKey("a"));
        assertTrue(cache.containsKey("b"));
        assertTrue(cache.containsKey("c"));
    }

    /**
     * An entry is dropped after its timeout, after the end of its validity range and before its start.
     * @throws Exception in case of an error
     */
    @Test
    public void testTimeoutCacheDropsExpiredEntries() throws Exception
    {
        TimeoutCacheImpl<String, String> cache = new TimeoutCacheImpl<String, String>();
        cache.setTimeout(50);
        cache.put("short", "value");
        // A timeout of -1 means the entry never expires, as the assertion on "never" shows.
        cache.put("never", "value", -1);
        long now = System.currentTimeMillis();
        // A range that has already ended or not yet started hides the entry at once, without any
        // timeout.
        cache.put("ended", "value", new ValidityRange(null, new Date(now - 1000)));
        cache.put("future", "value", new ValidityRange(new Date(now + 60000), new Date(now + 120000)));
        assertEquals("value", cache.get("short"));
        assertNull(cache.get("ended"));
        assertNull(cache.get("future"));
        // 100 ms is longer than the 50 ms timeout set above.
        Thread.sleep(100);
        assertNull(cache.get("short"));
        assertEquals("value", cache.get("never"));
    }

    /**
     * A timeout cache over an LRU cache is bounded by it; a clone keeps the entries but shares none.
     */
    @Test
    public void testTimeoutCacheOverLRU()
    {
        TimeoutCacheImpl<String, String> cache = new TimeoutCacheImpl<String, String>(new LRUCacheImpl<String, String>(2), false);
        cache.put("a", "1");
        cache.put("b", "2");
        cache.put("c", "3");
        // The inner LRU of size 2 evicts "a" when "c" is added; the timeout layer itself sets no
        // bound.
        assertNull(cache.get("a"));
        assertEquals("3", cache.get("c"));

        @SuppressWarnings("unchecked")
        TimeoutCacheImpl<String, String> copy = (TimeoutCacheImpl<String, String>) cache.clone();
        copy.remove("c");
        // Removing from the clone must not touch the original map.
        assertEquals("3", cache.get("c"));
        assertEquals("2", copy.get("b"));
    }

    /**
     * The timer removes expired entries without any access.
     * @throws Exception in case of an error
     */
    @Test
    public void testTimerCacheCleansUp() throws Exception
    {
        // The timer removes entries without any read; the loop below gives it up to 2 s.
        TimerCacheImpl<String, String> cache = new TimerCacheImpl<String, String>(20, true);
        try
        {
            cache.put("a", "1", 10);
            cache.put("b", "2", -1);
            assertEquals(2, cache.size());
            long end = System.currentTimeMillis() + 2000;
            // The deadline keeps the test from hanging if the timer never runs.
            while (cache.size() > 1 && System.currentTimeMillis() < end)
            {
                Thread.sleep(10);
            }
            assertEquals(1, cache.size());
            assertTrue(cache.keySet().contains("b"));
        }
        finally
        {
            // Stop the timer thread, which would otherwise outlive the test.
            cache.stop();
        }
    }
}
