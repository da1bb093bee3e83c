/*
 * Collects the counts and running statistics of one bulk transfer side as updates come from
 * several threads. addStatistic is the one entry that takes the numbers of each update: it adds
 * them to the record totals and feeds samples into the StatisticCounter objects for size,
 * throughput and queue wait time. The record totals and their setters are synchronized on the
 * instance, so an update and a read never see half-applied counts. The other getters return the
 * live counter objects, which keep changing as later updates arrive.
 */
package torvatra.io.bulkservice.dto;

import torvatra.io.bulkservice.IBulkServiceStatisticUpdater;
import torvatra.util.statistic.StatisticCounter;

/**
 * The statistic of a bulk transfer side; the transfer threads update it concurrently.
 */
public class BulkServiceStatistic implements IBulkServiceStatisticUpdater
{
    /** The total number of records set by the service, -1 if not set. */
    private long totalRecords;

    /** The number of processed records. */
    private long totalProcessedRecords;

    /** The number of failed records. */
    private long failedRecords;

    /** The number of header records. */
    private long numberOfHeaderRecords;

    /** The number of ignored records. */
    private long numberOfIgnoredRecords;

    /** The processed bytes per update. */
    private StatisticCounter processedSizeStatistic;

    /** The records per second. */
    private StatisticCounter throughputRecordStatistic;

    /** The bytes per second. */
    private StatisticCounter throughputByteStatistic;

    /** The wait time on the queue. */
    private StatisticCounter waitTime;

    /** The time slept by the bandwidth throttling. */
    private StatisticCounter bandwidthThrottlingWaitStatistic;

    /**
     * Constructor.
     */
    public BulkServiceStatistic()
    {
        // The value -1 marks a total not yet set by the service; getTotalRecords then falls back
        // to the processed count.
        totalRecords = -1;
        processedSizeStatistic = new StatisticCounter();
        throughputRecordStatistic = new StatisticCounter();
        throughputByteStatistic = new StatisticCounter();
        waitTime = new StatisticCounter();
        bandwidthThrottlingWaitStatistic = new StatisticCounter();
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void addStatistic(int bufferRecordSize, long numberOfRecords, long numberOfHeaderRecords, long numberOfIgnoredRecords,
        long numberOfFailedRecords, long numberOfBytes, long numberOfFailedBytes, long processTimeSinceLastUpdate, long waitTimeSinceLastUpdate)
    {
        totalProcessedRecords += numberOfRecords;
        this.numberOfHeaderRecords += numberOfHeaderRecords;
        this.numberOfIgnoredRecords += numberOfIgnoredRecords;
        failedRecords += numberOfFailedRecords;
        // An update with neither records nor bytes adds no size or throughput sample, so idle
        // updates do not pull the averages toward zero.
        if (numberOfRecords > 0 || numberOfBytes > 0)
        {
            processedSizeStatistic.add(numberOfBytes);
            // A process time of zero or less would divide by zero, so throughput is sampled only
            // for a positive time.
            if (processTimeSinceLastUpdate > 0)
            {
                // Multiplying by 1000 before the division keeps precision in integer arithmetic:
                // 500 records over 250 ms give 500 * 1000 / 250 = 2000 records per second, while 3
                // records over 7 ms truncate to 428.
                throughputRecordStatistic.add(numberOfRecords * 1000 / processTimeSinceLastUpdate);
                throughputByteStatistic.add(numberOfBytes * 1000 / processTimeSinceLastUpdate);
            }
        }
        // Only positive wait times are sampled, so updates without any wait leave the wait
        // statistic unchanged.
        if (waitTimeSinceLastUpdate > 0)
        {
            waitTime.add(waitTimeSinceLastUpdate);
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized long getTotalRecords()
    {
        // The larger value wins, so the total never falls below the work already done: set 100
        // with 120 processed gives 120, and unset (-1) with 40 processed gives 40.
        return Math.max(totalRecords, totalProcessedRecords);
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setTotalRecords(long totalRecords)
    {
        this.totalRecords = totalRecords;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized long getTotalProcessedRecords()
    {
        return totalProcessedRecords;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized long getFailedRecords()
    {
        return failedRecords;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized long getNumberOfHeaderRecords()
    {
        return numberOfHeaderRecords;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setNumberOfHeaderRecords(long numberOfHeaderRecords)
    {
        // This overwrites the header count that addStatistic has built up instead of adding to it.
        this.numberOfHeaderRecords = numberOfHeaderRecords;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized long getNumberOfIgnoredRecords()
    {
        return numberOfIgnoredRecords;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setNumberOfIgnoredRecords(long numberOfIgnoredRecords)
    {
        // This overwrites the ignored count that addStatistic has built up, as the header setter
        // does.
        this.numberOfIgnoredRecords = numberOfIgnoredRecords;
    }

    /** {@inheritDoc} */
    @Override
    public StatisticCounter getProcessedSizeStatistic()
    {
        return processedSizeStatistic;
    }

    /** {@inheritDoc} */
    @Override
    public StatisticCounter getThroughputRecordStatistic()
    {
        return throughputRecordStatistic;
    }

    /** {@inheritDoc} */
    @Override
    public StatisticCounter getThroughputByteStatistic()
    {
        return throughputByteStatistic;
    }

    /** {@inheritDoc} */
    @Override
    public StatisticCounter getWaitTime()
    {
        return waitTime;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized StatisticCounter getBandwidthThrottlingWaitStatistic()
    {
        return bandwidthThrottlingWaitStatistic;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void setBandwidthThrottlingWaitStatistic(StatisticCounter bandwidthThrottlingWaitStatistic)
    {
        // The given counter replaces the current one, so any samples held by the old counter no
        // longer show through the getter.
        this.bandwidthThrottlingWaitStatistic = bandwidthThrottlingWaitStatistic;
    }
}
