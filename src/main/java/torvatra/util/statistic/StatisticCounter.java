package torvatra.util.statistic;

import java.io.Serializable;

/**
 * Counts values and keeps their minimum, maximum, sum and sum of squares, from which it gives the
 * average and the standard deviation.
 */
public class StatisticCounter implements Serializable
{
  /** Serial id. */
  private static final long serialVersionUID = 4283456126935729831L;

  /** The number of values. */
  private long counter;

  /** The smallest value. */
  private long minValue;

  /** The largest value. */
  private long maxValue;

  /** The sum of the values. */
  private long sum;

  /** The sum of the squared values. */
  private double squareSum;

  /**
   * Creates an empty counter.
   */
  public StatisticCounter()
  {
    this(0, 0, 0, 0, 0D);
  }

  /**
   * Creates a counter with the given state.
   *
   * @param counter the number of values
   * @param minValue the smallest value
   * @param maxValue the largest value
   * @param sum the sum of the values
   * @param squareSum the sum of the squared values
   */
  public StatisticCounter(long counter, long minValue, long maxValue, long sum, double squareSum)
  {
    // The state is taken without checks. With counter 0, the first add overwrites min and max
    // anyway.
    this.counter = counter;
    this.minValue = minValue;
    this.maxValue = maxValue;
    this.sum = sum;
    this.squareSum = squareSum;
  }

  /**
   * Adds a value.
   *
   * @param value the value
   */
  public synchronized void add(long value)
  {
    // The first value sets both bounds, so the initial 0 never counts. Adding 5 and then 7 gives
    // min 5, not 0.
    if (counter == 0)
    {
      minValue = value;
      maxValue = value;
    }
    else
    {
      minValue = Math.min(minValue, value);
      maxValue = Math.max(maxValue, value);
    }
    counter++;
    sum += value;
    // Both factors are cast to double before multiplying, so the square of a large value cannot
    // overflow a long.
    squareSum += (double) value * (double) value;
  }

  /**
   * Returns the number of values.
   *
   * @return the number of values
   */
  public long getCounter()
  {
    return counter;
  }

  /**
   * Returns the smallest value.
   *
   * @return the smallest value, 0 without values
   */
  public long getMinValue()
  {
    return minValue;
  }

  /**
   * Returns the largest value.
   *
   * @return the largest value, 0 without values
   */
  public long getMaxValue()
  {
    return maxValue;
  }

  /**
   * Returns the sum of the values.
   *
   * @return the sum
   */
  public long getSum()
  {
    return sum;
  }

  /**
   * Returns the sum of the squared values.
   *
   * @return the sum of squares
   */
  public double getSquareSum()
  {
    return squareSum;
  }

  /**
   * Returns the average.
   *
   * @return the average, 0 without values
   */
  public synchronized double getAverage()
  {
    if (counter == 0)
    {
      return 0D;
    }
    return (double) sum / (double) counter;
  }

  /**
   * Returns the (population) standard deviation.
   *
   * @return the standard deviation, 0 without values
   */
  public synchronized double getStandardDeviation()
  {
    if (counter == 0)
    {
      return 0D;
    }
    double average = (double) sum / (double) counter;
    // Variance is the mean of the squares minus the squared mean. For the values 2 and 4 this is
    // 20 / 2 − 3 * 3 = 1, giving a standard deviation of 1.
    double variance = (squareSum / counter) - (average * average);
    // rounding can make the variance of equal values slightly negative
    return (variance <= 0D) ? 0D : Math.sqrt(variance);
  }

  /**
   * Returns the counter as text.
   *
   * @return the text
   */
  @Override
  public String toString()
  {
    return "cnt: " + counter + ", min: " + minValue + ", max: " + maxValue + ", avg: " + getAverage() + ", std dev: "
      + getStandardDeviation();
  }
}
