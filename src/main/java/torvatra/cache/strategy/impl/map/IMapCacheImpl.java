package torvatra.cache.strategy.impl.map;

import java.io.Serializable;
import java.util.Set;

/**
 * Interface of the in-memory map caches: a key to value mapping with a replacement strategy
 * (e.g. least recently used).
 *
 * @param <K> Class for the cache key elements
 * @param <V> Class for the cache value elements
 */
public interface IMapCacheImpl<K, V> extends Serializable
{
	/**
	 * Gets the value of the key.
	 *
	 * @param key the key
	 * @return the value or null if the key is not in the cache
	 */
	V get(K key);

	/**
	 * Puts the value for the key into the cache.
	 *
	 * @param key the key
	 * @param value the value
	 * @return the previous value of the key or null
	 */
	V put(K key, V value);

	/**
	 * Removes the key from the cache.
	 *
	 * @param key the key
	 * @return the removed value or null
	 */
	V remove(K key);

	/**
	 * Checks if the key is in the cache.
	 *
	 * @param key the key
	 * @return true if the cache holds the key
	 */
	boolean containsKey(K key);

	/**
	 * Removes all entries.
	 */
	void clear();

	/**
	 * Gets the number of entries.
	 *
	 * @return the number of entries
	 */
	int size();

	/**
	 * Gets the keys of the cache.
	 *
	 * @return a copy of the keys
	 */
	Set<K> keySet();

	/**
	 * Gets the key which was replaced (removed) last.
	 *
	 * @return the last replaced key or null
	 */
	K getReplacedElement();

	/**
	 * Gets the key which will be replaced next.
	 *
	 * @return the next replaced key or null
	 */
	K getNextReplacement();

	/**
	 * Gets the newest (most recently used) key.
	 *
	 * @return the newest key or null
	 */
	K getNewest();

	/**
	 * Destroys the cache: all entries are removed and held resources are released.
	 */
	void destroyCache();
}
