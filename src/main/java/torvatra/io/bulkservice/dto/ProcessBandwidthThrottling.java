package torvatra.io.bulkservice.dto;

import torvatra.io.bulkservice.IProcessBandwidthThrottling;
import torvatra.util.statistic.StatisticCounter;

/**
 * Limits the records per second: each check counts one record and sleeps as long as the count of the current interval is ahead of
 * the bandwidth.
 */
public class ProcessBandwidthThrottling implements IProcessBandwidthThrottling
{
    /** The default measure interval (ms). */
    private static final int DEFAULT_UPDATE_INTERVAL = 1000;

    /** The bandwidth (records per second), &lt;= 0 for no limit. */
    private volatile long bandwidth;

    /** The measure interval (ms). */
    private volatile int updateInterval;

    /** The start of the current interval. */
    private long intervalStart;

    /** The records of the current interval. */
    private long intervalCount;

    /** The sleep times. */
    private StatisticCounter sleepStatisticCounter;

    /** The measured bandwidth per interval. */
    private StatisticCounter bandwidthStatisticCounter;

    /**
     * Constructor.
     *
     * @param bandwidth the bandwidth in records per second, -1 for no limit
     */
    public ProcessBandwidthThrottling(long bandwidth)
    {
        this.bandwidth = bandwidth;
        this.updateInterval = DEFAULT_UPDATE_INTERVAL;
        this.sleepStatisticCounter = new StatisticCounter();
        this.bandwidthStatisticCounter = new StatisticCounter();
        // -1 means no interval has started yet. The first check starts one.
        this.intervalStart = -1;
        this.intervalCount = 0;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void bandwidthCheck()
    {
        // A non-positive bandwidth means no limit, and then nothing is counted either.
        if (bandwidth <= 0)
        {
            return;
        }
        long now = System.currentTimeMillis();
        if (intervalStart < 0)
        {
            intervalStart = now;
        }
        intervalCount++;
        long elapsed = now - intervalStart;
        // This is the ms at which this record is due. At 100 records/s, the 50th record is due at
        // 500 ms, so if 200 ms have elapsed the check sleeps 300 ms.
        long due = intervalCount * 1000 / bandwidth;
        if (due > elapsed)
        {
            long sleep = due - elapsed;
            try
            {
                // The sleep holds the lock, so concurrent callers queue behind it and the limit
                // applies to all threads together.
                Thread.sleep(sleep);
            }
            catch (InterruptedException e)
            {
                // The interrupt flag is restored for the caller. The planned sleep is still
                // recorded, even if it was cut short.
                Thread.currentThread().interrupt();
            }
            sleepStatisticCounter.add(sleep);
            // Re-measure, since the sleep may last longer than asked.
            elapsed = System.currentTimeMillis() - intervalStart;
        }
        // When an interval ends, its measured rate is recorded and counting starts over.
        if (elapsed >= updateInterval)
        {
            bandwidthStatisticCounter.add(intervalCount * 1000 / Math.max(1, elapsed));
            intervalStart = System.currentTimeMillis();
            intervalCount = 0;
        }
    }

    /** {@inheritDoc} */
    @Override
    public long getBandwidth()
    {
        return bandwidth;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setBandwidth(long bandwidth)
    {
        this.bandwidth = bandwidth;
        // Restart counting so the new rate is not judged against records counted under the old
        // one.
        intervalStart = -1;
        intervalCount = 0;
    }

    /** {@inheritDoc} */
    @Override
    public void setUpdateInterval(int updateInterval)
    {
        // A non-positive interval is ignored and the previous one stays.
        if (updateInterval > 0)
        {
            this.updateInterval = updateInterval;
        }
    }

    /** {@inheritDoc} */
    @Override
    public StatisticCounter getSleepStatisticCounter()
    {
        return sleepStatisticCounter;
    }

    /** {@inheritDoc} */
    @Override
    public StatisticCounter getBandwidthStatisticCounter()
    {
        return bandwidthStatisticCounter;
    }
}
