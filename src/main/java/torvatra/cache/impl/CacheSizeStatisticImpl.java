package torvatra.cache.impl;

import java.io.Serializable;
import java.text.DecimalFormat;

import torvatra.cache.ICacheSizeStatistic;

/**
 * Implementation of {@link ICacheSizeStatistic}: keeps the current, lowest, highest and average
 * size of all updates since creation or the last clear.
 */
public class CacheSizeStatisticImpl implements ICacheSizeStatistic, Serializable, Cloneable
{
  /** The serial version UID. */
  private static final long serialVersionUID = 4460529313562373245L;

  /** The current size. */
  private long currentSize;

  /** The lowest size. */
  private long minSize;

  /** The highest size. */
  private long maxSize;

  /** The sum of all sizes, for the average. */
  private double sumSize;

  /** The number of updates. */
  private long updates;

  /**
   * Constructor.
   */
  public CacheSizeStatisticImpl()
  {
    clear();
  }

  /**
   * Sets the current size.
   * 
   * @param size the new size
   */
  public synchronized void updateCacheSize(long size)
  {
    currentSize = size;
    // The first update sets both bounds even if the size is not 0. A first size of 50 gives min
    // 50, not the 0 left by clear.
    if (updates == 0 || size < minSize)
    {
      minSize = size;
    }
    if (updates == 0 || size > maxSize)
    {
      maxSize = size;
    }
    // Sizes 10, 20 and 60 give sumSize 90 over 3 updates, so an average of 30.0.
    sumSize += size;
    updates++;
  }

  /**
   * @see torvatra.cache.ICacheSizeStatistic#getCurrentSize()
   */
  public synchronized long getCurrentSize()
  {
    return currentSize;
  }

  /**
   * @see torvatra.cache.ICacheSizeStatistic#getMaxSize()
   */
  public synchronized long getMaxSize()
  {
    return maxSize;
  }

  /**
   * @see torvatra.cache.ICacheSizeStatistic#getAverageSize()
   */
  public synchronized double getAverageSize()
  {
    // With no updates the average is 0 rather than 0 divided by 0, which would be NaN.
    if (updates == 0)
    {
      return 0.0d;
    }
    return sumSize / updates;
  }

  /**
   * Sets all values to 0.
   */
  public synchronized void clear()
  {
    currentSize = 0;
    minSize = 0;
    maxSize = 0;
    sumSize = 0.0d;
    updates = 0;
  }

  /**
   * @see java.lang.Object#clone()
   */
  @Override
  public synchronized CacheSizeStatisticImpl clone()
  {
    try
    {
      // All fields are primitives, so the shallow copy is complete. The exception cannot occur
      // because the class is Cloneable.
      return (CacheSizeStatisticImpl) super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Converts a value to text.
   * 
   * @param value the value
   * @return the text
   */
  protected String convertValue(double value)
  {
    // Two decimals, for example 2.5 becomes 2.50, with the decimal separator of the default
    // locale.
    return new DecimalFormat("##0.00").format(value);
  }

  /**
   * Converts a value to text.
   * 
   * @param value the value
   * @return the text
   */
  protected String convertValue(long value)
  {
    if (Long.MAX_VALUE == value)
    {
      return "" + value + " (max!)";
    }
    return "" + value;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  @Override
  public synchronized int hashCode()
  {
    final int prime = 31;
    int result = 1;
    result = prime * result + (int) (currentSize ^ (currentSize >>> 32));
    result = prime * result + (int) (minSize ^ (minSize >>> 32));
    result = prime * result + (int) (maxSize ^ (maxSize >>> 32));
    result = prime * result + (int) (updates ^ (updates >>> 32));
    long bits = Double.doubleToLongBits(sumSize);
    result = prime * result + (int) (bits ^ (bits >>> 32));
    return result;
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if (obj == null || getClass() != obj.getClass())
    {
      return false;
    }
    // The other object is copied under its own lock first. This method therefore never holds both
    // locks at once, and two opposite equals calls cannot deadlock.
    CacheSizeStatisticImpl other = ((CacheSizeStatisticImpl) obj).clone();
    synchronized (this)
    {
      return currentSize == other.currentSize && minSize == other.minSize && maxSize == other.maxSize && updates == other.updates
          && Double.compare(sumSize, other.sumSize) == 0;
    }
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public synchronized String toString()
  {
    return convertValue(currentSize) + " (min: " + convertValue(minSize) + ", max: " + convertValue(maxSize) + ", average: "
        + convertValue(getAverageSize()) + ")";
  }
}
