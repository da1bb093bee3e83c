/*
 * Tracks the cache manager's cleanup thread state and counters (active flag, interval, starts,
 * stops, runs, last cleanup time) plus two size statistics, and serves the same class as both the
 * live statistic and a frozen snapshot. Code elsewhere in the package feeds it through the
 * package-private add/update/set methods, while the public getters read the volatile fields.
 * reset() replaces both size statistics and zeroes every counter. createSnapshot() copies
 * everything into a new instance stamped with the current time. toString() renders either kind,
 * formatting dates with a per-instance SimpleDateFormat that is built on first use.
 */
package torvatra.cache.impl;

import java.text.SimpleDateFormat;
import java.util.Date;

import torvatra.cache.ICacheAdministrationStatistic;
import torvatra.cache.ICacheSizeStatistic;

/**
 * Implementation of the statistic interface for the complete cache.
 */
public class CacheAdministrationStatisticImpl
    implements ICacheAdministrationStatistic, ICacheAdministrationStatistic.ICacheAdministrationStatisticSnapshot
{

    /**
     * The default date time format
     */
    private static final String DEFAULT_TIMESTAMP_FORMAT =
        "yyyy.MM.dd-HH:mm:ss.SSS";

    /**
     * Size statistic fed through updateCacheManagerSize; reset swaps in a new instance, so a
     * reference obtained earlier from getCacheManagerCounter keeps the old values.
     */
    private CacheSizeStatisticImpl cacheManagerSize;

    /**
     * Counterpart of cacheManagerSize for the second argument of updateCacheManagerSize.
     */
    private CacheSizeStatisticImpl cacheManagerCachesSize;

    /**
     * Epoch millis of the last reset; since the constructor calls reset, getResetTimestamp never
     * returns null.
     */
    private volatile long resetTimestamp;

    /**
     * Positive only on instances made by createSnapshot; -1 on the live instance, so
     * getSnapshotTimestamp returns null and toString omits the snapshot suffix.
     */
    private volatile long snapshotTimestamp;

    /**
     * Shared by all toString calls on this instance and locked while formatting.
     */
    private SimpleDateFormat dateFormatter = null;

    private volatile boolean isActive;

    /**
     * Interval in milliseconds, as labelled by toString; reset sets it back to 0.
     */
    private volatile int cacheCleanupInterval;

    private volatile long cacheCleanupIntervalStarts;

    private volatile long cacheCleanupIntervalStops;

    private volatile long numberOfCleanupIntervalRuns;

    /**
     * Epoch millis of the latest addCleanupIntervalStarts call; 0 after reset, which
     * getLastCleanupTimestamp reports as null.
     */
    private volatile long lastCleanupTimestamp;

    /**
     * Constructor
     */
    CacheAdministrationStatisticImpl()
    {
        // -1 marks a live instance; createSnapshot overwrites it on the copy after construction.
        snapshotTimestamp = -1;
        // reset does not touch isActive, so it is initialised only here and survives later resets.
        isActive = false;
        // Creates both size statistics and sets the reset timestamp; without this the size getters
        // would return null.
        reset();
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic#isCacheCleanupThreadActive()
     */
    public boolean isCacheCleanupThreadActive()
    {
        return this.isActive;
    }

    public void setIsCacheCleanupThreadActive(boolean isActive)
    {
        this.isActive = isActive;
    }

    void setCacheCleanupInterval(int cacheCleanupInterval)
    {
        this.cacheCleanupInterval = cacheCleanupInterval;
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic#getCacheCleanupInterval()
     */
    public int getCacheCleanupInterval()
    {
        return this.cacheCleanupInterval;
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic#getNumberOfCleanupIntervalStarts()
     */
    public long getNumberOfCleanupIntervalStarts()
    {
        return this.cacheCleanupIntervalStarts;
    }

    void addCleanupIntervalStarts()
    {
        this.cacheCleanupIntervalStarts++;
        // The timestamp marks the start of the most recent cleanup interval, not the end of a run.
        this.lastCleanupTimestamp = System.currentTimeMillis();
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic#getNumberOfCleanupIntervalStops()
     */
    public long getNumberOfCleanupIntervalStops()
    {
        return this.cacheCleanupIntervalStops;
    }

    void addCleanupIntervalStops()
    {
        this.cacheCleanupIntervalStops++;
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic#getNumberOfCleanupIntervalRuns()
     */
    public long getNumberOfCleanupIntervalRuns()
    {
        return this.numberOfCleanupIntervalRuns;
    }

    void addCleanupIntervalRun()
    {
        this.numberOfCleanupIntervalRuns++;
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic#getCacheManagerCounter()
     */
    public ICacheSizeStatistic getCacheManagerCounter()
    {
        return cacheManagerSize;
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic#getCacheManagerCacheCounter()
     */
    public ICacheSizeStatistic getCacheManagerCacheCounter()
    {
        return cacheManagerCachesSize;
    }

    void updateCacheManagerSize(long size, long caches)
    {
        // The first argument goes to the manager size statistic, the second to the caches
        // statistic.
        this.cacheManagerSize.updateCacheSize(size);
        this.cacheManagerCachesSize.updateCacheSize(caches);
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic#getLastCleanupTimestamp()
     */
    public Date getLastCleanupTimestamp()
    {
        // Zero or negative means no cleanup has started since the last reset.
        if (lastCleanupTimestamp <= 0)
        {
            return null;
        }
        return new Date(this.lastCleanupTimestamp);
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic#reset()
     */
    public synchronized void reset()
    {
        // New objects instead of clearing in place, so snapshots and references handed out earlier
        // keep their values.
        this.cacheManagerSize = new CacheSizeStatisticImpl();
        this.cacheManagerCachesSize = new CacheSizeStatisticImpl();
        this.resetTimestamp = System.currentTimeMillis();
        // After a reset the interval reads 0 until setCacheCleanupInterval is called again.
        this.cacheCleanupInterval = 0;
        this.cacheCleanupIntervalStarts = 0;
        this.cacheCleanupIntervalStops = 0;
        this.numberOfCleanupIntervalRuns = 0;
        this.lastCleanupTimestamp = 0;
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic.ICacheAdministrationStatisticSnapshot#getResetTimestamp()
     */
    public Date getResetTimestamp()
    {
        return new Date(this.resetTimestamp);
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic.ICacheAdministrationStatisticSnapshot#getSnapshotTimestamp()
     */
    public Date getSnapshotTimestamp()
    {
        if (snapshotTimestamp <= 0)
        {
            return null;
        }
        return new Date(this.snapshotTimestamp);
    }

    /**
     * @see torvatra.cache.ICacheAdministrationStatistic.ICacheAdministrationStatisticSnapshot#createSnapshot()
     */
    public synchronized ICacheAdministrationStatisticSnapshot createSnapshot()
    {
        // Its constructor runs reset, and every value is then overwritten. The method holds the
        // same lock as reset, so a reset cannot run partway through the copy.
        CacheAdministrationStatisticImpl result =
            new CacheAdministrationStatisticImpl();
        // Cloned so that later size updates on the live object don't show up in the snapshot.
        result.cacheManagerSize = this.cacheManagerSize.clone();
        result.cacheManagerCachesSize = this.cacheManagerCachesSize.clone();
        result.resetTimestamp = this.resetTimestamp;
        // The only place snapshotTimestamp becomes positive.
        result.snapshotTimestamp = System.currentTimeMillis();
        result.isActive = this.isActive;
        result.cacheCleanupInterval = this.cacheCleanupInterval;
        result.cacheCleanupIntervalStarts = this.cacheCleanupIntervalStarts;
        result.cacheCleanupIntervalStops = this.cacheCleanupIntervalStops;
        result.numberOfCleanupIntervalRuns = this.numberOfCleanupIntervalRuns;
        result.lastCleanupTimestamp = this.lastCleanupTimestamp;
        return result;
    }

    /**
     * String representation
     */
    @Override
    public synchronized String toString()
    {
        // Null on the live instance, so the heading gets " (timestamp)" only for snapshots.
        Date snapshotDate = this.getSnapshotTimestamp();
        String snapShot = "";
        if (snapshotDate != null)
        {
            snapShot = " (" + convertValue(snapshotDate) + ")";
        }
        return "Cache administration statistic"
            + snapShot
            + ":\n"
            + "    statistic reset timestamp: "
            + convertValue(getResetTimestamp())
            + "\n"
            + "    cleanup thread active    : "
            + isActive
            + "\n"
            + "    cleanup interval         : "
            + convertValue(cacheCleanupInterval)
            + " ms\n"
            + "    cleanup interval starts  : "
            + convertValue(cacheCleanupIntervalStarts)
            + "\n"
            + "    cleanup interval stops   : "
            + convertValue(cacheCleanupIntervalStops)
            + "\n"
            + "    cleanup interval runs    : "
            + convertValue(numberOfCleanupIntervalRuns)
            + "\n"
            + "    last cleanup run         : "
            + convertValue(getLastCleanupTimestamp())
            + "\n"
            + "\n"
            + "    cache manager's          : "
            + cacheManagerSize
            + "\n"
            + "    cache manager cache's    : "
            + cacheManagerCachesSize
            + "\n";
    }

    /**
     * Method for converting and formating the value.
     * 
     * @param value the value to convert
     * @return the converted value
     */
    private String convertValue(long value)
    {
        // Long.MAX_VALUE prints as "9223372036854775807 (max!)", and any other value prints
        // plainly.
        if (Long.MAX_VALUE == value)
        {
            return "" + value + " (max!)";
        }
        return "" + value;
    }

    /**
     * Method for converting and formating the value.
     * 
     * @param value the value to convert
     * @return the converted value
     */
    private String convertValue(Date value)
    {
        if (this.dateFormatter == null)
        {
            // Pattern yyyy.MM.dd-HH:mm:ss.SSS, i.e. millisecond precision.
            dateFormatter = new SimpleDateFormat(DEFAULT_TIMESTAMP_FORMAT);
        }

        if (value == null)
        {
            // For example, getLastCleanupTimestamp is null before any cleanup start, so it prints
            // "n/a".
            return "n/a";
        }

        // Method and therefore SimpleDateFormat must be synchronized!
        synchronized (dateFormatter)
        {
            return dateFormatter.format(value);
        }
    }
}
