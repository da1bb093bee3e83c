package torvatra.cache.strategy.impl.map;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A {@link Map} view of a map cache, so a cache with a replacement strategy (e.g. a
 * {@link LRUCacheImpl}) can hold the entries of another cache (e.g. a {@link TimeoutCacheImpl}).
 * Without a replacement cache the entries are held in an unbounded concurrent map.
 *
 * @param <K> Class for the cache key elements
 * @param <V> Class for the cache value elements
 */
public class MapCacheImpl<K, V> extends AbstractMap<K, V> implements Serializable
{
	/** Serial version UID */
	private static final long serialVersionUID = -1284757327460146409L;

	/** The replacement cache or null */
	private final IMapCacheImpl<K, V> replacementCache;

	/** The map used without replacement cache */
	private final Map<K, V> map;

	/**
	 * Constructor.
	 *
	 * @param replacementCache the cache holding the entries, or null for an unbounded map
	 */
	public MapCacheImpl(IMapCacheImpl<K, V> replacementCache)
	{
		this.replacementCache = replacementCache;
		// Exactly one of map and replacementCache is non-null.
		this.map = replacementCache == null ? new ConcurrentHashMap<K, V>() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public V get(Object key)
	{
		// The cast is unchecked, so a key of another type reaches the cache as it is.
		return replacementCache == null ? map.get(key) : replacementCache.get((K) key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public V put(K key, V value)
	{
		return replacementCache == null ? map.put(key, value) : replacementCache.put(key, value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public V remove(Object key)
	{
		return replacementCache == null ? map.remove(key) : replacementCache.remove((K) key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean containsKey(Object key)
	{
		return replacementCache == null ? map.containsKey(key) : replacementCache.containsKey((K) key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear()
	{
		if (replacementCache == null)
		{
			map.clear();
		}
		else
		{
			replacementCache.clear();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int size()
	{
		return replacementCache == null ? map.size() : replacementCache.size();
	}

	/**
	 * {@inheritDoc}
	 * With a replacement cache this is a copy of its keys.
	 */
	@Override
	public Set<K> keySet()
	{
		// Without a replacement cache this is a live view of the concurrent map; with one,
		// removing from the returned set does not change the cache.
		return replacementCache == null ? map.keySet() : replacementCache.keySet();
	}

	/**
	 * {@inheritDoc}
	 * This is a copy of the entries.
	 */
	@Override
	public Set<Map.Entry<K, V>> entrySet()
	{
		// values(), equals() and the other AbstractMap methods go through this copy.
		Set<Map.Entry<K, V>> result = new LinkedHashSet<Map.Entry<K, V>>();
		for (K key : keySet())
		{
			V value = get(key);
			// A null value means the key was removed after the keys were copied, so the entry is
			// skipped.
			if (value != null)
			{
				result.add(new AbstractMap.SimpleEntry<K, V>(key, value));
			}
		}
		return result;
	}
}
