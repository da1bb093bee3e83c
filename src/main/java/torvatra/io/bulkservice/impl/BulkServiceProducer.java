/*
 * Reads records one at a time from a readable bulk service and offers each one to a queue that
 * feeds the worker processors. Per-record read failures go to the failure queue held by the base
 * class. The run loop ends when the task is interrupted, the service reports its end, or the queue
 * is aborted. When the service is not ready, the loop sleeps; after each read attempt it waits for
 * bandwidth throttling. Counts, sizes and times are gathered in local variables and pushed to the
 * statistic in batches, then once more at the end. On every way out, producerHasEnded is signalled
 * on the queue exactly once, so consumers can tell that no more records will come.
 */
package torvatra.io.bulkservice.impl;

import java.util.Date;

import torvatra.io.bulkservice.IBulkServiceStatisticUpdater;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.IProcessBandwidthThrottling;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.dto.FailedDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;

/**
 * This task reads data with a {@link IReadableBulkService} and writes the data to the {@link BulkServiceQueue}.
 */
public class BulkServiceProducer extends AbstractBulkServiceImpl
{
    /** The logger instance */
    private static final Logger log = Logger.getLogger(BulkServiceProducer.class);

    /** The bulk service */
    private IReadableBulkService bulkService;

    /** The source queue (contains all records) */
    private BulkServiceQueue<IDataRecord> queue;

    /** The maximum tries after read failures */
    private int maxTriesAfterReadFailures;

    /**
     * Constructor.
     *
     * @param queue
     *            the queue belonging to the worker processors (This producer produce data for this workers)
     * @param failureQueue
     *            the failure queue
     * @param bulkService
     *            the bulk service
     * @param statistic
     *            the statistic class
     * @param maxTriesAfterReadFailures
     *            >=0 the maximum tries on read failures
     * @param sleepTimeIfServiceNotReady
     *            >=0 the sleep time if the service is not ready
     * @param readBandwidthThrottling
     *            the bandwidth throttling on reading
     */
    public BulkServiceProducer(BulkServiceQueue<IDataRecord> queue, BulkServiceQueue<IFailedDataRecord> failureQueue,
        IReadableBulkService bulkService, IBulkServiceStatisticUpdater statistic, int maxTriesAfterReadFailures,
        int sleepTimeIfServiceNotReady, IProcessBandwidthThrottling readBandwidthThrottling)
    {
        // The base class keeps the failure queue, the not-ready sleep time, the throttling and the
        // statistic updater.
        super(failureQueue, sleepTimeIfServiceNotReady, readBandwidthThrottling, statistic);
        this.queue = queue;
        this.bulkService = bulkService;
        this.maxTriesAfterReadFailures = maxTriesAfterReadFailures;
    }

    /**
     * Interrupt this processing.
     */
    public void interrupt()
    {
        // The loop stops at its next condition check. A BulkServiceException caught while this
        // flag is set is treated as a shutdown, not as a read failure.
        interrupted = true;
    }

    /**
     * {@inheritDoc}
     */
    public void run()
    {
        // The flag is reset so that a task that was interrupted earlier can be run again.
        interrupted = false;
        // Counts offered records and per-record failures and is never reset; together with
        // recordBufferSize it sets the rhythm of statistic flushes.
        long counter = 0;

        // local counters; they are flushed to the statistic from time to time
        long readFailures = 0;
        long readCount = 0;
        long failureCount = 0;
        long headerCount = 0;
        long ignoredCount = 0;
        long readTime = 0;
        long waitTime = 0;
        long writeSize = 0;
        long failureSize = 0;
        long statisticUpdate = 0;
        // Holds a record that has been read but not yet offered. If offer throws, the record stays
        // set, so the next pass skips reading and tries to offer the same record again.
        IDataRecord record = null;
        // Records that producerHasEnded was already signalled in a catch block, so the finally
        // block does not signal it a second time.
        boolean hasMarkedAsEnded = false;
        try
        {
            int recordBufferSize = bulkService.getRecordBufferSize(); // the block size before sending data
            // Falling back to 10 keeps the modulo in the flush check from dividing by zero.
            if (recordBufferSize <= 0)
            {
                log.error("Invalid record buffer size: " + recordBufferSize + "!");
                recordBufferSize = 10;
            }
            // An initial entry with zero counts passes the buffer size to the statistic before any
            // record is read.
            addStatistic(recordBufferSize, 0, 0, 0, 0, 0, 0, 0, 0);
            statisticUpdate = System.currentTimeMillis();

            log.debug("Start producer (" + isInterrupted() + "/" + bulkService.isEnd() + "/" + bulkService.isReady() + ")...");
            while (!isInterrupted() && !bulkService.isEnd() && !queue.isAborted())
            {
                if (bulkService.isReady())
                {
                    try
                    {
                        // A new record is read only when no earlier record is still waiting to be
                        // offered.
                        if (record == null)
                        {
                            long start = System.currentTimeMillis();
                            try
                            {
                                if (isVerbose())
                                    log.debug("Read from bulk service...");

                                // reads one single data record
                                record = bulkService.readDataRecord();

                                if (isVerbose())
                                    log.debug("Data record received.");
                            }
                            catch (BulkServiceDataRecordException e)
                            {
                                // A single bad record is counted both as read and as failed, and
                                // the loop carries on. The service name is filled in as client
                                // identification when the failed record has none.
                                log.debug("Add failure to queue...");
                                counter++;
                                failureSize += DataRecordMemory.getInstance().memoryUsageOf(e.getFailedDataRecord());
                                IFailedDataRecord failedDataRecord = e.getFailedDataRecord();
                                if(failedDataRecord != null)
                                {
                                    if(failedDataRecord.getBulkServiceClientIdentification() == null || failedDataRecord.getBulkServiceClientIdentification().isEmpty())
                                    {
                                        // set my client identification
                                        failedDataRecord.setBulkServiceClientIdentification(bulkService.getName());
                                    }
                                }
                                addFailureQueue(failedDataRecord);
                                failureCount++;
                                readCount++;
                                record = null;
                            }
                            catch (BulkServiceException e)
                            {
                                String msg = "Error occured: " + e.getMessage();
                                log.debug(msg, e);
                                log.warn(msg);
                                // Rethrown so the outer catch counts it against
                                // maxTriesAfterReadFailures; a RuntimeException instead leaves the
                                // loop and aborts the task.
                                throw e;
                            }
                            catch (RuntimeException e)
                            {
                                String msg = "Error occured: " + e.getMessage();
                                log.debug(msg, e);
                                log.warn(msg);
                                throw e;
                            }
                            finally
                            {
                                readTime = System.currentTimeMillis() - start;
                            }
                        }
                        if (record != null)
                        {
                            counter++;
                            long recordSize = DataRecordMemory.getInstance().memoryUsageOf(record);

                            // put the record into the bulk service queue
                            long queueCall = System.currentTimeMillis();
                            // The time spent inside offer is added to waitTime, separate from
                            // readTime.
                            queue.offer(record);
                            waitTime += System.currentTimeMillis() - queueCall;

                            readCount++;
                            writeSize += recordSize;
                            record = null;
                        }
                        else
                        {
                            log.debug("No record found to process...");
                        }
                    }
                    catch (BulkServiceException e)
                    {
                        if (isVerbose())
                            log.debug("Failure occured: " + e.getMessage(), e);

                        // Give-up example: with maxTriesAfterReadFailures 2, the failures seen
                        // with readFailures 0 and 1 are tolerated. The third one, seen with
                        // readFailures 2, aborts the task, since 2 <= 2. With 0, the first failure
                        // already aborts.
                        if (!interrupted)
                        {
                            failureCount++;
                            if (record != null)
                            {
                                failureSize += DataRecordMemory.getInstance().memoryUsageOf(record);
                            }
                            if (maxTriesAfterReadFailures <= readFailures)
                            {
                                String msg = "Max failures reached by reading bulk service data (" + readFailures + "), give up: " + e.getMessage();
                                log.debug(msg, e);
                                log.warn(msg);
                                abort(msg);
                                interrupted = true;
                            }
                            readFailures++;
                        }
                        else
                        {
                            // A failure after interrupt() is treated as a shutdown. The queue is
                            // told the producer ended, and the thread's interrupt status is
                            // restored for the caller.
                            log.debug("Thread interrupted: " + e.getMessage());
                            interrupted = true;
                            hasMarkedAsEnded = true;
                            queue.producerHasEnded();
                            Thread.currentThread().interrupt();
                        }
                    }
                    catch (InterruptedException e)
                    {
                        log.debug("Thread interrupted: " + e.getMessage());
                        interrupted = true;
                        hasMarkedAsEnded = true;
                        queue.producerHasEnded();
                        Thread.currentThread().interrupt();
                    }
                    // There is no throttling wait once the service has reported its end.
                    if (!bulkService.isEnd())
                    {
                        bandwithThrottlingWait();
                    }
                }
                else
                {
                    serviceNotReadySleep();
                }
                // Example: with a buffer size of 10, a flush happens when counter reaches 10, 20,
                // and so on, or when more than 500 ms have passed since the last flush. The
                // activity check means nothing is flushed when nothing was counted.
                if ((counter % recordBufferSize == 0 || System.currentTimeMillis() - statisticUpdate > 500) && (readCount > 0 || failureCount > 0 || headerCount > 0 || ignoredCount > 0))
                {
                    // every <recordBufferSize> records resp. every 500ms, the statistic will be updated
                    addStatistic(recordBufferSize, readCount, headerCount, ignoredCount, failureCount, writeSize, failureSize, readTime, waitTime);
                    statisticUpdate = System.currentTimeMillis();
                    readCount = 0;
                    failureCount = 0;
                    headerCount = 0;
                    ignoredCount = 0;
                    writeSize = 0;
                    failureSize = 0;
                    readTime = 0;
                    waitTime = 0;
                }
            }

            // finish the statistic
            if (readCount > 0 || failureCount > 0 || headerCount > 0 || ignoredCount > 0)
            {
                // The final flush passes the number of records handled since the last flush in
                // place of the buffer size.
                addStatistic((int)(readCount + failureCount), readCount, headerCount, ignoredCount, failureCount, writeSize, failureSize, readTime, waitTime);
                statisticUpdate = System.currentTimeMillis();
                readCount = 0;
                failureCount = 0;
                headerCount = 0;
                ignoredCount = 0;
                writeSize = 0;
                failureSize = 0;
                readTime = 0;
                waitTime = 0;
            }

            // write last record in failure queue (the last record has caused problems but has not been processed)
            if (!interrupted && record != null)
            {
                // A record still held here was read but never offered, so it is reported as a
                // WRITE_ERROR, unless the task was interrupted.
                addFailureQueue(new FailedDataRecord(new Date(), bulkService.getName(), null, record, IFailedDataRecord.DataRecordFailureStatus.WRITE_ERROR,
                    "Interrupted procession!"));
            }

            // abort this task, if queue is aborted
            if(!isAborted() && queue != null && queue.isAborted())
            {
                // An abort of the shared queue, for example by a consumer, is carried over to this
                // task together with the queue's message.
                abort(queue.getAbortMessage());
            }

            // set the totals from the bulk service
            this.setTotalRecords(bulkService.getNumberOfReadRecords());
            // The totals come from the service itself, because the local counters are reset at
            // every flush and do not cover the whole run.
            this.setNumberOfHeaderRecords(bulkService.getNumberOfHeaderRecords());
            this.setNumberOfIgnoredRecords(bulkService.getNumberOfIgnoredRecords());

            if(isAborted())
            {
                log.info("[" + bulkService.getName() + "] Bulk reader ended with failure.");
            }
            else
            {
                log.info("[" + bulkService.getName() + "] Bulk reader ended successful.");
            }
        }
        catch(RuntimeException e)
        {
            // abort this task, if an error occured
            abort("Error occured: " + e.getMessage());
            // The task is marked aborted before the exception is rethrown, so anyone watching the
            // task sees the failure even if the caller ignores the exception.
            log.error("Error occured: " + e.getMessage(), e);
            throw e;
        }
        finally
        {
            if(!hasMarkedAsEnded)
            {
                // Runs after normal ends and after exceptions alike, so consumers waiting on the
                // queue are always told that this producer has finished.
                queue.producerHasEnded();
            }
        }
    }
}
