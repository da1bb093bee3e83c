package torvatra.util.statistic.aggregation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A histogram: it counts how often each value was added, keeps the values sorted and gives the
 * median and percentiles.
 *
 * @param <I> the identifier type
 * @param <V> the value type
 */
public class HistogramStatistic<I extends IHistogramStatisticIdentifier<?>, V extends Comparable<? super V>> implements Serializable
{
  /** Serial id. */
  private static final long serialVersionUID = -3409188255213946602L;

  /** The identifier. */
  private I identifier;

  /** The median calculation. */
  private HistogramValueMedianHelper.IHistogramValueMedian<V> median;

  /** The counted values, sorted. */
  private TreeMap<V, HistogramDataValue> values;

  /** The number of added values. */
  private long counter;

  /**
   * Creates an empty histogram.
   *
   * @param identifier the identifier
   * @param median the median calculation of the values
   */
  public HistogramStatistic(I identifier, HistogramValueMedianHelper.IHistogramValueMedian<V> median)
  {
    this.identifier = identifier;
    this.median = median;
    // Sorted by the natural order of V. Values that compare as equal share one entry, and the map
    // rejects null.
    this.values = new TreeMap<V, HistogramDataValue>();
    this.counter = 0;
  }

  /**
   * Returns the identifier.
   *
   * @return the identifier
   */
  public I getHistogramIdentifier()
  {
    return identifier;
  }

  /**
   * Adds a value.
   *
   * @param value the value
   */
  public synchronized void add(V value)
  {
    // The total must stay equal to the sum of the entry counters, since getValueAtRank walks them.
    values.computeIfAbsent(value, v -> new HistogramDataValue(v)).counter++;
    counter++;
  }

  /**
   * Returns the median: the middle value, or the middle of the two middle values for an even
   * number of values.
   *
   * @return the median, <code>null</code> without values
   */
  public synchronized Number getMedian()
  {
    if (counter == 0)
    {
      return null;
    }
    // Ranks are 1-based. For 4 values the ranks are 2 and 3; for 5 both are 3, giving the same
    // value twice.
    V lower = getValueAtRank((counter + 1) / 2);
    V upper = getValueAtRank(counter / 2 + 1);
    return median.getMedian(lower, upper);
  }

  /**
   * Returns a percentile by the nearest rank: the smallest value that at least the given percent of
   * all values are less than or equal to.
   *
   * @param percent the percent, 0 to 100
   * @return the percentile, <code>null</code> without values
   * @throws IllegalArgumentException if percent is outside of 0 to 100
   */
  public synchronized Number getPercentil(int percent)
  {
    if ((percent < 0) || (percent > 100))
    {
      throw new IllegalArgumentException("Invalid percentile: " + percent);
    }
    if (counter == 0)
    {
      return null;
    }
    // Nearest rank, e.g. 25 percent of 10 values gives ceil(2.5) = 3. 0 percent gives rank 0,
    // which is raised to 1, the smallest value.
    long rank = Math.max(1L, (long) Math.ceil(percent * counter / 100D));
    V value = getValueAtRank(rank);
    return median.getMedian(value, value);
  }

  /**
   * Returns the value at a rank of the sorted values.
   *
   * @param rank the rank, 1 to the number of values
   * @return the value
   */
  private V getValueAtRank(long rank)
  {
    // Cumulative walk: counts {1:2, 5:1, 9:3} with rank 3 reach 3 at value 5.
    long seen = 0;
    for (Map.Entry<V, HistogramDataValue> e : values.entrySet())
    {
      seen += e.getValue().counter;
      if (seen >= rank)
      {
        return e.getKey();
      }
    }
    // Reached only for a rank above the total. lastKey throws on an empty map, so callers check
    // for no values first.
    return values.lastKey();
  }

  /**
   * Returns the distinct values with their counters, in ascending order.
   *
   * @return the values
   */
  public synchronized List<HistogramDataValue> getHistogramDataValues()
  {
    return new ArrayList<HistogramDataValue>(values.values());
  }

  /**
   * Creates a copy of this histogram.
   *
   * @param cloner copies the values
   * @return the copy
   */
  public synchronized HistogramStatistic<I, V> clone(IHistogramValueCloner<V> cloner)
  {
    // The copy shares the identifier and the median calculation; only the values go through the
    // cloner.
    HistogramStatistic<I, V> result = new HistogramStatistic<I, V>(identifier, median);
    for (HistogramDataValue v : values.values())
    {
      V value = cloner.cloneValue(v.value);
      // Created through result so the entry belongs to the copy, with the counter kept as is.
      result.values.put(value, result.new HistogramDataValue(value, v.counter));
    }
    result.counter = counter;
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized String toString()
  {
    return identifier + ": " + values.values();
  }

  /**
   * A distinct value of the histogram and how often it was added.
   */
  public class HistogramDataValue implements Serializable
  {
    /** Serial id. */
    private static final long serialVersionUID = 1L;

    /** The value. */
    private V value;

    /** How often the value was added. */
    private long counter;

    /**
     * Creates an entry that was not counted yet.
     *
     * @param value the value
     */
    HistogramDataValue(V value)
    {
      this(value, 0);
    }

    /**
     * Creates an entry.
     *
     * @param value the value
     * @param counter how often the value was added
     */
    HistogramDataValue(V value, long counter)
    {
      this.value = value;
      this.counter = counter;
    }

    /**
     * Returns the value.
     *
     * @return the value
     */
    public V getDataValueIdentifier()
    {
      return value;
    }

    /**
     * Returns how often the value was added.
     *
     * @return the counter
     */
    public long getCounter()
    {
      return counter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
      return value + "x" + counter;
    }
  }
}
