package torvatra.util;

import java.sql.Timestamp;
import java.util.Date;

import torvatra.cache.strategy.CacheStrategyFactory;
import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.database.ResultSetUtil;
import torvatra.logger.Logger;

/**
 * This class converts a Timestamp into a Date object.
 * <p>
 * Implementation : The data will not created new in the heap. Only in case the converted date does not exist in the
 * heap.
 */
public class TimestampConverter
{
  /** The logger. */
  private final static Logger log = Logger.getLogger(TimestampConverter.class);

  /** The instance. */
  private static TimestampConverter instance = new TimestampConverter();

  /** The cache. */
  private IMapCacheImpl<Timestamp, Date> timestampToDateCache;

  /** The cache. */
  private IMapCacheImpl<Date, Timestamp> dateToDateCache;

  /** The cache. */
  private IMapCacheImpl<Date, Timestamp> dateWithoutMilisecondCache;

  /** Verbose mode. */
  private boolean verbose;

  // no instances
  private TimestampConverter()
  {
    // Each cache holds 40 entries by default.
    setCacheSize(40);
  }

  /**
   * Return the instance. Please use this static method !
   * 
   * @return Returns the instance.
   */
  public static TimestampConverter getInstance()
  {
    // The instance is created eagerly at class load. The constructor is private, so this is the
    // only instance.
    return instance;
  }

  /**
   * Sets the max cache size for the internal cache.
   * 
   * @param maxSize The max cache size.
   */
  public void setCacheSize(int maxSize)
  {
    // All three caches are replaced with new LRU caches of maxSize, so every earlier conversion is
    // dropped.
    timestampToDateCache = CacheStrategyFactory.getInstance().createNewMapCache(CacheStrategyFactory.MapCacheType.LRU, maxSize, true);
    dateToDateCache = CacheStrategyFactory.getInstance().createNewMapCache(CacheStrategyFactory.MapCacheType.LRU, maxSize, true);
    dateWithoutMilisecondCache = CacheStrategyFactory.getInstance().createNewMapCache(CacheStrategyFactory.MapCacheType.LRU, maxSize, true);
  }

  /**
   * Sets the verbose mode.
   * 
   * @param verbose Set to true to activate the verbose mode.
   */
  public void setVerboseMode(boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * Converts the given timestamp into a date object.
   * 
   * @param timestamp The timestamp to convert.
   * @return Returns the converted timestamp or null in case of error.
   */
  public Date convert(Timestamp timestamp)
  {
    if (timestamp == null)
    {
      return null;
    }

    Date date = null;
    // Each cache is locked only around a single get or put, so two threads can both miss and
    // convert the same value. The later put replaces the earlier one.
    synchronized(timestampToDateCache)
    {
      date = timestampToDateCache.get(timestamp);
    }
    if (date == null)
    {
      // A null result is returned without being cached.
      date = ResultSetUtil.getDate(timestamp);
      if (date != null)
      {
        synchronized(timestampToDateCache)
        {
          timestampToDateCache.put(timestamp, date);
        }
        synchronized(dateToDateCache)
        {
          // The reverse entry lets convertFullTime hand back the same Timestamp for this date. The
          // date returned is the cached instance itself, so equal timestamps yield the same Date
          // object while it stays cached.
          dateToDateCache.put(date, timestamp);
        }
        if ((verbose) && (log.isDebugEnabled()))
        {
          log.debug("Converted date: [" + date.getTime() + "] / [" + date + "].");
        }
      }
    }
    return date;
  }

  /**
   * Converts the given timestamp into a date object.
   * 
   * @param timestamp The timestamp to convert.
   * @return Returns the converted timestamp or null in case of error.
   */
  public Date convert(java.sql.Date timestamp)
  {
    if (timestamp == null)
    {
      return null;
    }

    // Note: always create a new date
    return new Date(timestamp.getTime());
  }

  /**
   * Converts the given date in a Timestamp object.
   * 
   * @param date The date to convert.
   * @param keepMiliseconds Set to true, to keep (or to remove as much as possible) the milliseconds.
   * @return Returns the timestamp.
   */
  public Timestamp convert(Date date, boolean keepMiliseconds)
  {
    if (date == null)
    {
      return null;
    }

    if (keepMiliseconds)
    {
      return convertFullTime(date);
    }
    else
    {
      return convertWithoutMiliseconds(date);
    }
  }

  /**
   * Converts the given date in a Timestamp object.
   * <p>
   * Note: The milliseconds will be keep, if provided.
   * 
   * @param date The date to convert.
   * @return Returns the timestamp.
   */
  private Timestamp convertFullTime(Date date)
  {
    if (date == null)
    {
      return null;
    }

    Timestamp timestamp = null;
    synchronized(dateToDateCache)
    {
      // Date keys match by millisecond value, so any Date with the same getTime() hits this entry.
      timestamp = dateToDateCache.get(date);
    }
    if (timestamp == null)
    {
      timestamp = new Timestamp(date.getTime());
      // Note: the cache key is a copy of the date
      synchronized(dateToDateCache)
      {
        // Date is mutable, so a key shared with the caller could later sit under a stale hash if
        // the caller changed it.
        dateToDateCache.put(new Date(date.getTime()), timestamp);
      }
      if ((verbose) && (log.isDebugEnabled()))
      {
        log.debug("Converted timestamp: [" + date.getTime() + "] / [" + timestamp + "].");
      }
    }
    return timestamp;
  }

  /**
   * Converts the given date in a Timestamp object.
   * <p>
   * Note: The milliseconds will be removed as much as possible.
   * 
   * @param date The date to convert.
   * @return Returns the timestamp.
   */
  private Timestamp convertWithoutMiliseconds(Date date)
  {
    if (date == null)
    {
      return null;
    }

    Timestamp timestamp = null;
    synchronized(dateWithoutMilisecondCache)
    {
      timestamp = dateWithoutMilisecondCache.get(date);
    }
    if (timestamp == null)
    {
      long t = date.getTime();
      Date withoutMiliseconds = new Date(t);
      // t holds the value from before this call so the debug message shows the incoming
      // milliseconds. The timestamp is built from a copy of date after the call.
      ResultSetUtil.setMilisecondsToZero(withoutMiliseconds, verbose);
      // Note: the cache key is a copy of the date.
      timestamp = new Timestamp(withoutMiliseconds.getTime());
      synchronized(dateWithoutMilisecondCache)
      {
        dateWithoutMilisecondCache.put(new Date(t), timestamp);
      }
      if ((verbose) && (log.isDebugEnabled()))
      {
        log.debug("Converted timestamp: [" + t + "] / [" + timestamp + "].");
      }
    }
    return timestamp;
  }

  /**
   * Converts the given String in a Timestamp object.
   * <p>
   * Note: The date format must be : 'yyyy-mm-dd hh:mm:ss[.f...]'.
   * 
   * @param datetime The date to convert.
   * @return Returns the timestamp.
   */
  public Timestamp convert(String datetime)
  {
    // Malformed input throws IllegalArgumentException. String conversions bypass the caches.
    Timestamp timestamp = Timestamp.valueOf(datetime);
    if ((timestamp != null) && (verbose) && (log.isDebugEnabled()))
    {
      log.debug("Converted timestamp: [" + datetime + "] / [" + timestamp + "].");
    }
    return timestamp;
  }

}
