package torvatra.cache.strategy.impl.map;

import java.lang.ref.SoftReference;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.util.DateHelper;
import torvatra.util.TimeZoneDate;
import torvatra.util.temporality.IValidityRange;
import torvatra.util.temporality.ValidityRange;

/**
 * This is an implementation of the ICacheImpl for a Map.
 * <p>
 * This is a cache with a value timeout. You can specify a timeout value for every element. An element will be removed, if its creation date overlaps the defined timeout value.
 * <p>
 * Default timeout value is "never".
 * <p>
 * You can specify an timeout! (0 means immediately remove; -1 means never)
 * <p>
 * The timeout will be handled from creation date. So if you re-put the value with the same key, the creation date is updated and then the timeout from the new creation date will be set.
 * <p>
 * <b>Note:</b> This cache will check at every cache access (put and get) if the element is timed out. The advantage is to get a faster response and a non running thread, the disadvantage is, that
 * the cache will not unload all (timed out) elements.<br>
 * If you wants a timer based cache (it will run a cleanup thread) you can use a {@link TimerCacheImpl}.
 * 
 * <p>
 * An optional replacement cache can be wrapped by this cache.
 * 
 * 
 * @param <K> Class for the cache key elements
 * @param <V> Class for the cache value elements
 */
public class TimeoutCacheImpl<K, V> extends AbstractMapCacheImpl<K, V> implements IMapCacheImpl<K, V>
{

	/** Serial version UID */
	private static final long serialVersionUID = 3761406404535529526L;

	/** Version number of this class */
	public static final String VERSION = "$Revision: 1.4 $";

	/** Property for defining that elements are living for ever in cache */
	public static final Date FOR_EVER;
	/**
	 * Fixed far-future end date given to entries with a negative timeout, so "never" is stored as
	 * an ordinary end date that checkTimeout compares against the clock.
	 */
	static
	{
		FOR_EVER = DateHelper.getInstance().createTimeStamp(2073, 4, 26);
	}

	/** Default timeout */
	private long defaultTimeout;

	/** The time zone for date calculation */
	private TimeZone timeZone;

	/** The time zone date reformatter */
	private TimeZoneDate timeZoneDate = new TimeZoneDate();

	/** Flag to use a soft reference */
	private boolean useSoftReference;

	/** The last replaced key element */
	private K lastRemovedKey;

	/** The key to timeout mapping */
	protected Map<K, Object> keyTimeout;

	/**
	 * Constructor
	 */
	public TimeoutCacheImpl()
	{
		super();

		timeZone = null;
		this.defaultTimeout = -1; // -1 means valid for ever!
		this.useSoftReference = false;
		this.lastRemovedKey = null;
	}

	/**
	 * Constructor
	 * 
	 * @param replacementCache the optional replacement cache, can be null
	 * @param softReference if true then the timeout information is held by soft references
	 */
	public TimeoutCacheImpl(IMapCacheImpl<K, V> replacementCache, boolean softReference)
	{
		// this() sets the defaults first: no time zone, a timeout of -1 (never), no last removed
		// key.
		this();
		useSoftReference = softReference;

		// wrap to the new cache
		cache = new MapCacheImpl<K, V>(replacementCache);
	}

	/**
	 * Constructor
	 * 
	 * @param softReference if true then the timeout information is held by soft references
	 */
	public TimeoutCacheImpl(boolean softReference)
	{
		this();
		useSoftReference = softReference;
	}

	/**
	 * Return the time zone.
	 * 
	 * @return the time zone.
	 */
	public TimeZone getTimeZone()
	{
		return timeZone;
	}

	/**
	 * Define the time zone the cache is using to calculate a dated timeout.
	 * 
	 * @param timeZone
	 */
	public void setTimeZone(TimeZone timeZone)
	{
		this.timeZone = timeZone;
	}

	/**
	 * Return if soft reference is used.
	 * 
	 * @return true if soft references will be used in cache.
	 */
	public boolean useSoftReference()
	{
		return useSoftReference;
	}

	/**
	 * Return the timeout. (in milliseconds)
	 * 
	 * @return the timeout in milliseconds.
	 */
	public long getTimeout()
	{
		return defaultTimeout;
	}

	/**
	 * Sets the timeout. (in milliseconds)<br>
	 * <p>
	 * 0 means immediately remove; -1 means never.
	 * 
	 * @param defaultTimeout the timeout in milliseconds.
	 */
	public void setTimeout(long defaultTimeout)
	{
		this.defaultTimeout = defaultTimeout;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.AbstractMapCacheImpl#containsKey(java.lang.Object)
	 */
	@Override
	public boolean containsKey(final K key)
	{
		if (key == null)
		{
			return false;
		}

		// checkTimeout removes an expired entry as a side effect, so this call can shrink the
		// cache.
		boolean result = super.containsKey(key);
		return (result && checkTimeout(key));
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.AbstractMapCacheImpl#get(java.lang.Object)
	 */
	@Override
	public V get(final K key)
	{
		if (key == null)
		{
			return null;
		}

		if (containsKey(key))
		{
			V result = cache.get(key);
			// A null value means nothing usable is cached; its timeout entry is dropped too.
			if (result == null)
			{
				keyTimeout.remove(key);
			}

			return result;
		}
		else if (!(super.containsKey(key)))
		{
			keyTimeout.remove(key);
		}

		return null;
	}

	/**
	 * Gets the actual value from the cache. It do not return a cached value of the next backlinked cache.
	 * 
	 * @param key the key
	 * @param valityRange the validity range to be matched
	 * @return the value if the value for the given key is in the validity range, null otherwise
	 */
	public V get(final K key, IValidityRange valityRange)
	{
		if (key == null)
		{
			return null;
		}

		if (valityRange == null)
		{
			return get(key);
		}

		// Check if value in cache
		V result = cache.get(key);
		if (result == null)
		{
			keyTimeout.remove(key);
			return null;
		}

		// get the timeout
		IValidityRange range = getTimeout(key);
		if (range == null)
		{
			return null;
		}

		// Check start date
		boolean validStart = false;
		if (valityRange.getStartDate() == null)
		{
			// all valid requests
			if (range.getStartDate() == null || range.getStartDate().getTime() < System.currentTimeMillis())
			{
				validStart = true;
			}
		}
		else
		{
			// Check if start date is equal or before entry start date
			if (range.getStartDate() == null || range.getStartDate().getTime() <= valityRange.getStartDate().getTime())
			{
				validStart = true;
			}
		}

		// Test if currently valid!
		if (!validStart)
		{
			return null;
		}

		// Check end date
		boolean validEnd = false;
		if (valityRange.getEndDate() == null)
		{
			// all valid requests
			if (range.getEndDate() == null || range.getEndDate().getTime() >= System.currentTimeMillis())
			{
				validEnd = true;
			}
		}
		else
		{
			// Check if end date is equal or after entry end date
			if (range.getEndDate() == null || range.getEndDate().getTime() >= valityRange.getEndDate().getTime())
			{
				validEnd = true;
			}
		}

		if (validEnd)
		{
			return result;
		}

		// not valid ==> remove it!
		if (!validStart)
		{
			cache.remove(key);
		}

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.AbstractMapCacheImpl#put(java.lang.Object, java.lang.Object)
	 */
	@Override
	public V put(K key, V value)
	{
		return put(key, value, getTimeout());
	}

	/**
	 * Puts the given key value mapping on cache.
	 * 
	 * @param key the key element
	 * @param value the value element
	 * @param valityRange the validity range
	 * @return the returned element by the cache (can be null).
	 */
	public V put(K key, V value, IValidityRange valityRange)
	{
		if (key == null)
		{
			return null;
		}

		// Must run before super.put: a key with no timeout entry (also a new key) is removed here,
		// so running it after the put would drop the value just stored.
		boolean valid = checkTimeout(key);
		V result = super.put(key, value);
		// An expired previous value is reported as null, as if the key had been absent.
		if (!valid)
		{
			result = null;
		}

		// Create timeout
		createTimeout(key, valityRange);

		return result;
	}

	/**
	 * Puts the given key value mapping on cache.
	 * 
	 * @param key the key element
	 * @param value the value element
	 * @param valueTimeout the duration of the value in milliseconds (-1 stands for never).
	 * @return the returned element by the cache (can be null).
	 */
	public V put(K key, V value, long valueTimeout)
	{
		if (key == null)
		{
			return null;
		}

		boolean valid = checkTimeout(key);
		V result = super.put(key, value);
		if (!valid)
		{
			result = null;
		}

		createTimeout(key, valueTimeout);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.AbstractMapCacheImpl#remove(java.lang.Object)
	 */
	@Override
	public V remove(K key)
	{
		if (key == null)
		{
			return null;
		}

		// Kept for getReplacedElement; clear() resets it.
		lastRemovedKey = key;
		keyTimeout.remove(key);
		return super.remove(key);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.AbstractMapCacheImpl#clear()
	 */
	@Override
	public void clear()
	{
		keyTimeout.clear();
		super.clear();
		lastRemovedKey = null;
	}

	/**
	 * Gets the timeout value.
	 * 
	 * @param key the key
	 * @return the timeout object (or null if no timeout defined)
	 */
	public IValidityRange getTimeout(final K key)
	{
		if (key == null)
		{
			return null;
		}

		Object obj = keyTimeout.get(key);
		if (obj == null)
		{
			return null;
		}

		// With soft references the range may have been collected, which reads as "no timeout".
		if (useSoftReference)
		{
			if (obj instanceof SoftReference<?>)
			{
				obj = ((SoftReference<?>) obj).get();
			}
		}

		if (obj == null)
		{
			return null;
		}

		return (IValidityRange) obj;
	}

	/**
	 * Create a timeout element.<br>
	 * Can be overwritten, if a different timeout period is to be used.
	 * 
	 * @param key the key
	 * @param tillTimeout if 0 then the element will be removed from cache (!!), if negative then element never will be removed from cache, otherwise the timeout period in milliseconds.
	 */
	protected void createTimeout(final K key, long tillTimeout)
	{
		if (tillTimeout == 0)
		{
			// remove me from cache!
			remove(key);
			return;
		}

		// Get timeout
		Date tillTimeoutDate = null;
		// Example: a timeout of 60000 at time T gives the end date T+60000; the entry stays valid
		// while now <= T+60000.
		if (tillTimeout > 0)
		{
			if (timeZone != null)
			{
				// Serialises use of the one shared TimeZoneDate across threads. checkTimeout
				// shifts the current time through the same helper, so both sides of the comparison
				// use the same time zone basis.
				synchronized (timeZoneDate)
				{
					// Get current time
					Calendar cal = Calendar.getInstance(timeZone);

					// Calculate the end date
					Date timeoutDate = new Date(cal.getTime().getTime() + tillTimeout);

					// Reformat to time zone
					tillTimeoutDate = timeZoneDate.calculateDateToTimeZone(timeoutDate, timeZone);
				}
			}
			else
			{
				tillTimeoutDate = new Date((new Date().getTime() + tillTimeout));
			}
		}
		else
		{
			tillTimeoutDate = FOR_EVER;
		}

		// create validity range
		createTimeout(key, new ValidityRange(null, tillTimeoutDate));
	}

	/**
	 * Create a timeout element.<br>
	 * Can be overwritten, if a different timeout period is to be used.
	 * 
	 * @param key the key
	 * @param validity the validity
	 */
	protected void createTimeout(final K key, IValidityRange validity)
	{
		// A null range, a null end date or an end date of epoch 0 removes the entry instead of
		// storing a timeout.
		if (validity != null && validity.getEndDate() != null && validity.getEndDate().getTime() != 0)
		{
			if (useSoftReference)
			{
				keyTimeout.put(key, new SoftReference<IValidityRange>(validity));
			}
			else
			{
				keyTimeout.put(key, validity);
			}
		}
		else
		{
			// remove me from cache!
			remove(key);
		}
	}

	/**
	 * Check if an element is still valid. Timed out elements are removed.
	 * 
	 * @param key the key
	 * @return true if the element is still valid, otherwise false
	 */
	public boolean checkTimeout(final K key)
	{
		if (key == null)
		{
			return false;
		}

		// A key without a timeout entry counts as invalid, and its value is removed.
		Object obj = keyTimeout.get(key);
		if ((obj == null))
		{
			// No timeout -> remove the cache content
			remove(key); // just to be safe
			return false;
		}

		if (useSoftReference)
		{
			if (obj instanceof SoftReference<?>)
			{
				obj = ((SoftReference<?>) obj).get();
			}
			// A collected soft reference only returns false; the value and its entry stay in
			// place.
			if (obj == null)
			{
				return false;
			}
		}

		// calc timeout
		boolean result = checkTimeout((IValidityRange) obj);
		if (result)
		{
			return result;
		}

		// remove me from cache!
		remove(key);

		return false;
	}

	/**
	 * Check if an element is still valid.
	 * 
	 * @param validity the validity element for the cache entry
	 * @return true if the element is still valid, otherwise false
	 */
	protected boolean checkTimeout(IValidityRange validity)
	{
		long valueTimeout = 0;

		// Default is without checking
		if (validity == null)
		{
			return true;
		}

		// A start date in the future makes the entry invalid for now, but checkTimeout(key) then
		// removes it.
		if (validity.getStartDate() != null && (System.currentTimeMillis() < validity.getStartDate().getTime()))
		{
			// not yet valid
			return false;
		}

		valueTimeout = validity.getEndDate().getTime();
		if (valueTimeout < 0)
		{
			// negative end date is never valid
			return false;
		}

		long currentTime = 0;
		if (timeZone != null)
		{
			synchronized (timeZoneDate)
			{
				// Reformat to time zone
				Date currentDate = timeZoneDate.calculateDateToTimeZone(new Date(), timeZone);
				currentTime = currentDate.getTime();
			}
		}
		else
		{
			// Get current time
			currentTime = System.currentTimeMillis();
		}

		// Inclusive: an entry is still valid at exactly its end time.
		if (currentTime <= valueTimeout)
		{
			return true;
		}

		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.IMapCacheImpl#getReplacedElement()
	 */
	@Override
	public K getReplacedElement()
	{
		return lastRemovedKey;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.IMapCacheImpl#getNextReplacement()
	 */
	@Override
	public K getNextReplacement()
	{
		// This strategy keeps no ordering, so there is no replacement or newest key to report.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.IMapCacheImpl#getNewest()
	 */
	@Override
	public K getNewest()
	{
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.AbstractMapCacheImpl#destroyCache()
	 */
	@Override
	public void destroyCache()
	{
		super.destroyCache();

		timeZone = null;
		lastRemovedKey = null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see torvatra.cache.strategy.impl.map.AbstractMapCacheImpl#init()
	 */
	@Override
	protected Map<K, V> init()
	{
		// The timeout map is created here alongside the value map; ConcurrentHashMap rejects null
		// keys, which the null-key guards keep out.
		keyTimeout = new ConcurrentHashMap<K, Object>();
		return new ConcurrentHashMap<K, V>();
	}

}
