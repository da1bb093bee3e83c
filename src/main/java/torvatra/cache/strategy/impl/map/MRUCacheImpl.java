package torvatra.cache.strategy.impl.map;

/**
 * A map cache with a maximum size and the "most recently used" replacement strategy: when a new
 * key is put into a full cache, the entry which was used (get or put) last is removed.
 *
 * @param <K> Class for the cache key elements
 * @param <V> Class for the cache value elements
 */
public class MRUCacheImpl<K, V> extends LRUCacheImpl<K, V>
{
	/** Serial version UID */
	private static final long serialVersionUID = -6047715312734106127L;

	/**
	 * Constructor.
	 *
	 * @param maxSize the maximum number of entries, 0 or less means no limit
	 * @param synchronizedAccess true if the cache is used by several threads
	 */
	public MRUCacheImpl(long maxSize, boolean synchronizedAccess)
	{
		super(maxSize, synchronizedAccess);
	}

	/**
	 * {@inheritDoc}
	 * This is the most recently used key.
	 */
	@Override
	public K getNextReplacement()
	{
		// The key used last is evicted. Example, maxSize 2: put a, put b, put c removes b; c is
		// then newest, and put d removes c.
		return getNewest();
	}
}
