package torvatra.io.bulkservice.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import torvatra.io.bulkservice.IBulkServiceStatisticUpdater;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedBulkServiceListener;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;

/**
 * The BulkService consumer is responsible for removing failure elements from the queue and writing them to the
 * {@link IWritableBulkService}. It is also possible to send a failure notification to
 * {@link IFailedBulkServiceListener}.
 */
public class BulkFailureServiceConsumer extends AbstractBulkServiceImpl
{
	/** error timestamp. */
	private final static DataFieldDefinition ERROR_TIMESTAMP_DATAFIELD = new DataFieldDefinition("errorTimestamp", false, Date.class);

	/** error client id. */
	private final static DataFieldDefinition CLIENT_ID_DATAFIELD = new DataFieldDefinition("clientId", true, String.class);

	/** error source id. */
	private final static DataFieldDefinition SOURCE_ID_DATAFIELD = new DataFieldDefinition("sourceId", true, String.class);

	/** error status. */
	private final static DataFieldDefinition STATUS_DATAFIELD = new DataFieldDefinition("status", false, String.class);

	/** error message. */
	private final static DataFieldDefinition ERROR_MESSGAE_DATAFIELD = new DataFieldDefinition("errorMessage", false, String.class);

	/** error field number. */
	private final static DataFieldDefinition FIELD_NUMBER_DATAFIELD = new DataFieldDefinition("fieldNumber", true, Integer.class);

	/** error field. */
	private final static DataFieldDefinition FAILED_DATAFIELD = new DataFieldDefinition("failedField", true, String.class);
	
	/** The logger instance. */
	private static final Logger log = Logger.getLogger(BulkFailureServiceConsumer.class);

	/** the BulkService to write the data. */
	private IWritableBulkService bulkService;

	/** the failed BulkService listener. */
	private IFailedBulkServiceListener failedBulkServiceListener;

	/** the max tries after failures. */
	private int maxTriesAfterWriteFailures;

	/** the flag to append error data field(s). */
	private boolean appendErrorDataField;

	/** the number of failures. */
	private volatile long failureCount;

	/** the cached data size of all failed records. */
	private volatile long failureSize;

	/**
	 * The constructor.
	 * @param queue the object to store the failure objects. If the service reported a failure it will store this
	 *        information in this queue.
	 * @param bulkService the BulkService to write the data.
	 * @param failedBulkServiceListener the failed BulkService listener to send the processed failure record(s) to.
	 *        It can be <code>NULL</code> if not needed.
	 * @param statistic the statistic module.
	 * @param maxTriesAfterWriteFailures the max tries after failures.
	 * @param sleepTimeIfServiceNotReady the sleep time (in milliseconds) if the service is not ready to write data.
	 * @param appendErrorDataField the flag to append error data field(s) at the end of each dataRecord (or at the
	 *        beginning of each dataRecord).
	 */
	public BulkFailureServiceConsumer(BulkServiceQueue<IFailedDataRecord> queue,
	                                  IWritableBulkService bulkService,
	                                  IFailedBulkServiceListener failedBulkServiceListener,
	                                  IBulkServiceStatisticUpdater statistic,
	                                  int maxTriesAfterWriteFailures,
	                                  int sleepTimeIfServiceNotReady,
	                                  boolean appendErrorDataField)
	{
		// The base class gets no bandwidth throttling object here, so bandwithThrottlingWait() in
		// run() is called with none configured for this consumer.
		super(queue, sleepTimeIfServiceNotReady, null, statistic);
		this.bulkService = bulkService;
		this.failedBulkServiceListener = failedBulkServiceListener;
		this.maxTriesAfterWriteFailures = maxTriesAfterWriteFailures;
		this.appendErrorDataField = true;
		this.appendErrorDataField = appendErrorDataField;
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
		long writeFailures = 0;
		long writeCount = 0;
		long headerCount = 0;
		long ignoredCount = 0;
		long writeSize = 0;
		long writeTime = 0;
		long waitTime = 0;
		IFailedDataRecord record = null;
		failureCount = 0;
		failureSize = 0;

		// init statistics
		int recordBufferSize = bulkService.getRecordBufferSize();
		if (recordBufferSize <= 0)
		{
			log.error("Invalid record buffer size: " + recordBufferSize + "!");
			recordBufferSize = 10;
		}
		addStatistic(recordBufferSize, 0, 0, 0, 0, 0, 0, 0, 0);

		log.debug("Start failure consumer (" + isInterrupted() + "/" + bulkService.isReady() + ")...");
		while (!isInterrupted())
		{


			// wait until the write service is ready
			if (bulkService.isReady())
			{
				try
				{
					// read next record (and blocks until a record is available)
					log.debug("Wait on next failure record...");
					// A record is fetched only when none is pending. If writing throws, record
					// stays set and the same record is written again on the next pass.
					if (record == null)
					{
						record = this.getFailureDataRecord();
					}

					if (isVerbose())
					{
						log.debug("Received failure record: " + record + " (wait time:" + waitTime + ")");
					}
					if (record != null)
					{
						// write record to bulk service
						long recordSize = DataRecordMemory.getInstance().memoryUsageOf(record);
						long start = System.currentTimeMillis();
						try
						{
							if (isVerbose())
							{
								log.debug("Write record to the bulkservice...");
							}
							// createFailureOutputRecord returns null when the record carries no
							// failed data record, and that null is passed to the writer as is.
							bulkService.writeDataRecord(createFailureOutputRecord(record));
							writeCount++;
							writeSize += recordSize;
						}
						finally
						{
							writeTime = System.currentTimeMillis() - start;
						}

						// process failed records
						processFailedRecords(record);

						record = null;
					}
					else
					{
						// The failure queue's producers have ended and it is empty.
						this.interrupted = true;
					}
				}
				catch (BulkServiceException e)
				{
					log.debug("Failure occured: " + e.getMessage(), e);
					// The failure count is checked before it is incremented. With a limit of 10,
					// the first ten exceptions only count, and the eleventh (writeFailures == 10)
					// aborts.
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
				catch (InterruptedException e)
				{
					log.debug("Thread interrupted: " + e.getMessage());
					this.interrupted = true;
					// Restores the thread's interrupt flag so that callers and later blocking
					// calls still see the interruption.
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
			if ((writeCount > 0 || failureCount > 0 || headerCount > 0 || ignoredCount > 0))
			{
				addStatistic(recordBufferSize, writeCount, headerCount, ignoredCount, failureCount, writeSize, failureSize, writeTime, waitTime);
				writeCount = 0;
				headerCount = 0;
				ignoredCount = 0;
				failureCount = 0;
				writeSize = 0;
				failureSize = 0;
				writeTime = 0;
				waitTime = 0;
			}
		}

		// if service has interrupted, we should flush the buffers
		log.debug("Flush the failure write service...");
		log.increaseHierarchyLevel();
		try
		{
			// Flushes whatever the writer still buffers after the loop ends, whether by interrupt,
			// abort or a reported failure.
			bulkService.flush();
		}
		catch (BulkServiceException e)
		{
			log.error("Failure occured: " + e.getMessage(), e);
		}
		finally
		{
			// process failed records
			try
			{
				// A null record only checks for write failures caused by the flush. The listener
				// is never called from here.
				processFailedRecords(null);
			}
			catch (BulkServiceException e)
			{
				log.error("Failure occured: " + e.getMessage(), e);
			}
			log.decreaseHierarchyLevel();
		}

		log.debug("End failure consumer, producer has ended and no records in queue.");
		// Set only when the last record could not be written or its follow-up check failed, so it
		// is logged instead of lost silently.
		if (record != null)
		{
			// log the not processed record
			log.error("[" + bulkService.getName() + "] Interrupted, not processed record: " + record);
		}

		if (writeCount > 0 || failureCount > 0 || headerCount > 0 || ignoredCount > 0)
		{
			addStatistic((int) (writeCount + failureCount), writeCount, headerCount, ignoredCount, failureCount, writeSize, failureSize, writeTime, waitTime);
			writeCount = 0;
			headerCount = 0;
			ignoredCount = 0;
			failureCount = 0;
			writeSize = 0;
			failureSize = 0;
			writeTime = 0;
			waitTime = 0;
		}

		if (isAborted())
		{
			log.info("[" + this.bulkService.getName() + "] Bulk failure writer ended with failure.");
		}
		else
		{
			log.info("[" + this.bulkService.getName() + "] Bulk failure writer ended successful.");
		}
	}

	/**
	 * Creates an failure output data record that includes data about the failure context.
	 * @param failedRecord the failed data record.
	 * @return the failure output data record.
	 */
	private IDataRecord createFailureOutputRecord(IFailedDataRecord failedRecord)
	{
		// Returns null for a null record or one without a failed data record.
		if (failedRecord != null && failedRecord.getFailedDataRecord() != null)
		{
			List<IDataField> dataFieldList = new ArrayList<IDataField>();
			// The seven error fields go either in front of or behind the original fields. With
			// three original fields the output always has ten fields, because the failed field
			// value is added even when it is null.
			if (!appendErrorDataField)
			{
				addFailureDataRecordInformation(failedRecord, dataFieldList);
			}
			
			if (failedRecord.getFailedDataRecord().getRecordFieldList() != null)
			{
				for (IDataField dataField : failedRecord.getFailedDataRecord().getRecordFieldList())
				{
					dataFieldList.add(dataField);
				}
			}
			if (appendErrorDataField)
			{
				addFailureDataRecordInformation(failedRecord, dataFieldList);
			}
			return new DataRecord(failedRecord.getRecordNumber(), dataFieldList);
		}
		return null;
	}

	/**
	 * Adds the failure data record information.
	 * @param failedRecord the failed data record.
	 * @param dataFieldList the data field list to append to.
	 */
	private void addFailureDataRecordInformation(IFailedDataRecord failedRecord, List<IDataField> dataFieldList)
	{
		dataFieldList.add(new DataField(ERROR_TIMESTAMP_DATAFIELD, failedRecord.getTimestamp()));
		dataFieldList.add(new DataField(CLIENT_ID_DATAFIELD, failedRecord.getBulkServiceClientIdentification()));
		dataFieldList.add(new DataField(SOURCE_ID_DATAFIELD, failedRecord.getBulkServiceSourceIdentification()));
		// String concatenation turns a null status into the text "null" rather than a null value.
		dataFieldList.add(new DataField(STATUS_DATAFIELD, "" + failedRecord.getDataRecordFailureStatus()));
		dataFieldList.add(new DataField(ERROR_MESSGAE_DATAFIELD, failedRecord.getErrorMessage()));
		dataFieldList.add(new DataField(FIELD_NUMBER_DATAFIELD, failedRecord.getFieldNumber()));
		// Both the failed field and its data may be null. The column is still added with a null
		// value so every output record keeps the same field layout.
		if (failedRecord.getFailedDataField() != null && failedRecord.getFailedDataField().getData() != null)
		{
			dataFieldList.add(new DataField(FAILED_DATAFIELD, "" + failedRecord.getFailedDataField().getData()));
		}
		else
		{
			dataFieldList.add(new DataField(FAILED_DATAFIELD, null));
		}
	}

	/**
	 * Process the failed records.
	 * @param record the last failed record (can be <code>NULL</code>).
	 * @throws BulkServiceException in case of an error occured.
	 */
	private void processFailedRecords(IFailedDataRecord record) throws BulkServiceException
	{
		List<IFailedDataRecord> failedDataRecords = bulkService.getFailedRecords();
		// Any failure reported by the failure writer stops this consumer at once: each one is
		// counted and logged, interrupted is set, the service is aborted and an exception is
		// thrown.
		if (failedDataRecords != null && failedDataRecords.size() > 0)
		{
			// if the failure queue gets failures by writing failed records, something is wrong!
			// for safety: stop immediatly
			for(IFailedDataRecord r : failedDataRecords)
			{
				log.error("[" + bulkService.getName() + "] Could not write to failure bulk service: " + r);
				failureCount++;
			}
			interrupted = true;
			abort("Could not write to failure bulk service " + bulkService.getName() + "!");
			throw new BulkServiceException("Could not write to failure bulk service " + bulkService.getName() + "!");
		}
		else
		{
			// The listener sees a record only after it has been written and no writer failures
			// were reported.
			if (failedBulkServiceListener != null && record != null)
			{
				try
				{
					failedBulkServiceListener.process(record);
				}
				catch (Exception e)
				{
					log.debug("Could not send failed records to listener: " + failedBulkServiceListener.getClass().getName());
				}
			}
		}
	}
}
