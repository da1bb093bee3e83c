package torvatra.cache;

/**
 * Statistic of a size over time: the current value and the lowest, highest and average value
 * since the statistic was created or cleared.
 */
public interface ICacheSizeStatistic
{
  /**
   * Returns the current size.
   * 
   * @return the current size
   */
  long getCurrentSize();

  /**
   * Returns the highest size seen since the last clear.
   * 
   * @return the highest size
   */
  long getMaxSize();

  /**
   * Returns the average of all sizes seen since the last clear.
   * 
   * @return the average size
   */
  double getAverageSize();
}
