package torvatra.model.database;

/**
 * A column of an index.
 */
public interface IIndexColumn extends IDBRefAttribute
{
  /**
   * The sort order of an index column.
   */
  enum IndexColumnSortOrder
  {
    /** Ascending. */
    ASC,
    /** Descending. */
    DESC
  }

  /**
   * Returns the sort order.
   * 
   * @return the sort order or null
   */
  IndexColumnSortOrder getColumnSortOrder();

  /**
   * Sets the sort order.
   * 
   * @param sortOrder the sort order
   */
  void setColumnSortOrder(IndexColumnSortOrder sortOrder);

  /**
   * {@inheritDoc}
   */
  @Override
  IIndexColumn clone();
}
