package torvatra.io.bulkservice.impl;

import java.util.Date;
import java.util.List;

import torvatra.io.bulkservice.IBulkServiceStatisticUpdater;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.IProcessBandwidthThrottling;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.dto.FailedDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;

/**
 * The BulkService consumer is responsible for removing elements from the queue and writing them to the
 * {@link IWritableBulkService}. It is also possible to send a failure notification.
 */
public class BulkServiceConsumer extends AbstractBulkServiceImpl
{
	/** The logger instance. */
	private static final Logger log = Logger.getLogger(BulkServiceConsumer.class);

	/** the BulkService to write the data. */
	private IWritableBulkService bulkService;

	/** the queue with the data. */
	private BulkServiceQueue<IDataRecord> queue;

	/** the statistic object. */
	private IBulkServiceStatisticUpdater statistic;

	/** the max tries after failures. */
	private int maxTriesAfterWriteFailures;

	/** the number of failures. */
	private long failureCount;

	/** the cached data size of all failed records. */
	private long failureSize;

	/**
	 * The constructor.
	 * @param queue the input queue.
	 * @param failureQueue the object to store the failure objects. If the service reported a failure it will store this
	 *        information in this queue.
	 * @param bulkService the BulkService to write the data.
	 * @param statistic the statistic module.
	 * @param maxTriesAfterWriteFailures the max tries after failures.
	 * @param sleepTimeIfServiceNotReady the sleep time (in milliseconds) if the service is not ready to write data.
	 * @param writeBandwidthThrottling the write bandwidth throttling (can be <code>null</code>).
	 */
	public BulkServiceConsumer(BulkServiceQueue<IDataRecord> queue,
	                           BulkServiceQueue<IFailedDataRecord> failureQueue,
	                           IWritableBulkService bulkService,
	                           IBulkServiceStatisticUpdater statistic,
	                           int maxTriesAfterWriteFailures,
	                           int sleepTimeIfServiceNotReady,
	                           IProcessBandwidthThrottling writeBandwidthThrottling)
	{
		// The base class receives the failure queue, not the input queue. Input records are taken
		// only from the queue field.
		super(failureQueue, sleepTimeIfServiceNotReady, writeBandwidthThrottling, statistic);
		this.queue = queue;
		this.bulkService = bulkService;
		this.maxTriesAfterWriteFailures = maxTriesAfterWriteFailures;
		this.statistic = statistic;
	}

	/**
	 * Interrupt the job after this processing step. The consumer will stop, if the service is interrupted.
	 */
	public void interrupt()
	{
		this.interrupted = true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void run()
	{
		interrupted = false;
		long counter = 0;
		long writeFailures = 0;
		long writeCount = 0;
		long headerCount = 0;
		long ignoredCount = 0;
		long writeSize = 0;
		long writeTime = 0;
		long waitTime = 0;
		failureCount = 0;
		failureSize = 0;
		
		boolean hasMarkedAsEnded = false;

		try
		{
			IDataRecord record = null;
	
			// init statistics
			int recordBufferSize = bulkService.getRecordBufferSize();
			if (recordBufferSize <= 0)
			{
				log.error("Invalid record buffer size: " + recordBufferSize + "!");
				recordBufferSize = 10;
			}
			addStatistic(recordBufferSize, 0, 0, 0, 0, 0, 0, 0, 0);
	
			log.debug("Start consumer (" + isInterrupted() + "/" + bulkService.isReady() + ")...");
			// The loop also ends when the input queue is aborted. That abort is passed on to this
			// service after the loop.
			while ((!isInterrupted()) && (!queue.isAborted()))
			{
	
	
				// wait until the write service is ready
				if (bulkService.isReady())
				{
					try
					{
						// read next record (and blocks until a record is available)
						long queueCall = System.currentTimeMillis();
						// take() is called only when no record is pending. A record whose write
						// threw is kept and written again on the next pass.
						if (record == null)
						{
							record = queue.take();
							waitTime += (System.currentTimeMillis() - queueCall);
						}
	
						// A null from the queue is not counted. It is used to detect the end of
						// input below.
						if (record != null)
						{
							counter++;
							// write record to bulk service
							long recordSize = DataRecordMemory.getInstance().memoryUsageOf(record);
							long start = System.currentTimeMillis();
							try
							{
								if (isVerbose())
								{
									log.debug("Write record to the bulkservice...");
								}
								bulkService.writeDataRecord(record);
								writeCount++;
								writeSize += recordSize;
	
								// only on success to write set to null, because on an exception we will retry
								record = null;
							}
							finally
							{
								writeTime = System.currentTimeMillis() - start;
							}
	
							// process failed records
							processFailedRecords();

							record = null;
						}
						else
						{
							// The writer is flushed only when no producer is left and nothing
							// remains queued. Interrupted then ends the loop normally, not as a
							// failure.
							if (queue.hasProducerHasEnded() && queue.isEmpty())
							{
								// no producers and no more data in our queue
								log.debug("No producer and empty queue, flush the write service...");
								log.increaseHierarchyLevel();
								try
								{
									bulkService.flush();
								}
								finally
								{
									// process failed records
									processFailedRecords();
									log.decreaseHierarchyLevel();
								}
								
								log.debug("End consumer, producer has ended and no records in queue.");
								this.interrupted = true;
							}
						}
					}
					catch (BulkServiceException e)
					{
						// An exception that arrives after an interrupt ends the consumer instead
						// of counting toward the retry limit.
						if (!interrupted)
						{
							log.debug("Failure occured: " + e.getMessage(), e);
							if (maxTriesAfterWriteFailures <= writeFailures)
							{
								String msg = "Max failures reached by writing bulk service data (" + writeFailures + "), give up: " + e.getMessage();
								log.debug(msg, e);
								log.warn(msg);
								abort(msg);
							}
							writeFailures++;
							// continue processing
						}
						else
						{
							log.debug("Thread interrupted: " + e.getMessage());
							this.interrupted = true;
							// Marks the end here so the finally block does not signal
							// consumerHasEnded a second time.
							hasMarkedAsEnded = true;
							queue.consumerHasEnded();
							// after processing, reset interrupt status
							Thread.currentThread().interrupt();
						}
	
					}
					catch (InterruptedException e)
					{
						log.debug("Thread interrupted: " + e.getMessage());
						// A record which failed conversion in the queue goes to the failure queue.
						if (e.getCause() instanceof BulkServiceDataRecordException)
						{
							addFailureQueue(((BulkServiceDataRecordException)e.getCause()).getFailedDataRecord());
						}
						this.interrupted = true;
						hasMarkedAsEnded = true;
						queue.consumerHasEnded();
						log.debug("Current buffered records: " + bulkService.getNumberOfBufferedRecords());
						// after processing, reset interrupt status
						Thread.currentThread().interrupt();
					}
	
					// Handle the bandwidth throttling feature
					bandwithThrottlingWait();
				}
				else
				{
					// let the current thread sleep
					serviceNotReadySleep();
				}
	
				// and now update statistic information
				if ((interrupted || (counter % recordBufferSize == 0)) &&
				    (writeCount > 0 || failureCount > 0 || headerCount > 0 || ignoredCount > 0))
				{
					log.debug("Current buffered records: " + bulkService.getNumberOfBufferedRecords());
					// Failed records are taken off the written count. Ten writes with two reported
					// failures are added as eight processed and two failed.
					addStatistic(recordBufferSize, writeCount - failureCount, headerCount, ignoredCount, failureCount, writeSize, failureSize, writeTime, waitTime);
					writeCount = 0;
					failureCount = 0;
					headerCount = 0;
					ignoredCount = 0;
					writeSize = 0;
					failureSize = 0;
					writeTime = 0;
					waitTime = 0;
				}
			}
			
			// synch statistics
			if (statistic.getTotalProcessedRecords() != bulkService.getNumberOfWrittenRecords())
			{
				// correct statistic
				long diff = bulkService.getNumberOfWrittenRecords() - statistic.getTotalProcessedRecords();
				if (diff > 0)
				{
					log.debug("Update end total processed records: " + statistic.getTotalProcessedRecords() + " -> " + bulkService.getNumberOfWrittenRecords());
					addStatistic(0, diff, 0, 0, 0, 0, 0, 0, 0);
				}
				else
				{
					log.debug("The end total processed records are in line with the writer: " + statistic.getTotalProcessedRecords() + ".");
				}
			}
			else
			{
				log.debug("The end total processed records are in line with the writer: " + statistic.getTotalProcessedRecords() + ".");
			}
	
			// A record is still pending only if the loop ended before it was written. It goes to
			// the failure queue as a write error so it is not lost.
			if (record != null)
			{
				// add the not processed record to the unprocessed failure
				this.addFailureQueue(new FailedDataRecord(new Date(), bulkService.getName(), null, record, IFailedDataRecord.DataRecordFailureStatus.WRITE_ERROR, "Interrupted procession!"));
			}
	
			// Takes over the input queue's abort message unless this service already has its own
			// abort reason.
			if (queue != null && ! isAborted() && queue.isAborted())
			{
				abort(queue.getAbortMessage());
			}
	
			// make sure all statistics data has been added and sent
			if (writeCount > 0 || failureCount > 0 || headerCount > 0 || ignoredCount > 0)
			{
				addStatistic(recordBufferSize, writeCount - failureCount, headerCount, ignoredCount, failureCount, writeSize, failureSize, writeTime, waitTime);
			}
	
	
			if (isAborted())
			{
				log.info("[" + this.bulkService.getName() + "] Bulk writer ended with failure.");
			}
			else
			{
				log.info("[" + this.bulkService.getName() + "] Bulk writer ended successful.");
			}
		}
		catch (RuntimeException e)
		{
			// Runtime errors abort the service and are rethrown. The finally block still tells the
			// queue that the consumer has ended.
			this.abort("Error occured: " + e.getMessage());
			log.error("Error occured: " + e.getMessage(), e);
			throw e;
		}
		finally
		{
			// consumerHasEnded is called exactly once, either in an interrupt handler or here.
			if (! hasMarkedAsEnded)
			{
				queue.consumerHasEnded();
			}
		}
	}

	/**
	 * Process the failed records.
	 */
	protected void processFailedRecords()
	{
		List<IFailedDataRecord> failedDataRecords = bulkService.getFailedRecords();
		if (failedDataRecords != null && failedDataRecords.size() > 0)
		{
			log.debug("Write failed records " + failedDataRecords.size() + "...");
			// Every reported entry is counted, including null entries.
			failureCount += failedDataRecords.size();
			for(IFailedDataRecord r : failedDataRecords)
			{
				IFailedDataRecord failedDataRecord = r;
				if (failedDataRecord == null)
				{
					continue;
				}
				// Records without a client id get the writer's name, so the failure output's
				// clientId column shows where the record failed.
				if (failedDataRecord != null && (failedDataRecord.getBulkServiceClientIdentification() == null || failedDataRecord.getBulkServiceClientIdentification().isEmpty()))
				{
					failedDataRecord.setBulkServiceClientIdentification(bulkService.getName());
				}
				this.addFailureQueue(failedDataRecord);
				failureSize += DataRecordMemory.getInstance().memoryUsageOf(failedDataRecord.getFailedDataRecord());
			}
		}
		// The writer's failure list is cleared after every check, even when empty, so the same
		// failures are never queued or counted twice.
		bulkService.clearFailedRecords();
	}
}
