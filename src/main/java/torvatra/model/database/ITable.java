package torvatra.model.database;

import java.util.List;
import java.util.Set;

/**
 * A table of a database model with its triggers and indexes.
 */
public interface ITable extends IEntity
{
  /**
   * Returns the catalog.
   * 
   * @return the catalog or null
   */
  String getCatalog();

  /**
   * Sets the catalog.
   * 
   * @param catalog the catalog
   */
  void setCatalog(String catalog);

  /**
   * Returns the table type.
   * 
   * @return the table type or null
   */
  String getType();

  /**
   * Sets the table type.
   * 
   * @param type the table type
   */
  void setType(String type);

  /**
   * Returns the table options.
   * 
   * @return the options or null
   */
  String getOptions();

  /**
   * Sets the table options.
   * 
   * @param options the options
   */
  void setOptions(String options);

  /**
   * Returns the triggers.
   * 
   * @return the triggers or null if none was added
   */
  List<ITrigger> getTriggers();

  /**
   * Returns the trigger with the given name (case insensitive).
   * 
   * @param name the name
   * @return the trigger or null
   */
  ITrigger getTrigger(String name);

  /**
   * Adds a trigger.
   * 
   * @param trigger the trigger
   */
  void addTrigger(ITrigger trigger);

  /**
   * Tells whether an index with the given name exists (case insensitive).
   * 
   * @param indexName the index name
   * @return true if the index exists
   */
  boolean existIndex(String indexName);

  /**
   * Returns the index with the given name (case insensitive).
   * 
   * @param indexName the index name
   * @return the index or null
   */
  IIndex getIndex(String indexName);

  /**
   * Adds an index.
   * 
   * @param index the index
   */
  void addIndex(IIndex index);

  /**
   * Returns the indexes.
   * 
   * @return the indexes or null if none was added
   */
  Set<IIndex> getIndex();

  /**
   * Resolves the index which fits best for an access through the given attributes.
   * 
   * @param attributes the attributes
   * @return the resolved index or null
   */
  ResolvedIndex resolveIndex(List<IDBAttribute> attributes);

  /**
   * {@inheritDoc}
   */
  @Override
  ITable clone();
}
