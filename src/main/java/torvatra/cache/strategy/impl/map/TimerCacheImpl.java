package torvatra.cache.strategy.impl.map;

import java.util.ConcurrentModificationException;

import torvatra.logger.Logger;

/**
 * This is an implementation of the ICacheImpl for a Map with a cleanup timer.
 * <p>
 * This is a cache supporting a value timeout. You can specify a timeout value for every element. An element will be removed, if its creation date overlaps the defined timeout value.
 * <p>
 * Default timeout value is "never".
 * <p>
 * You can specify an timeout! (0 means immediately remove; -1 means never)
 * <p>
 * The timeout will be handled from creation date. So if you re-put the value with the same key, the creation date is updated and then the timeout from the new creation date will be set.
 * <p>
 * <b>Note:</b> This cache will remove the in cache existing elements based on the defined timer. If an element is not longer valid at timer execution, the element will be removed.
 * <br>
 * If you want an timeout on get/put of each element, you should use {@link TimeoutCacheImpl}.
 * 
 * 
 * @param <K> Class for the cache key elements
 * @param <V> Class for the cache value elements
 */

public class TimerCacheImpl<K, V> extends TimeoutCacheImpl<K, V> implements Runnable
{
	/** Serial version UID */
	private static final long serialVersionUID = 3977295534107473713L;

	/** The logger */
	private static transient Logger log = Logger.getLogger(TimerCacheImpl.class);

	/** The cleanup thread */
	private transient Thread cacheChecker;

	/** The sleep time */
	private long sleeptime;

	/** Flag to control the cleanup */
	private volatile boolean runThread;

	/**
	 * Constructor
	 */
	public TimerCacheImpl()
	{
		// default check every 5 minutes!
		this(300000, true, false);
	}

	/**
	 * Constructor
	 * 
	 * @param softReference true if a soft reference is used, otherwise false
	 */
	public TimerCacheImpl(boolean softReference)
	{
		// default check every 5 minutes!
		this(300000, true, softReference);
	}

	/**
	 * Constructor
	 * 
	 * @param cleanupInterval the cleanup interval
	 * @param daemon run the cleanup thread as demon process
	 */
	public TimerCacheImpl(long cleanupInterval, boolean daemon)
	{
		// The no-interval constructors use 300000 ms (5 minutes) and a daemon thread.
		this(cleanupInterval, daemon, false);
	}

	/**
	 * Constructor
	 * 
	 * @param cleanupInterval the cleanup interval
	 * @param daemon run the cleanup thread as demon process
	 * @param softReference true if a soft reference is used, otherwise false
	 */
	public TimerCacheImpl(long cleanupInterval, boolean daemon, boolean softReference)
	{
		super(softReference);
		this.sleeptime = cleanupInterval;

		// start the cache checker only if valid!
		if (cleanupInterval > 0)
		{
			runThread = true;
			cacheChecker = new Thread(this, TimerCacheImpl.class.getName() + ": TimerCache timeout checker");
			cacheChecker.setDaemon(daemon);
			cacheChecker.start();
		}
		else
		{
			runThread = false;
		}
	}

	/**
	 * Override for cache cleanup
	 */
	@Override
	public void run()
	{
		// stop() only clears the flag, so the loop ends after the current sleep, up to sleeptime
		// later; an interrupt ends it at once.
		while (runThread && !Thread.currentThread().isInterrupted())
		{
			try
			{
				// Go to sleep!
				Thread.sleep(sleeptime);

				try
				{
					log.debug(getLogInformation(), "Cleaning up cache...");

					// Do a timeout check on all elements
					for (K key : cache.keySet())
					{
						// checkTimeout removes the expired key itself; this only logs.
						if (!checkTimeout(key))
						{
							log.debug(getLogInformation(), "Remove key '" + key + "' from cache...");
						}
					}
				}
				catch (ConcurrentModificationException e)
				{
					// ignore this exceptions because there was a new removal/insert
					// of an object
					if (log.isDebugEnabled())
					{
						log.debug(getLogInformation(), "Concurrent error occured: " + e.getMessage());
					}
				}
				catch (Exception e)
				{
					if (log.isDebugEnabled())
					{
						log.debug(getLogInformation(), "Error occured!", e);
					}
				}
			}
			catch (InterruptedException e)
			{
				log.debug("Interupt thread...");
				runThread = false;

				// re-interupt current thread
				Thread.currentThread().interrupt();
			}
		}

		runThread = false;
		log.debug(getLogInformation(), "Cache cleanup thread stopped successful.");
	}

	/**
	 * Stop the cleanup thread.
	 */
	public void stop()
	{
		if (runThread)
		{
			log.debug(getLogInformation(), "Stopping cache cleanup thread...");
		}

		runThread = false;
	}

	/**
	 * Return if the cleanup thread is running.
	 * 
	 * @return true if the cleanup is running
	 */
	public boolean isCleanupRunning()
	{
		return runThread;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.TimeoutCacheImpl#destroyCache()
	 */
	@Override
	public void destroyCache()
	{
		super.destroyCache();

		stop();
		try
		{
			// Blocks the caller long enough for the thread to wake and see the cleared flag, e.g.
			// 300500 ms with the default interval; the interrupt below ends a thread that is still
			// sleeping.
			Thread.sleep(sleeptime + 500);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		if (cacheChecker != null)
		{
			cacheChecker.interrupt();
		}
		cacheChecker = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#finalize()
	 */
	@Override
	protected void finalize() throws Throwable
	{
		// Clears the flag so the cleanup loop ends.
		stop();
		super.finalize();
	}

}
