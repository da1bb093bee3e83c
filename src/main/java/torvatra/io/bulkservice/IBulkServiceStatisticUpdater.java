package torvatra.io.bulkservice;

import torvatra.util.statistic.StatisticCounter;

/**
 * A statistic which the transfer threads update; implementations are thread-safe.
 */
public interface IBulkServiceStatisticUpdater extends IBulkServiceStatistic
{
    /**
     * Adds the figures of one update.
     *
     * @param bufferRecordSize the record buffer size of the service
     * @param numberOfRecords the number of processed records
     * @param numberOfHeaderRecords the number of header records
     * @param numberOfIgnoredRecords the number of ignored records
     * @param numberOfFailedRecords the number of failed records
     * @param numberOfBytes the number of processed bytes
     * @param numberOfFailedBytes the number of failed bytes
     * @param processTimeSinceLastUpdate the process time (ms) since the last update
     * @param waitTimeSinceLastUpdate the wait time (ms) since the last update
     */
    void addStatistic(int bufferRecordSize, long numberOfRecords, long numberOfHeaderRecords, long numberOfIgnoredRecords,
        long numberOfFailedRecords, long numberOfBytes, long numberOfFailedBytes, long processTimeSinceLastUpdate,
        long waitTimeSinceLastUpdate);

    /**
     * Sets the total number of records.
     *
     * @param totalRecords the total number of records
     */
    void setTotalRecords(long totalRecords);

    /**
     * Sets the number of header records.
     *
     * @param numberOfHeaderRecords the number of header records
     */
    void setNumberOfHeaderRecords(long numberOfHeaderRecords);

    /**
     * Sets the number of ignored records.
     *
     * @param numberOfIgnoredRecords the number of ignored records
     */
    void setNumberOfIgnoredRecords(long numberOfIgnoredRecords);

    /**
     * Sets the statistic of the time slept by the bandwidth throttling.
     *
     * @param bandwidthThrottlingWaitStatistic the statistic
     */
    void setBandwidthThrottlingWaitStatistic(StatisticCounter bandwidthThrottlingWaitStatistic);
}
