package torvatra.model.database;

/**
 * A sequence of a database schema.
 */
public interface ISequence extends IBaseDBObject
{
  /**
   * The cache setting of a sequence.
   */
  enum CacheType
  {
    /** The sequence caches values. */
    CACHE,
    /** The sequence caches no values. */
    NOCACHE
  }

  /**
   * Returns the schema.
   * 
   * @return the schema or null
   */
  ISchema getSchema();

  /**
   * Returns the name with the schema name in front.
   * 
   * @return the schema dot name
   */
  String getSchemaDotName();

  /**
   * Returns the start value.
   * 
   * @return the seed or null
   */
  Long getSeed();

  /**
   * Sets the start value.
   * 
   * @param seed the seed
   */
  void setSeed(Long seed);

  /**
   * Returns the increment.
   * 
   * @return the increment or null
   */
  Long getIncrement();

  /**
   * Sets the increment.
   * 
   * @param increment the increment
   */
  void setIncrement(Long increment);

  /**
   * Returns the minimum value.
   * 
   * @return the minimum value or null
   */
  Long getMinValue();

  /**
   * Sets the minimum value.
   * 
   * @param minValue the minimum value
   */
  void setMinValue(Long minValue);

  /**
   * Returns the maximum value.
   * 
   * @return the maximum value or null
   */
  Long getMaxValue();

  /**
   * Sets the maximum value.
   * 
   * @param maxValue the maximum value
   */
  void setMaxValue(Long maxValue);

  /**
   * Returns the cache type.
   * 
   * @return the cache type or null
   */
  CacheType getCacheType();

  /**
   * Sets the cache type.
   * 
   * @param cacheType the cache type
   */
  void setCacheType(CacheType cacheType);

  /**
   * Returns the cache data, e.g. the cache size.
   * 
   * @return the cache data or null
   */
  String getCacheData();

  /**
   * Sets the cache data.
   * 
   * @param cacheData the cache data
   */
  void setCacheData(String cacheData);

  /**
   * Tells whether the sequence cycles.
   * 
   * @return true if it cycles
   */
  boolean hasCycle();

  /**
   * Sets whether the sequence cycles.
   * 
   * @param cycle true if it cycles
   */
  void setHasCycle(boolean cycle);

  /**
   * Tells whether the sequence is ordered.
   * 
   * @return true if ordered
   */
  boolean hasOrder();

  /**
   * Sets whether the sequence is ordered.
   * 
   * @param order true if ordered
   */
  void setHasOrder(boolean order);

  /**
   * {@inheritDoc}
   */
  @Override
  ISequence clone();
}
