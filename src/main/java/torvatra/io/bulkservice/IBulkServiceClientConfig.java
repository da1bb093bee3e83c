package torvatra.io.bulkservice;

/**
 * The configuration of a bulk service client: thread, queue and error handling settings.
 */
public interface IBulkServiceClientConfig
{
    /**
     * Returns the progress monitor interval (ms).
     *
     * @return the progress monitor interval (ms)
     */
    long getProgressMonitorInterval();

    /**
     * Sets the progress monitor interval (ms).
     *
     * @param progressMonitorInterval the progress monitor interval (ms)
     */
    void setProgressMonitorInterval(long progressMonitorInterval);

    /**
     * Returns the queue size (records).
     *
     * @return the queue size (records)
     */
    int getQueueSize();

    /**
     * Sets the queue size (records).
     *
     * @param queueSize the queue size (records)
     */
    void setQueueSize(int queueSize);

    /**
     * Returns the number of read failures before the reader gives up.
     *
     * @return the number of read failures before the reader gives up
     */
    int getMaxTriesAfterReadFailures();

    /**
     * Sets the number of read failures before the reader gives up.
     *
     * @param maxTriesAfterReadFailures the number of read failures before the reader gives up
     */
    void setMaxTriesAfterReadFailures(int maxTriesAfterReadFailures);

    /**
     * Returns the number of write failures before the writer gives up.
     *
     * @return the number of write failures before the writer gives up
     */
    int getMaxTriesAfterWriteFailures();

    /**
     * Sets the number of write failures before the writer gives up.
     *
     * @param maxTriesAfterWriteFailures the number of write failures before the writer gives up
     */
    void setMaxTriesAfterWriteFailures(int maxTriesAfterWriteFailures);

    /**
     * Returns the sleep time (ms) if a service is not ready.
     *
     * @return the sleep time (ms) if a service is not ready
     */
    int getSleepTimeIfServiceNotReady();

    /**
     * Sets the sleep time (ms) if a service is not ready.
     *
     * @param sleepTimeIfServiceNotReady the sleep time (ms) if a service is not ready
     */
    void setSleepTimeIfServiceNotReady(int sleepTimeIfServiceNotReady);

    /**
     * Returns the acceptable percentage of read errors.
     *
     * @return the acceptable percentage of read errors
     */
    int getReadErrorPercentageThreshold();

    /**
     * Sets the acceptable percentage of read errors.
     *
     * @param readErrorPercentageThreshold the acceptable percentage of read errors
     */
    void setReadErrorPercentageThreshold(int readErrorPercentageThreshold);

    /**
     * Returns the acceptable percentage of write errors.
     *
     * @return the acceptable percentage of write errors
     */
    int getWriteErrorPercentageThreshold();

    /**
     * Sets the acceptable percentage of write errors.
     *
     * @param writeErrorPercentageThreshold the acceptable percentage of write errors
     */
    void setWriteErrorPercentageThreshold(int writeErrorPercentageThreshold);

    /**
     * Returns the flag to append to the write service.
     *
     * @return the flag to append to the write service
     */
    boolean appendWriteBulkService();

    /**
     * Sets the flag to append to the write service.
     *
     * @param appendWriteBulkService the flag to append to the write service
     */
    void setAppendWriteBulkService(boolean appendWriteBulkService);

    /**
     * Returns the flag to append to the failure service.
     *
     * @return the flag to append to the failure service
     */
    boolean appendFailureBulkService();

    /**
     * Sets the flag to append to the failure service.
     *
     * @param appendFailureBulkService the flag to append to the failure service
     */
    void setAppendFailureBulkService(boolean appendFailureBulkService);

    /**
     * Returns the wait time (ms) on the queue before a warning, -1 for none.
     *
     * @return the wait time (ms) on the queue before a warning, -1 for none
     */
    long getQueueMaxWaitTimeToWarn();

    /**
     * Sets the wait time (ms) on the queue before a warning, -1 for none.
     *
     * @param queueMaxWaitTimeToWarn the wait time (ms) on the queue before a warning, -1 for none
     */
    void setQueueMaxWaitTimeToWarn(long queueMaxWaitTimeToWarn);

    /**
     * Returns the wait time (ms) on the queue before the transfer is aborted, -1 for none.
     *
     * @return the wait time (ms) on the queue before the transfer is aborted, -1 for none
     */
    long getQueueMaxWaitTimeToAbort();

    /**
     * Sets the wait time (ms) on the queue before the transfer is aborted, -1 for none.
     *
     * @param queueMaxWaitTimeToAbort the wait time (ms) on the queue before the transfer is aborted, -1 for none
     */
    void setQueueMaxWaitTimeToAbort(long queueMaxWaitTimeToAbort);
}
