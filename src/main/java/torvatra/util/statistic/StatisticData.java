package torvatra.util.statistic;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A keyed statistic: it counts how often each key was added and can hold a data object per key.
 * Entries keep the order in which their keys first appeared.
 *
 * @param <K> the key type
 * @param <D> the data type
 */
public class StatisticData<K, D> implements Serializable
{
  /** Serial id. */
  private static final long serialVersionUID = 2817745106624405317L;

  /** The entries by key. */
  private Map<K, StatisticNodeData<K, D>> entries;

  /**
   * Creates an empty statistic.
   */
  public StatisticData()
  {
    // Keys keep their insertion order, and that is the order getData and toString report. Adding a
    // key again does not move it.
    entries = new LinkedHashMap<K, StatisticNodeData<K, D>>();
  }

  /**
   * Counts a key once.
   *
   * @param key the key
   */
  public synchronized void add(K key)
  {
    // A new entry starts at 0 and is incremented at once, so the first add gives 1.
    entries.computeIfAbsent(key, k -> new StatisticNodeData<K, D>(k, null)).increment();
  }

  /**
   * Sets the data of a key without counting it.
   *
   * @param key the key
   * @param data the data
   * @return the previous data of the key, <code>null</code> if there was none
   */
  public synchronized D put(K key, D data)
  {
    // A new key gets an entry with counter 0, so it shows in size and getData without having been
    // counted.
    StatisticNodeData<K, D> node = entries.computeIfAbsent(key, k -> new StatisticNodeData<K, D>(k, null));
    D old = node.getData();
    node.setData(data);
    return old;
  }

  /**
   * Returns the data of a key.
   *
   * @param key the key
   * @return the data, <code>null</code> if the key is unknown or has none
   */
  public synchronized D get(K key)
  {
    StatisticNodeData<K, D> node = entries.get(key);
    return (node == null) ? null : node.getData();
  }

  /**
   * Returns how often a key was counted.
   *
   * @param key the key
   * @return the count, 0 for an unknown key
   */
  public synchronized long getCounter(K key)
  {
    StatisticNodeData<K, D> node = entries.get(key);
    return (node == null) ? 0 : node.getCounter();
  }

  /**
   * Returns the number of keys.
   *
   * @return the number of keys
   */
  public synchronized int size()
  {
    return entries.size();
  }

  /**
   * Returns the entries, as a copy in the order in which their keys first appeared.
   *
   * @return the entries
   */
  public synchronized Set<StatisticNodeData<K, D>> getData()
  {
    // The set is new, but the entries in it are the live nodes, and their counters keep changing
    // with later adds.
    return new LinkedHashSet<StatisticNodeData<K, D>>(entries.values());
  }

  /**
   * Removes all entries.
   */
  public synchronized void clear()
  {
    entries.clear();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public synchronized String toString()
  {
    return entries.values().toString();
  }
}
