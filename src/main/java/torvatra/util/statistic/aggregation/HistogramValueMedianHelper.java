package torvatra.util.statistic.aggregation;

import java.io.Serializable;

/**
 * Gives the median calculations of the common value types.
 */
public final class HistogramValueMedianHelper
{
  /** The instance. */
  private static final HistogramValueMedianHelper INSTANCE = new HistogramValueMedianHelper();

  /** The median of long values. */
  private static final IHistogramValueMedian<Long> LONG_VALUE_MEDIAN = new LongValueMedian();

  /**
   * Hidden constructor.
   */
  private HistogramValueMedianHelper()
  {
  }

  /**
   * Returns the instance.
   *
   * @return the instance
   */
  public static HistogramValueMedianHelper getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns the median calculation of long values.
   *
   * @return the median calculation
   */
  public IHistogramValueMedian<Long> getLongValueMedian()
  {
    // The same stateless instance is returned on every call.
    return LONG_VALUE_MEDIAN;
  }

  /**
   * Turns histogram values into a number: the middle of two neighbouring values, or a single value
   * when both are the same.
   *
   * @param <V> the value type
   */
  public interface IHistogramValueMedian<V> extends Serializable
  {
    /**
     * Returns the middle of two values.
     *
     * @param lower the lower value
     * @param upper the upper value
     * @return the middle, as a number
     */
    Number getMedian(V lower, V upper);
  }

  /**
   * The median of long values: a Long for equal values, otherwise a Double.
   */
  private static final class LongValueMedian implements IHistogramValueMedian<Long>
  {
    /** Serial id. */
    private static final long serialVersionUID = 1L;

    /**
     * {@inheritDoc}
     */
    public Number getMedian(Long lower, Long upper)
    {
      // Equal values keep their Long, so an odd count or a percentile gives an integral result. A
      // null lower value throws.
      if (lower.equals(upper))
      {
        return lower;
      }
      // Different values give a Double, e.g. 3 and 4 give 3.5, and 2 and 4 give 3.0. Above 2^53
      // the double loses precision.
      return Double.valueOf((lower.doubleValue() + upper.doubleValue()) / 2D);
    }
  }
}
