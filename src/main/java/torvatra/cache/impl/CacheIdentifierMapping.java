package torvatra.cache.impl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.logger.Logger;
import torvatra.util.KeyValueHolder;

/**
 * Cache identifier mapping.
 */
public class CacheIdentifierMapping<K>
{
    /** The logger */
    private static final Logger log = Logger.getLogger(CacheIdentifierMapping.class);

    /** The statistic */
    private CacheStatisticImpl statistic;

    /** The mapping list */
    private Map<K, Long> idMapping;

    /** Verbose flag */
    private boolean verbose;

    /**
     * Constructor
     * 
     * @param statistic the statistic
     */
    CacheIdentifierMapping(
        CacheStatisticImpl statistic)
    {
        // The statistic is shared: lookups, counted removals, hits and clear all update it.
        this.statistic = statistic;
        this.verbose = false;
        // ConcurrentHashMap rejects null keys, so getIdentifier and remove throw for a null key.
        this.idMapping = new ConcurrentHashMap<K, Long>();
    }

    /**
     * Method for setting the verbose flag.
     * 
     * @param verbose the verbose flag
     */
    void setVerbose(
        boolean verbose)
    {
        this.verbose = verbose;
    }

    /**
     * Method which returns the statistics.
     * 
     * @return the statistics
     */
    CacheStatisticImpl getCacheStatistic()
    {
        return statistic;
    }

    /**
     * Method which returns the mapped identifier.
     * 
     * @param cacheName the cache name
     * @param key the cache key
     * @return the holder, where the key is the identifier and the value is the flag which indicates if it is a new
     *         entry (false = not changed, true = new entered)
     */
    KeyValueHolder<Long, Boolean> getIdentifier(
        String cacheName,
        K key)
    {
        Boolean newValue = Boolean.FALSE;
        Long id = this.idMapping.get(key);
        if (id == null)
        {
            // The id depends on both the cache name and the key text, so the same key yields
            // different ids in different caches.
            String uniqueCacheIdName = cacheName + "-" + key;
            // add the new generated hash code
            long positiveHashValue = uniqueCacheIdName.hashCode() & 0x7FFFFFFF;
            id = positiveHashValue;

            newValue = Boolean.TRUE;
            this.idMapping.put(key, id);

            statistic.addNewElement();
        }
        else
        {
            // A known key counts as an update and keeps the id first assigned, or the one set by
            // addMapping.
            statistic.addUpdateElement();
        }

        return new KeyValueHolder<Long, Boolean>(id, newValue);
    }

    /**
     * Removes the id from the mapping and return the removed id.
     * 
     * @param key the key
     * @param updateStatistic flag for updating the statistic of the cache
     * @return the mapped id
     */
    Long remove(
        K key,
        boolean updateStatistic)
    {
        // Removing an absent key returns null and leaves the statistic unchanged. Passing false
        // drops the mapping without counting a removal.
        Long result = this.idMapping.remove(key);
        if (result != null)
        {
            if (updateStatistic)
            {
                this.statistic.addRemoveElement();
            }
        }
        return result;
    }

    /**
     * Initializes the id mapping.
     * 
     * @param mapping the id mapping where the key is the cache key and the value is the cache identifier
     */
    void initMapping(
        Map<K, Long> mapping)
    {
        // Existing mappings are kept and matching keys are overwritten. Pairs with a null key or
        // id are skipped.
        for (Map.Entry<K, Long> e : mapping.entrySet())
        {
            this.addMapping(e.getKey(), e.getValue());
        }
    }

    /**
     * Adds the cache id mapping.
     * 
     * @param key the key
     * @param id the mapped id
     */
    void addMapping(
        K key,
        Long id)
    {
        if ((key != null) && (id != null))
        {
            // Unlike getIdentifier, this does not count a new element in the statistic.
            Long oldValue = this.idMapping.put(key, id);

            if (verbose)
            {
                if (oldValue == null)
                {
                    log.debug("Added new cache mapping " + id + " for key: " + key);
                }
                else
                {
                    // entry already exists
                    if (oldValue.equals(id) == false)
                    {
                        log.debug("Replaced cache mapping from " + oldValue + " -> to " + id + " for key: " + key);
                    }
                }
            }
        }
    }

    /**
     * Adds a cache hit to the statistic
     */
    void addHit()
    {
        statistic.addHit();
    }

    /**
     * Adds a cache no hit to the statistic
     */
    void addNoHit()
    {
        statistic.addNoHit();
    }

    /**
     * Adds a timeout element
     */
    void addTimeoutedElement()
    {
        statistic.addTimeoutedElement();
    }

    /**
     * Adds a distribution cache event
     */
    void addDistributedElement()
    {
        statistic.addDistributedElement();
    }

    /**
     * Clear the cache
     */
    void clear()
    {
        log.debug("Clear cache identifier mapping...");
        this.idMapping.clear();
        // Clearing resets the statistic together with the mapping, so counters start over.
        statistic.clear();
    }

    /**
     * Updates the cache size.
     */
    public void updateSize()
    {
        // The size is the number of mapped keys and is refreshed only when this method is called.
        statistic.updateCacheSize(idMapping.size());
    }

    /**
     * Add the byte size of the cache entry
     * 
     * @param keyByteSize the key byte size
     * @param valueByteSize the value byte size
     */
    public void addCacheByteSize(
        long keyByteSize,
        long valueByteSize)
    {
        statistic.updateCacheByteSize(keyByteSize, valueByteSize);
    }

}
