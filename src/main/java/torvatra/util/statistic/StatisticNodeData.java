package torvatra.util.statistic;

import java.io.Serializable;

/**
 * One entry of a {@link StatisticData}: a key, how often it was counted, and an optional data
 * object. Entries are equal when their keys are equal.
 *
 * @param <K> the key type
 * @param <D> the data type
 */
public class StatisticNodeData<K, D> implements Serializable
{
  /** Serial id. */
  private static final long serialVersionUID = -6721504237468702139L;

  /** The key. */
  private K key;

  /** The data. */
  private D data;

  /** How often the key was counted. */
  private long counter;

  /**
   * Creates an entry.
   *
   * @param key the key
   * @param data the data, may be <code>null</code>
   */
  public StatisticNodeData(K key, D data)
  {
    this.key = key;
    this.data = data;
    // Starts uncounted; StatisticData increments right after creating an entry in add.
    this.counter = 0;
  }

  /**
   * Returns the key.
   *
   * @return the key
   */
  public K getKey()
  {
    return key;
  }

  /**
   * Returns the data.
   *
   * @return the data, may be <code>null</code>
   */
  public D getData()
  {
    return data;
  }

  /**
   * Sets the data.
   *
   * @param data the data
   */
  public void setData(D data)
  {
    this.data = data;
  }

  /**
   * Returns how often the key was counted.
   *
   * @return the count
   */
  public long getCounter()
  {
    return counter;
  }

  /**
   * Counts the key once more.
   */
  void increment()
  {
    // Not synchronized itself; StatisticData calls it while holding its own lock.
    counter++;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // Only the key counts for hashing and equality, so entries with other counters or data are
    // still equal.
    return (key == null) ? 0 : key.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj)
  {
    if (this == obj)
    {
      return true;
    }
    if ((obj == null) || (getClass() != obj.getClass()))
    {
      return false;
    }
    Object otherKey = ((StatisticNodeData<?, ?>) obj).key;
    return (key == null) ? (otherKey == null) : key.equals(otherKey);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // Key "a" counted 3 times with data x prints as "a=3 (x)"; the bracket part is left out
    // without data.
    return key + "=" + counter + ((data != null) ? " (" + data + ")" : "");
  }
}
