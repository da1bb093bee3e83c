package torvatra.cache.strategy.impl.map;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map cache with a maximum size and the "least recently used" replacement strategy: when a new
 * key is put into a full cache, the entry which was not used (get or put) for the longest time is
 * removed.
 *
 * @param <K> Class for the cache key elements
 * @param <V> Class for the cache value elements
 */
public class LRUCacheImpl<K, V> extends AbstractMapCacheImpl<K, V>
{
	/** Serial version UID */
	private static final long serialVersionUID = 5260741736384377312L;

	/** The maximum number of entries, 0 or less means no limit */
	private final long maxSize;

	/** True if the map is synchronized */
	private final boolean synchronizedAccess;

	/** The last replaced key */
	private K replacedElement;

	/**
	 * Constructor of a cache for single threaded use.
	 *
	 * @param maxSize the maximum number of entries, 0 or less means no limit
	 */
	public LRUCacheImpl(long maxSize)
	{
		this(maxSize, false);
	}

	/**
	 * Constructor.
	 *
	 * @param maxSize the maximum number of entries, 0 or less means no limit
	 * @param synchronizedAccess true if the cache is used by several threads
	 */
	public LRUCacheImpl(long maxSize, boolean synchronizedAccess)
	{
		super();
		this.maxSize = maxSize;
		this.synchronizedAccess = synchronizedAccess;
		if (synchronizedAccess)
		{
			// A synchronized map locks on itself, which is the monitor the synchronized(cache)
			// blocks of this class use.
			cache = Collections.synchronizedMap(cache);
		}
	}

	/**
	 * Gets the maximum number of entries.
	 *
	 * @return the maximum number of entries, 0 or less means no limit
	 */
	public long getMaxSize()
	{
		return maxSize;
	}

	/**
	 * {@inheritDoc}
	 * If the key is new and the cache is full, the entry {@link #getNextReplacement()} names is
	 * removed first.
	 */
	@Override
	public V put(K key, V value)
	{
		synchronized (cache)
		{
			// Only a new key evicts; replacing the value of a present key does not. Example,
			// maxSize 2: put a, put b, get a, put c removes b.
			if (maxSize > 0 && cache.size() >= maxSize && !cache.containsKey(key))
			{
				// This is overridable, as in MRUCacheImpl. Taking the same monitor again is
				// reentrant.
				K replacement = getNextReplacement();
				cache.remove(replacement);
				replacedElement = replacement;
			}
			return cache.put(key, value);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear()
	{
		synchronized (cache)
		{
			cache.clear();
			// The last replaced key is forgotten too, so it never names a key from before the
			// clear.
			replacedElement = null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public K getReplacedElement()
	{
		return replacedElement;
	}

	/**
	 * {@inheritDoc}
	 * This is the least recently used key.
	 */
	@Override
	public K getNextReplacement()
	{
		synchronized (cache)
		{
			// In an access ordered map the first key is the least recently used. Iterating
			// keySet() does not reorder it.
			Iterator<K> it = cache.keySet().iterator();
			return it.hasNext() ? it.next() : null;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public K getNewest()
	{
		synchronized (cache)
		{
			K newest = null;
			// This walks all keys, so it costs time in proportion to the size.
			for (K key : cache.keySet())
			{
				newest = key;
			}
			return newest;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public LRUCacheImpl<K, V> clone()
	{
		LRUCacheImpl<K, V> copy = (LRUCacheImpl<K, V>) super.clone();
		if (synchronizedAccess)
		{
			// The copy's map came fresh from init() and is unwrapped, so it is wrapped again here.
			copy.cache = Collections.synchronizedMap(copy.cache);
		}
		return copy;
	}

	/**
	 * {@inheritDoc}
	 * The map keeps its keys in access order, from least to most recently used.
	 */
	@Override
	protected Map<K, V> init()
	{
		// true selects access order, so get() also moves a key to the end and changes the map's
		// structure; that is why access is locked. 16 and 0.75 are the usual defaults.
		return new LinkedHashMap<K, V>(16, 0.75f, true);
	}
}
