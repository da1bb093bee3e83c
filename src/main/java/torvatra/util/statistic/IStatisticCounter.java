package torvatra.util.statistic;

/**
 * A statistic that can take in other statistics of its kind and be reset.
 *
 * @param <T> the type of the statistic that is added
 */
public interface IStatisticCounter<T>
{
  /**
   * Adds the data of another statistic to this one.
   *
   * @param data the statistic to add
   */
  void add(T data);

  /**
   * Resets this statistic.
   */
  void clear();
}
