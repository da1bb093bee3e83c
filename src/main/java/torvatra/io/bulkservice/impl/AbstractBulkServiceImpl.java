package torvatra.io.bulkservice.impl;

import torvatra.io.bulkservice.IBulkServiceStatisticUpdater;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.IProcessBandwidthThrottling;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;

/**
 * Implements some default methods for writing or reading bulk service implementations. This one can be used or generally as a base
 * class for these types of objects.
 */
public abstract class AbstractBulkServiceImpl implements Runnable
{
    /** The logger. */
    private static final Logger log = Logger.getLogger(AbstractBulkServiceImpl.class);

    /** The queue with the broken data records. */
    private BulkServiceQueue<IFailedDataRecord> failureQueue;

    /** The statistic updater. */
    private IBulkServiceStatisticUpdater statistic;

    /**
     * If the service is not available then the thread sleeps for a while ({@link #sleepTimeIfServiceNotReady} ms) and tries the read
     * again.
     */
    private long sleepTimeIfServiceNotReady;

    /**
     * If this interface is not null then the bandwith will be limitted via this interface implementation.
     */
    private IProcessBandwidthThrottling bandwidthThrottling;

    /** If interrupted is true than no other action should be executed. */
    protected volatile boolean interrupted;

    /**
     * If abort is started via {@link #abort(String)} then this value is true.
     */
    private volatile boolean isAbort;

    /** The abort message. */
    private String abortMessage;

    /**
     * If verbose is true then verbose messages will be proceeded.
     */
    private boolean verbose;

    /**
     * The failure queue and the statistic updater may be null for some callers; see the guards
     * below. The setters for totals, header and ignored records do not check for a null statistic
     * updater, so they need one.
     */
    public AbstractBulkServiceImpl(BulkServiceQueue<IFailedDataRecord> failureQueue, long sleepTimeIfServiceNotReady,
        IProcessBandwidthThrottling bandwidthThrottling, IBulkServiceStatisticUpdater statistic)
    {
        this.failureQueue = failureQueue;
        this.sleepTimeIfServiceNotReady = sleepTimeIfServiceNotReady;
        this.bandwidthThrottling = bandwidthThrottling;
        this.statistic = statistic;
        this.interrupted = false;
        this.isAbort = false;
        this.abortMessage = null;
        this.verbose = false;
    }

    /**
     * @return Returns true if this bulkservice thread was interrupted (= ended).
     */
    public boolean isInterrupted()
    {
        // Any of three sources ends the service: the thread's own interrupt flag, the local flag,
        // or an aborted failure queue shared with other threads.
        boolean result =
            (Thread.currentThread().isInterrupted() || interrupted || (failureQueue != null && failureQueue.isAborted()));
        if (result == true)
        {
            log.debug("[" + getClass().getName() + "] End bulk service: " + Thread.currentThread().isInterrupted()
                + "/" + interrupted + "/" + (failureQueue != null && failureQueue.isAborted()));
        }
        return result;
    }

    /**
     * Set the verbose mode.
     * 
     * @param verbose if true then verbose messages will be proceeded.
     */
    public void setVerbose(boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * @return Returns true if verbose messages must be proceeded.
     */
    protected boolean isVerbose()
    {
        return this.verbose;
    }

    /**
     * @return Returns true if this bulkservice was aborted.
     */
    public boolean isAborted()
    {
        return isAbort;
    }

    /**
     * @return Returns the abort message.
     */
    public String getAbortMessage()
    {
        return abortMessage;
    }

    /**
     * Aborts the bulk service.
     * 
     * @param message the abort message.
     */
    protected void abort(String message)
    {
        // Setting interrupted as well as isAbort makes isInterrupted() report true, so running
        // loops stop at their next check.
        isAbort = true;
        interrupted = true;
        abortMessage = message;
    }

    protected void addStatistic(final int bufferRecordSize, final long numberOfRecords, final long numberOfHeaderRecords,
        final long numberOfIgnoredRecords, final long numberOfFailedRecords, final long numberOfBytes,
        final long numberOfFailedBytes, final long processTimeSinceLastUpdate, final long waitTimeSinceLastUpdate)
    {
        if (statistic != null)
        {
            statistic.addStatistic(bufferRecordSize, numberOfRecords, numberOfHeaderRecords, numberOfIgnoredRecords,
                numberOfFailedRecords, numberOfBytes, numberOfFailedBytes, processTimeSinceLastUpdate,
                waitTimeSinceLastUpdate);
        }
    }

    /**
     * If a {@link IProcessBandwidthThrottling} interface was set in the constructor then this method must be called to ensure the
     * current bandwidth throttling.
     */
    protected void bandwithThrottlingWait()
    {
        // Skips throttling once the service is ending, so a stopping thread is not held back by a
        // bandwidth wait.
        if (isInterrupted())
        {
            return;
        }
        if (bandwidthThrottling != null)
        {
            bandwidthThrottling.bandwidthCheck();
        }
    }

    /**
     * If the bulk service is not ready (service not availabele), then this method sleeps a while till the next read try.
     */
    protected void serviceNotReadySleep()
    {
        try
        {
            log.debug("Service is not available, sleep: " + sleepTimeIfServiceNotReady);
            Thread.sleep(sleepTimeIfServiceNotReady);
        }
        catch (InterruptedException e)
        {
            // The interrupt status is restored after catching InterruptedException, and the local
            // flag is set, so both this class and outer code see the stop request.
            interrupted = true;
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Adds the failed data record to the failure queue.
     * 
     * @param failedDataRecord the failed data record object.
     */
    protected void addFailureQueue(IFailedDataRecord failedDataRecord)
    {
        try
        {
            // This path has no null check; a null failure queue ends up in the generic catch and
            // is only logged, and the record is dropped.
            failureQueue.offer(failedDataRecord);
        }
        catch (InterruptedException e)
        {
            log.debug("Failed data record: " + failedDataRecord);
            // An interrupted offer loses the record: it is only logged at debug level, and the
            // thread is marked as stopping.
            interrupted = true;
            Thread.currentThread().interrupt();
        }
        catch (Exception e)
        {
            log.debug("Failed data record: " + failedDataRecord);
            log.error("Could not add data record to failure queue: " + e.getMessage(), e);
        }
    }

    /**
     * Extracts data records from the failed queue {@link #failureQueue}.
     * 
     * @return the failed data record or <code>null</code> if it is undefined. If there is no queue, then returns null.
     * @throws InterruptedException if the thread was interrupted during the wait procedure for a data record.
     */
    protected IFailedDataRecord getFailureDataRecord() throws InterruptedException, BulkServiceException
    {
        // With no queue this returns null at once instead of blocking; callers must treat null as
        // "nothing to process".
        if (failureQueue == null)
        {
            log.info("Empty failure queue!");
            return null;
        }
        else
        {
            // Blocks until a record is available or the thread is interrupted.
            return failureQueue.take();
        }
    }

    /**
     * @param totalRecords the total number of records.
     */
    protected void setTotalRecords(long totalRecords)
    {
        statistic.setTotalRecords(totalRecords);
    }

    /**
     * @param numberOfHeaderRecords total number of header records.
     */
    protected void setNumberOfHeaderRecords(long numberOfHeaderRecords)
    {
        statistic.setNumberOfHeaderRecords(numberOfHeaderRecords);
    }

    /**
     * @param numberOfIgnoredRecords total number of ignored records.
     */
    protected void setNumberOfIgnoredRecords(long numberOfIgnoredRecords)
    {
        statistic.setNumberOfIgnoredRecords(numberOfIgnoredRecords);
    }
}
