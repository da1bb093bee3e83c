/*
 * Checks the web log statistics with hand-built records, fed both through a processor chain
 * holding one statistic processor and directly into a status statistic, then compares the counters
 * with expected numbers. The first test follows five records into status buckets, visitors, links,
 * pages, browsers and operating systems. The second feeds records that lack a referer or a
 * from-link straight to the processor. The third merges two statistics that keep at most two
 * recent records.
 */
package torvatra.parser.weblog;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/**
 * Tests the web access statistics fed with web log records.
 */
public class WebLogStatisticTest
{
    /**
     * The two agents give the browser and system statistics one known value each: Firefox on Linux
     * here, Chrome on Windows below.
     */
    private static final String FIREFOX_LINUX = "Mozilla/5.0 (X11; Linux x86_64; rv:109.0) Gecko/20100101 Firefox/115.0";
    private static final String CHROME_WINDOWS = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/120.0 Safari/537.36";

    /**
     * Creates a record.
     */
    private static WebLogData record(String host, String agent, String page, int status, long responseMillis)
    {
        // The page is passed twice, so it is also the from-link, and the start page is the sixth
        // argument; the milliseconds are multiplied by 1000000, so 5 ms is stored as 5000000.
        return new WebLogData(host, null, new Date(), page, page, "http://example.com/start.html", status, 100L,
            responseMillis * 1000000L, agent);
    }

    /**
     * Job 7: records go through a processor chain into the visitor statistic and into the status
     * buckets.
     */
    @Test
    public void statusBucketsVisitorsPagesBrowsersAndSystems()
    {
        WebLogData[] records = {
            record("10.0.0.1", FIREFOX_LINUX, "/index.html", 200, 5),
            record("10.0.0.1", FIREFOX_LINUX, "/shop.html", 404, 300),
            record("10.0.0.1", FIREFOX_LINUX, "/logo.gif", 200, 1),
            record("10.0.0.2", CHROME_WINDOWS, "/index.html", 500, 20),
            record("10.0.0.1", FIREFOX_LINUX, "/index.html", -1, 0)};

        // The pattern matches "/logo.gif", so the processor leaves that record out, while
        // statistic.add below still counts it.
        WebLogStatisticProcessor processor = new WebLogStatisticProcessor(".*\\.gif");
        WebLogProcessorChain chain = new WebLogProcessorChain();
        chain.addProcessor(processor);
        WebLogStatistic statistic = new WebLogStatistic("test", 200, 10);
        // The chain is started before the first record and ended after the last, with the same log
        // name each time.
        chain.startProcessing("access.log");
        for (int i = 0; i < records.length; i++)
        {
            chain.process("access.log", i + 1, records[i]);
            statistic.add(records[i]);
        }
        chain.endProcessing("access.log");

        // Both 200 records count, including the .gif one; the -1 status falls into no bucket and,
        // as the summary of 4 out of 5 shows, not into the summary either.
        assertEquals(2, statistic.getSuccessfulStatusStatistic().getCounter());
        assertEquals(1, statistic.getClientStatusStatistic().getCounter());
        assertEquals(1, statistic.getServerStatusStatistic().getCounter());
        // Only the 300 ms record is a long run against the 200 given to the statistic.
        assertEquals(1, statistic.getLongRunsStatistic().getCounter());
        assertEquals(4, statistic.getSummaryStatistic().getCounter());

        // the .gif record is excluded; host 1, host 2, then host 1 again are three visitors
        assertEquals(3, processor.getVisitors().size());
        assertEquals(1, records[0].getPages().size());
        // Three visitors yield only two entries, matching the two distinct hosts.
        assertEquals(2, processor.getVisitorStatisticData().size());
        // The three non-.gif records for "/index.html" include the one with status -1.
        assertEquals(3, processor.getFromLinkStatisticData().getCounter("/index.html"));
        assertEquals(4, processor.getPageStatisticData().getCounter("/start.html"));
        assertEquals(3, processor.getBrowserStatisticData().getCounter("Firefox"));
        assertEquals(1, processor.getBrowserStatisticData().getCounter("Chrome"));
        assertEquals(1, processor.getOperatingSystemStatisticData().getCounter("Windows"));
        assertEquals(3, processor.getOperatingSystemStatisticData().getCounter("Linux"));
    }

    /**
     * A record without a referer still counts, and a record without a from-link is skipped as in
     * the status buckets; neither stops the chain.
     */
    @Test
    public void recordsWithoutRefererOrFromLink()
    {
        WebLogStatisticProcessor processor = new WebLogStatisticProcessor(".*\\.gif");
        // The referer (sixth argument) is null here, and the from-link (fifth) is null in the next
        // record.
        processor.process("access.log", 1, new WebLogData("h", null, new Date(), "/a.html", "/a.html", null, 200, 1L, 1L, null));
        processor.process("access.log", 2, new WebLogData("h", null, new Date(), "/b.html", null, "-", 200, 1L, 1L, null));
        assertEquals(1, processor.getFromLinkStatisticData().getCounter("/a.html"));
        assertEquals(1, processor.getVisitorStatisticData().size());
        // No page is counted: the first record's sixth argument is null and the second's is "-".
        assertEquals(0, processor.getPageStatisticData().size());
    }

    /**
     * Merging statistics adds the buckets, and the recent records are kept up to the cache size.
     */
    @Test
    public void mergeKeepsCacheSize()
    {
        // The 2 limits how many recent records are kept.
        WebStatistic s1 = new WebStatistic("s", 2);
        WebStatistic s2 = new WebStatistic("s", 2);
        WebLogData r1 = record("h", null, "/a", 200, 1);
        WebLogData r2 = record("h", null, "/b", 200, 3);
        WebLogData r3 = record("h", null, "/c", 200, 2);
        s1.add(r1);
        s2.add(r2);
        s2.add(r3);
        // Merging adds s2's counters to s1: 1 + 2 gives 3, and the response times range from 1 ms
        // (1000000) to 3 ms (3000000).
        s1.add(s2);
        assertEquals(3, s1.getCounter());
        assertEquals(1000000L, s1.getResponseTimeStatistic().getMinValue());
        assertEquals(3000000L, s1.getResponseTimeStatistic().getMaxValue());
        // Only two fit, so r1, the oldest, is dropped and r2, r3 stay in the order they were
        // added.
        assertEquals(java.util.Arrays.asList(r2, r3), s1.getLastRequests());
    }
}
