package torvatra.cache.strategy.impl.map;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.LogInformation;

/**
 * Base class of the map caches: the entries are held in the map created by {@link #init()}.
 *
 * @param <K> Class for the cache key elements
 * @param <V> Class for the cache value elements
 */
public abstract class AbstractMapCacheImpl<K, V> implements IMapCacheImpl<K, V>, Cloneable
{
	/** Serial version UID */
	private static final long serialVersionUID = -2467215802933318544L;

	/** The map holding the entries */
	protected Map<K, V> cache;

	/** The log information */
	private LogInformation logInformation;

	/**
	 * Constructor, the map is created by {@link #init()}.
	 */
	protected AbstractMapCacheImpl()
	{
		// init() runs before the subclass fields are assigned, so an override must not read them.
		// This is why LRUCacheImpl wraps the map only after super() returns.
		cache = init();
	}

	/**
	 * Creates the map which holds the entries.
	 *
	 * @return the map
	 */
	protected abstract Map<K, V> init();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public V get(final K key)
	{
		return cache.get(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public V put(K key, V value)
	{
		return cache.put(key, value);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public V remove(K key)
	{
		return cache.remove(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean containsKey(final K key)
	{
		return cache.containsKey(key);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void clear()
	{
		cache.clear();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int size()
	{
		return cache.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Set<K> keySet()
	{
		// The copy is taken under the map's lock, which is the lock Collections.synchronizedMap
		// uses, so concurrent puts cannot break the iteration.
		synchronized (cache)
		{
			return new LinkedHashSet<K>(cache.keySet());
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void destroyCache()
	{
		cache.clear();
	}

	/**
	 * Gets the log information.
	 *
	 * @return the log information or null
	 */
	public LogInformation getLogInformation()
	{
		return logInformation;
	}

	/**
	 * Sets the log information.
	 *
	 * @param logInformation the log information
	 */
	public void setLogInformation(LogInformation logInformation)
	{
		this.logInformation = logInformation;
	}

	/**
	 * Clones the cache: the copy gets its own map from {@link #init()}, and the entries are put
	 * into it through {@link #put(Object, Object)} in the order of the map (for access ordered maps
	 * from least to most recently used). So the copy and the original share no entries; a timeout
	 * cache gives the copied entries its default timeout.
	 *
	 * @return the copy
	 */
	@Override
	@SuppressWarnings("unchecked")
	public AbstractMapCacheImpl<K, V> clone()
	{
		AbstractMapCacheImpl<K, V> copy;
		try
		{
			// super.clone() is shallow, so the copy would share this map until it is replaced
			// below.
			copy = (AbstractMapCacheImpl<K, V>) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
			throw new IllegalStateException(e);
		}
		List<Map.Entry<K, V>> entries;
		synchronized (cache)
		{
			// Entries are copied under the lock first, so the copy's puts never iterate the live
			// map.
			entries = new ArrayList<Map.Entry<K, V>>(cache.entrySet());
		}
		copy.cache = copy.init();
		for (Map.Entry<K, V> e : entries)
		{
			// Going through put() lets the subclass rules apply, such as the size limit of an LRU
			// cache.
			copy.put(e.getKey(), e.getValue());
		}
		return copy;
	}
}
