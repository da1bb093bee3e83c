package torvatra.model.database;

/**
 * A view of a database model.
 */
public interface IView extends IEntity
{
  /**
   * Returns the SQL statement of the view.
   * 
   * @return the statement or null
   */
  String getStatement();

  /**
   * Sets the SQL statement of the view.
   * 
   * @param statement the statement
   */
  void setStatement(String statement);

  /**
   * {@inheritDoc}
   */
  @Override
  IView clone();
}
