package torvatra.model.database;

import java.util.List;

/**
 * An index of a table.
 */
public interface IIndex extends IBaseDBObject
{
  /**
   * The type of an index.
   */
  enum IndexType
  {
    /** A unique index. */
    UNIQUE,
    /** A bitmap index. */
    BITMAP,
    /** A b-tree index. */
    BTREE
  }

  /**
   * Returns the schema of the table.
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
   * Returns the index options.
   * 
   * @return the options or null
   */
  String getOptions();

  /**
   * Sets the index options.
   * 
   * @param options the options
   */
  void setOptions(String options);

  /**
   * Returns the index type.
   * 
   * @return the index type or null
   */
  IndexType getIndexType();

  /**
   * Sets the index type.
   * 
   * @param indexType the index type
   */
  void setIndexType(IndexType indexType);

  /**
   * Tells whether the index has the given column.
   * 
   * @param indexColumn the column name
   * @return true if the column is part of the index
   */
  boolean hasIndexColum(String indexColumn);

  /**
   * Returns the index column with the given name.
   * 
   * @param indexColumn the column name
   * @return the index column or null
   */
  IIndexColumn getIndexColumn(String indexColumn);

  /**
   * Adds an index column.
   * 
   * @param indexColumn the index column
   */
  void addIndexColumn(IIndexColumn indexColumn);

  /**
   * Returns the index columns in their order.
   * 
   * @return the index columns or null
   */
  List<IIndexColumn> getIndexColumns();

  /**
   * {@inheritDoc}
   */
  @Override
  IIndex clone();
}
