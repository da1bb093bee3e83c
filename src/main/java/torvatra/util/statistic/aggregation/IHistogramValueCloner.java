package torvatra.util.statistic.aggregation;

import java.io.Serializable;

/**
 * Copies a histogram value, so a cloned histogram shares no mutable value with the original.
 *
 * @param <V> the value type
 */
public interface IHistogramValueCloner<V> extends Serializable
{
  /**
   * Copies a value.
   *
   * @param value the value
   * @return the copy
   */
  V cloneValue(V value);
}
