package torvatra.io.bulkservice.impl;

import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import torvatra.io.bulkservice.converter.IBulkServiceQueueConverterRegistry;
import torvatra.io.bulkservice.enrich.IBulkServiceDataRecordEnricher;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;
import torvatra.util.ExceptionWrapper;
import torvatra.util.statistic.StatisticCounter;

/**
 * This is the queue implementation used by the bulk service. <br>
 * 
 *
 * @param <T> the converted datarecord.
 */
public class BulkServiceQueue<T>
{
    /** The log object. */
    private static final Logger log = Logger.getLogger(BulkServiceQueue.class);

    /** Internal queue name. */
    private String name;

    /** The optional bulk service data record enricher. */
    private IBulkServiceDataRecordEnricher<T> bulkServiceDataRecordEnricher;

    /** Optional bulk service queue converter registry. */
    private IBulkServiceQueueConverterRegistry<T> bulkdServiceConverterRegistry;

    /** Internal queue. */
    private BlockingQueue<T> queue;

    /** The max size. */
    private volatile long maxSize;

    /** Number of producers. May not be negative. */
    private volatile int producerCounter;

    /** Number of consumers. May not be negative. */
    private volatile int consumerCounter;

    /** Max wait time before a warn. */
    private volatile long maxWaitTimeToWarn;

    /** Max wait time before a abort. (takes precedence over maxWaitTimeToWarn). */
    private volatile long maxWaitTimeToAbort;

    /** Stats for the wait time when reading. */
    private StatisticCounter readWaitCounter;

    /** Stats for the wait time when writing. */
    private StatisticCounter writeWaitCounter;

    /** Flag indicating the abort state. */
    private volatile boolean abort;

    /** The message of the guy that set the abort flag to true. */
    private String abortMessage;

    /**
     * Default constructor.
     * 
     * @param name the name of the internal bulk service queue.
     * @param queueSize the max queue size.
     * @param maxWaitTimeToWarn wait time before a warn.
     * @param maxWaitTimeToAbort wait time before a abort. (takes precedence over maxWaitTimeToWarn).
     */
    public BulkServiceQueue(String name, int queueSize, long maxWaitTimeToWarn, long maxWaitTimeToAbort)
    {
        this(name, queueSize, null, null, maxWaitTimeToWarn, maxWaitTimeToAbort);
    }

    /**
     * Default constructor.
     * 
     * @param name the name of the internal bulk service queue.
     * @param queueSize the max queue size.
     * @param bulkServiceDataRecordEnricher the data record enricher, may be <code>null</code>.
     * @param bulkdServiceConverterRegistry the data record converter, may be <code>null</code>.
     * @param maxWaitTimeToWarn wait time before a warn.
     * @param maxWaitTimeToAbort wait time before a abort. (takes precedence over maxWaitTimeToWarn).
     */
    public BulkServiceQueue(String name, int queueSize, IBulkServiceDataRecordEnricher<T> bulkServiceDataRecordEnricher, IBulkServiceQueueConverterRegistry<T> bulkdServiceConverterRegistry, long maxWaitTimeToWarn, long maxWaitTimeToAbort)
    {
        this.name = name;
        this.maxSize = queueSize;
        // The capacity bounds how many records can wait; LinkedBlockingQueue rejects a capacity
        // below 1 with an IllegalArgumentException.
        this.queue = new LinkedBlockingQueue<T>(queueSize);
        this.bulkServiceDataRecordEnricher = bulkServiceDataRecordEnricher;
        this.bulkdServiceConverterRegistry = bulkdServiceConverterRegistry;
        // Both counters start at 1, so a queue used without setProducers or setConsumers has one
        // live producer and one live consumer, and take returns null only after producerHasEnded
        // has been called once.
        this.producerCounter = 1;
        this.consumerCounter = 1;
        this.maxWaitTimeToWarn = maxWaitTimeToWarn;
        this.maxWaitTimeToAbort = maxWaitTimeToAbort;
        this.readWaitCounter = new StatisticCounter();
        this.writeWaitCounter = new StatisticCounter();
        this.abort = false;
        this.abortMessage = null;
    }

    /**
     * Set the number of producers.
     * 
     * @param producers the number.
     */
    public void setProducers(int producers)
    {
        // Setting the count also clears any earlier abort state and message, so a queue can be
        // reused for a new run.
        this.producerCounter = producers;
        this.abort = false;
        this.abortMessage = null;
    }

    /**
     * Set the number of consumers.
     * 
     * @param consumers the number.
     */
    public void setConsumers(int consumers)
    {
        // Same reset of the abort state as in setProducers.
        this.consumerCounter = consumers;
        this.abort = false;
        this.abortMessage = null;
    }

    /**
     * Check for empty.
     * 
     * @return true, if empty.
     */
    public boolean isEmpty()
    {
        return queue.isEmpty();
    }

    /**
     * Check for the abort flag.
     * 
     * @return <code>true</code> if aborted.
     */
    public boolean isAborted()
    {
        return abort;
    }

    /**
     * Return the message of the abort flag.
     * 
     * @return the message.
     */
    public String getAbortMessage()
    {
        return abortMessage;
    }

    /**
     * Get the size.
     * 
     * @return the size.
     */
    public long size()
    {
        return queue.size();
    }

    /**
     * Get the max possible size.
     * 
     * @return the max size.
     */
    public long getMaxSize()
    {
        return maxSize;
    }

    /**
     * Clear all data from the queue.
     */
    public void clear()
    {
        queue.clear();
    }

    /**
     * Add some data (blocking).
     * 
     * @param record the record to write.
     * @throws InterruptedException if something went wrong while offering.
     * @throws BulkServiceException if the abort state is reached.
     */
    public void offer(T record)
        throws InterruptedException, BulkServiceException
    {
        // enrich first
        T dataRecord = record;
        // The enricher runs once, before the wait loop, so every retry offers the same enriched
        // record.
        if (bulkServiceDataRecordEnricher != null)
        {
            dataRecord = bulkServiceDataRecordEnricher.enrich(dataRecord);
        }
        // add to queue
        long start = System.currentTimeMillis();
        Date lastMaxWaitTime = null;
        int warnCounter = 0;
        // add to the queue while a consumer exists
        while (!hasConsumerHasEnded())
        {
            // The wait is split into 100 ms slices so the consumer count and both time limits are
            // rechecked between attempts instead of blocking indefinitely.
            boolean successfulInsert = queue.offer(dataRecord, 100, TimeUnit.MILLISECONDS);
            // check for timeout
            long diff = System.currentTimeMillis() - start;
            if (successfulInsert)
            {
                // Inserts that took 0 ms are left out of the write statistics, so the average
                // covers only calls that actually waited.
                if (diff > 0)
                {
                    writeWaitCounter.add(diff);
                    log.debug("[" + name + "] Wait on queue: " + diff + " (avg. " + writeWaitCounter.getAverage() + ")");
                }
                break;
            }           
            // A limit of 0 or below disables the warning; logWarn limits how often it is logged.
            if ((diff > 0) && (maxWaitTimeToWarn > 0) && (diff > maxWaitTimeToWarn))
            {
            	warnCounter++;
            	lastMaxWaitTime = logWarn(lastMaxWaitTime, warnCounter, diff);
            }
            // check if we reached the abort diff
            if ((diff > 0) && (maxWaitTimeToAbort > 0) && (diff > maxWaitTimeToAbort))
            {
                String msg = "[" + name + "] Abort, max wait time on queue (" + maxWaitTimeToAbort + ") reached, give up: " + diff;
                abort = true;
                abortMessage = msg;
                log.warn(msg);
                throw new BulkServiceException(msg);
            }
        }
    }

    /**
     * Take some data (blocking).
     * 
     * @return the data. If <code>null</code>, there was an abort with no more data to process.
     * @throws InterruptedException if something went wrong while getting.
     * @throws BulkServiceException if the abort state is reached.
     */
    public T take()
        throws InterruptedException, BulkServiceException
    {
        long start = System.currentTimeMillis();
        Date lastMaxWaitTime = null;
        int warnCounter = 0;
        // read from the queue while a producer exists or the queue is not empty
        while (true)
        {
            // check if all producer has ended and
            if (hasProducerHasEnded() && queue.isEmpty())
            {
                // nothing more to read!
                return null;
            }
            T dataRecord = queue.poll(100, TimeUnit.MILLISECONDS);
            if (dataRecord != null)
            {
                // The time since the call started includes the empty 100 ms slices before this
                // record arrived.
                long diff = System.currentTimeMillis() - start;
                if (diff > 0)
                {
                    readWaitCounter.add(diff);
                    log.debug("[" + name + "] Wait on queue: " + diff + " (avg. " + readWaitCounter.getAverage() + ")");
                }
                // convert the data record
                if (bulkdServiceConverterRegistry != null)
                {
                    try
                    {
                        dataRecord = bulkdServiceConverterRegistry.convert(dataRecord);
                    }
                    catch(BulkServiceException e)
                    {
                        // converte to an interrupted exception; the queue is aborted with the
                        // converter's message, so the producers and the client end as well
                        abort = true;
                        abortMessage = e.getMessage();
                        throw ExceptionWrapper.getInstance().convertException(e, InterruptedException.class);
                    }
                }
                return dataRecord;
            }
            else
            {
	            // check for timeout
	            long diff = System.currentTimeMillis() - start;
	            // Same warn and abort limits as in offer, applied to the time spent waiting for
	            // data.
	            if ((diff > 0) && (maxWaitTimeToWarn > 0) && (diff > maxWaitTimeToWarn))
	            {
	                warnCounter++;
	                lastMaxWaitTime = logWarn(lastMaxWaitTime, warnCounter, diff);
	            }
	            // check if we reached the abort diff
	            if ((diff > 0) && (maxWaitTimeToAbort > 0) && (diff > maxWaitTimeToAbort))
	            {
	                String msg = "[" + name + "] Abort, max wait time on queue (" + maxWaitTimeToAbort + ") reached, give up: " + diff;
	                abort = true;
	                abortMessage = msg;
	                log.warn(msg);
	                throw new BulkServiceException(msg);
	            }
            }
        }
    }

    /**
     * Call this method when the particular entity has terminated sending.
     */
    public synchronized void producerHasEnded()
    {
        // The counter never drops below 0; extra calls have no effect.
        if (producerCounter > 0)
        {
            producerCounter--;
        }
    }

    /**
     * Test if all producers has terminated.
     * 
     * @return <code>true</code> if all producers has ended!
     */
    public boolean hasProducerHasEnded()
    {
        return producerCounter == 0;
    }

    /**
     * Call this method when the particular entity has terminated receiving.
     */
    public synchronized void consumerHasEnded()
    {
        // The counter never drops below 0; extra calls have no effect.
        if (consumerCounter > 0)
        {
            consumerCounter--;
        }
    }

    /**
     * Test if all consumers has terminated.
     * 
     * @return <code>true</code> if all consumer has ended!
     */
    public boolean hasConsumerHasEnded()
    {
        return consumerCounter == 0;
    }

    @Override
    public String toString()
    {
        return "[BulkServiceQueue] " + name + " (size:" + queue.size() + ").";
    }

	/**
	 * Log a max wait time warning, at most once per warn interval.
	 * 
	 * @param lastWaitTime the time of the last logged warning, may be <code>null</code>.
	 * @param warnCounter the number of warnings so far.
	 * @param diff the current wait time.
	 * @return the time of the last logged warning.
	 */
	protected Date logWarn(Date lastWaitTime, final int warnCounter, final long diff)
	{
		// The first warning is logged at info level and starts the interval. Later ones are logged
		// at warn level only after more than maxWaitTimeToWarn ms since the last logged one. With
		// a limit of 1000 ms and 100 ms slices, that is about once per second rather than on every
		// slice.
		Date lastMaxWaitTime = lastWaitTime;
        if (lastMaxWaitTime  != null)
        {
        	long lastDiff = System.currentTimeMillis() - lastMaxWaitTime.getTime();
        	// Requiring a positive difference keeps a clock that goes backwards from triggering a
        	// log line.
        	if (lastDiff > 0 && lastDiff > maxWaitTimeToWarn)
        	{
        		log.warn("[" + name + "] Max wait time on queue reached (" + maxWaitTimeToWarn + ", count:" + warnCounter + "): " + diff);
        		lastMaxWaitTime = new Date();
        	}
        }
        else
        {
        	log.info("[" + name + "] Max wait time on queue reached (" + maxWaitTimeToWarn + ", count:" + warnCounter + "): " + diff);
        	lastMaxWaitTime = new Date();
        }
		return lastMaxWaitTime;
	}
}
