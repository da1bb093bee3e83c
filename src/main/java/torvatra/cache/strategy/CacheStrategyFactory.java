package torvatra.cache.strategy;

import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.cache.strategy.impl.map.LRUCacheImpl;
import torvatra.cache.strategy.impl.map.MRUCacheImpl;

/**
 * Creates the in-memory map caches.
 */
public final class CacheStrategyFactory
{
	/**
	 * The replacement strategies of the map caches.
	 */
	public enum MapCacheType
	{
		/** Least recently used: a full cache removes the entry used longest ago. */
		LRU,
		/** Most recently used: a full cache removes the entry used last. */
		MRU;
	}

	/** The instance */
	private static final CacheStrategyFactory INSTANCE = new CacheStrategyFactory();

	/**
	 * Constructor, this implements the singleton pattern.
	 */
	private CacheStrategyFactory()
	{
	}

	/**
	 * Gets the instance.
	 *
	 * @return the instance
	 */
	public static CacheStrategyFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Creates a new map cache.
	 *
	 * @param <K> Class for the cache key elements
	 * @param <V> Class for the cache value elements
	 * @param type the replacement strategy
	 * @param maxSize the maximum number of entries, 0 or less means no limit
	 * @param synchronizedAccess true if the cache is used by several threads
	 * @return the cache
	 */
	public <K, V> IMapCacheImpl<K, V> createNewMapCache(MapCacheType type, long maxSize, boolean synchronizedAccess)
	{
		// Any type other than MRU, including null, gives an LRU cache.
		if (type == MapCacheType.MRU)
		{
			return new MRUCacheImpl<K, V>(maxSize, synchronizedAccess);
		}
		return new LRUCacheImpl<K, V>(maxSize, synchronizedAccess);
	}
}
