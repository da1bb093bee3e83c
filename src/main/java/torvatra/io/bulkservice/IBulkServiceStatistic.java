package torvatra.io.bulkservice;

import torvatra.util.statistic.StatisticCounter;

/**
 * The statistic of a bulk transfer side (read, write or failure).
 */
public interface IBulkServiceStatistic
{
    /**
     * Returns the total number of records: the number set by the service or, if larger, the processed records.
     *
     * @return the total number of records
     */
    long getTotalRecords();

    /**
     * Returns the number of processed records.
     *
     * @return the number of processed records
     */
    long getTotalProcessedRecords();

    /**
     * Returns the number of failed records.
     *
     * @return the number of failed records
     */
    long getFailedRecords();

    /**
     * Returns the number of header records.
     *
     * @return the number of header records
     */
    long getNumberOfHeaderRecords();

    /**
     * Returns the number of ignored records.
     *
     * @return the number of ignored records
     */
    long getNumberOfIgnoredRecords();

    /**
     * Returns the statistic of the processed bytes per update.
     *
     * @return the statistic
     */
    StatisticCounter getProcessedSizeStatistic();

    /**
     * Returns the statistic of the records per second.
     *
     * @return the statistic
     */
    StatisticCounter getThroughputRecordStatistic();

    /**
     * Returns the statistic of the bytes per second.
     *
     * @return the statistic
     */
    StatisticCounter getThroughputByteStatistic();

    /**
     * Returns the statistic of the wait time (ms) on the queue.
     *
     * @return the statistic
     */
    StatisticCounter getWaitTime();

    /**
     * Returns the statistic of the time (ms) slept by the bandwidth throttling.
     *
     * @return the statistic or <code>null</code>
     */
    StatisticCounter getBandwidthThrottlingWaitStatistic();
}
