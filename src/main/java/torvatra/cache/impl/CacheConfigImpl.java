/*
 * Holds a cache configuration as a map from entry name to entry, plus a remote-accessible flag.
 * Both addCache overloads key entries by getName, so adding an entry with an existing name
 * replaces the old one. setCacheConfigEntries rebuilds the map from a set, and the copy
 * constructor fills it that way. getCacheConfigEntries returns a new set built from the map's
 * values. equals and hashCode compare the map and the flag.
 */
package torvatra.cache.impl;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import torvatra.cache.CacheConfigEntry;
import torvatra.cache.ICacheConfig;
import torvatra.cache.ICacheConfigEntry;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;

/**
 * Configuration of the cache.
 */
public class CacheConfigImpl
    implements ICacheConfig, Serializable
{
    /** The Serial version UID */
    private static final long serialVersionUID = 6602482218371607944L;

    /** The cache entries */
    private Map<String, ICacheConfigEntry> cacheConfigEntryMap;

    /** The remote accessible flag */
    private boolean isRemoteAccessible;

    /**
     * Constructor
     */
    CacheConfigImpl()
    {
        // Starts empty, with the flag false.
        cacheConfigEntryMap = new NaturalOrderMap<String, ICacheConfigEntry>();
        isRemoteAccessible = false;
    }

    /**
     * Constructor
     * 
     * @param config the configuration
     */
    public CacheConfigImpl(
        ICacheConfig config)
    {
        // setCacheConfigEntries creates the map itself. A null config or a null entry set throws
        // NullPointerException.
        setCacheConfigEntries(config.getCacheConfigEntries());
    }

    /**
     * @see torvatra.cache.ICacheConfig#addCache(torvatra.cache.ICacheConfigEntry)
     */
    public ICacheConfigEntry addCache(
        ICacheConfigEntry entry)
    {
        if (entry == null)
        {
            return null;
        }
        // An entry with an existing name overwrites the previous one. The passed entry is
        // returned, and a null entry returns null with no change.
        cacheConfigEntryMap.put(entry.getName(), entry);
        return entry;
    }

    /**
     * @see torvatra.cache.ICacheConfig#addCache(torvatra.cache.CacheConfigEntry)
     */
    public ICacheConfigEntry addCache(
        CacheConfigEntry entry)
    {
        if (entry == null)
        {
            return null;
        }
        // Same keying and null handling as the interface overload.
        cacheConfigEntryMap.put(entry.getName(), entry);
        return entry;
    }

    /**
     * @see torvatra.cache.ICacheConfig#removeCache(java.lang.String)
     */
    public void removeCache(
        String name)
    {
        // Null, empty and blank names are ignored. Other names are not trimmed, so " a " removes
        // only a key that is literally " a ".
        if ((name == null) || (name.trim().length() == 0))
        {
            return;
        }
        if (cacheConfigEntryMap.containsKey(name))
        {
            cacheConfigEntryMap.remove(name);
        }
    }

    /**
     * @see torvatra.cache.ICacheConfig#getCacheConfigEntry(java.lang.String)
     */
    public ICacheConfigEntry getCacheConfigEntry(
        String name)
    {
        // Null when no entry has this name.
        return cacheConfigEntryMap.get(name);
    }

    /**
     * @see torvatra.cache.ICacheConfig#getCacheConfigEntries()
     */
    public Set<ICacheConfigEntry> getCacheConfigEntries()
    {
        // A new set built from the values, so changing it does not change this configuration.
        return new NaturalOrderSet<ICacheConfigEntry>(cacheConfigEntryMap.values());
    }

    /**
     * @see torvatra.cache.ICacheConfig#setCacheConfigEntries(java.util.Set)
     */
    public void setCacheConfigEntries(
        Set<ICacheConfigEntry> configSet)
    {
        // Replaces the whole map rather than merging. Among entries with the same name, the last
        // one iterated wins.
        this.cacheConfigEntryMap = new NaturalOrderMap<String, ICacheConfigEntry>();

        for (ICacheConfigEntry entry : configSet)
        {
            this.cacheConfigEntryMap.put(entry.getName(), entry);
        }
    }

    /**
     * @see torvatra.cache.ICacheConfig#getCacheObjects()
     */
    public Set<String> getCacheObjects()
    {
        // Returns the map's key set directly, unlike getCacheConfigEntries, which copies.
        return cacheConfigEntryMap.keySet();
    }

    /**
     * Method for setting the remote accessible flag.
     * 
     * @param isRemoteAccessible the remote accessible flag
     */
    public void setIsRemoteAccessible(
        boolean isRemoteAccessible)
    {
        this.isRemoteAccessible = isRemoteAccessible;
    }

    /**
     * The method for checking if the cache is accessible throw the cache manager interface.
     * 
     * @return the remote flag
     */
    public boolean isRemoteAccessible()
    {
        return isRemoteAccessible;
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((cacheConfigEntryMap == null) ? 0 : cacheConfigEntryMap.hashCode());
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (isRemoteAccessible ? 1231 : 1237);
        return result;
    }

    /**
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(
        Object obj)
    {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class match, so an instance of a subclass never equals a CacheConfigImpl.
        if (getClass() != obj.getClass())
            return false;
        CacheConfigImpl other = (CacheConfigImpl) obj;
        if (cacheConfigEntryMap == null)
        {
            if (other.cacheConfigEntryMap != null)
                return false;
        }
        else if (!cacheConfigEntryMap.equals(other.cacheConfigEntryMap))
            return false;
        // Equal maps are not enough; the remote flag must match too.
        if (isRemoteAccessible != other.isRemoteAccessible)
            return false;
        return true;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "CacheConfigImpl: cacheConfigEntryMap: " + cacheConfigEntryMap + ", isRemoteAccessible: "
            + isRemoteAccessible;
    }

}
