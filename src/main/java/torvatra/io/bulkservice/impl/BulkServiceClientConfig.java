package torvatra.io.bulkservice.impl;

import torvatra.io.bulkservice.IBulkServiceClientConfig;

/**
 * This class holds all configuration parameters for the BulkServiceClient.
 */
public class BulkServiceClientConfig implements IBulkServiceClientConfig
{
	/** the progress monitor interval. */
	private long progressMonitorInterval;

	/** the queue size. */
	private int queueSize;

	/** the max failures (maxRetries). */
	private int maxTriesAfterReadFailures;

	/** the max failures (maxRetries). */
	private int maxTriesAfterWriteFailures;

	/** the sleep time in milliseconds if the service is not ready to process/write. */
	private int sleepTimeIfServiceNotReady;

	/** the percentage of max acceptable read errors. */
	private int readErrorPercentageThreshold;

	/** the percentage of max acceptable write errors. */
	private int writeErrorPercentageThreshold;
	
	/** the flag to append this bulk client to the write bulk service. */
	private boolean appendWriteBulkService;
	
	/** the flag to append this bulk client to the failure bulk service. */
	private boolean appendFailureBulkService;
	
	/** the queue max time to wait before a warning message will be printed (if queue is full). -1=no warning. */
	private long queueMaxWaitTimeToWarn;
	
	/** the queue max time to wait before the queue (to this client) will be aborted (and stops a waiting producer). -1=no abort. */
	private long queueMaxWaitTimeToAbort;

	
	/**
	 * The constructor. All values will initialised to default values.
	 */
	public BulkServiceClientConfig()
	{
		// Defaults used when nothing is configured. The -1 values disable queue wait warnings and
		// aborts.
		super();

		// now set default values
		progressMonitorInterval = 50;
		queueSize = 1024;
		// Consumers abort once this many write failures have already been counted, so the default
		// 10 aborts on the eleventh failure.
		maxTriesAfterReadFailures = 10;
		maxTriesAfterWriteFailures = 10;
		sleepTimeIfServiceNotReady = 50;
		// Given as a whole percentage, so the default 20 means one failed record in five.
		readErrorPercentageThreshold = 20;
		writeErrorPercentageThreshold = 20;
		appendWriteBulkService = false;
		appendFailureBulkService = false;
		// -1 means no warning is printed however long a full queue blocks.
		queueMaxWaitTimeToWarn = -1;
		// -1 means the queue is never aborted because of a waiting producer.
		queueMaxWaitTimeToAbort = -1;
	}

	/**
	 * The constructor.
	 * @param progressMonitorInterval the progress monitor interval.
	 * @param queueSize the queue size between consumer and producer.
	 * @param maxTriesAfterReadFailures the max failures (maxRetries) for reading.
	 * @param maxTriesAfterWriteFailures the max failures (maxRetries) for writing.
	 * @param sleepTimeIfQueueIsFull the sleep time if the queue is full.
	 * @param sleepTimeIfServiceNotReady the sleep time in milliseconds if the service is not ready to process/write.
	 * @param readErrorPercentageThreshold the percentage of max acceptable read errors.
	 * @param writeErrorPercentageThreshold the percentage of max acceptable write errors.
	 * @param appendWriteBulkService the flag to append this bulk client to the write bulk service.
	 * @param appendFailureBulkService the flag to append this bulk client to the failure bulk service.
	 * @param queueMaxWaitTimeToWarn the time to wait before a warning message will be printed (if queue is full).
	 * @param queueMaxWaitTimeToAbort the time to wait before the queue (to this client) will be aborted (and stops a waiting producer).
	 */
	public BulkServiceClientConfig(long progressMonitorInterval,
	                          int queueSize,
	                          int maxTriesAfterReadFailures,
	                          int maxTriesAfterWriteFailures,
	                          int sleepTimeIfQueueIsFull,
	                          int sleepTimeIfServiceNotReady,
	                          int readErrorPercentageThreshold,
	                          int writeErrorPercentageThreshold,
	                          boolean appendWriteBulkService,
	                          boolean appendFailureBulkService,
	                          long queueMaxWaitTimeToWarn,
	                          long queueMaxWaitTimeToAbort)
	{
		super();
		// Values are stored as given, with no range or sign checks. Zero or negative sizes and
		// times must be handled by whoever reads them.
		this.progressMonitorInterval = progressMonitorInterval;
		this.queueSize = queueSize;
		this.maxTriesAfterReadFailures = maxTriesAfterReadFailures;
		this.maxTriesAfterWriteFailures = maxTriesAfterWriteFailures;
		this.sleepTimeIfServiceNotReady = sleepTimeIfServiceNotReady;
		this.readErrorPercentageThreshold = readErrorPercentageThreshold;
		this.writeErrorPercentageThreshold = writeErrorPercentageThreshold;
		this.appendWriteBulkService = appendWriteBulkService;
		this.appendFailureBulkService = appendFailureBulkService;
		this.queueMaxWaitTimeToWarn = queueMaxWaitTimeToWarn;
		this.queueMaxWaitTimeToAbort = queueMaxWaitTimeToAbort;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getProgressMonitorInterval()
	{
		return progressMonitorInterval;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setProgressMonitorInterval(long progressMonitorInterval)
	{
		this.progressMonitorInterval = progressMonitorInterval;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getQueueSize()
	{
		return queueSize;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setQueueSize(int queueSize)
	{
		this.queueSize = queueSize;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMaxTriesAfterReadFailures()
	{
		return maxTriesAfterReadFailures;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMaxTriesAfterReadFailures(int maxTriesAfterReadFailures)
	{
		this.maxTriesAfterReadFailures = maxTriesAfterReadFailures;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getMaxTriesAfterWriteFailures()
	{
		return maxTriesAfterWriteFailures;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setMaxTriesAfterWriteFailures(int maxTriesAfterWriteFailures)
	{
		this.maxTriesAfterWriteFailures = maxTriesAfterWriteFailures;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSleepTimeIfServiceNotReady()
	{
		return sleepTimeIfServiceNotReady;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setSleepTimeIfServiceNotReady(int sleepTimeIfServiceNotReady)
	{
		this.sleepTimeIfServiceNotReady = sleepTimeIfServiceNotReady;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getReadErrorPercentageThreshold()
	{
		return readErrorPercentageThreshold;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setReadErrorPercentageThreshold(int readErrorPercentageThreshold)
	{
		this.readErrorPercentageThreshold = readErrorPercentageThreshold;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getWriteErrorPercentageThreshold()
	{
		return writeErrorPercentageThreshold;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setWriteErrorPercentageThreshold(int writeErrorPercentageThreshold)
	{
		this.writeErrorPercentageThreshold = writeErrorPercentageThreshold;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean appendWriteBulkService()
	{
		return appendWriteBulkService;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAppendWriteBulkService(boolean appendWriteBulkService)
	{
		this.appendWriteBulkService = appendWriteBulkService;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean appendFailureBulkService()
	{
		return appendFailureBulkService;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setAppendFailureBulkService(boolean appendFailureBulkService)
	{
		this.appendFailureBulkService = appendFailureBulkService;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getQueueMaxWaitTimeToWarn()
	{
		return queueMaxWaitTimeToWarn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setQueueMaxWaitTimeToWarn(long queueMaxWaitTimeToWarn)
	{
		this.queueMaxWaitTimeToWarn = queueMaxWaitTimeToWarn;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getQueueMaxWaitTimeToAbort()
	{
		return queueMaxWaitTimeToAbort;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setQueueMaxWaitTimeToAbort(long queueMaxWaitTimeToAbort)
	{
		this.queueMaxWaitTimeToAbort = queueMaxWaitTimeToAbort;
	}
}
