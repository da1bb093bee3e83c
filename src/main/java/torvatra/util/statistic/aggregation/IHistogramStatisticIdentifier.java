package torvatra.util.statistic.aggregation;

/**
 * Identifies a {@link HistogramStatistic}.
 *
 * @param <T> the type of the identified object
 */
public interface IHistogramStatisticIdentifier<T>
{
  /**
   * Returns the identified object.
   *
   * @return the identified object
   */
  T getType();

  /**
   * Compares this identifier with another one.
   *
   * @param identifier the other identifier
   * @return a negative number, zero or a positive number if this identifier is less than, equal to or greater than the other one
   */
  int compareTo(IHistogramStatisticIdentifier<T> identifier);
}
