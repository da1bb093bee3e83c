package torvatra.model.database;

/**
 * A reference to a database attribute, e.g. a primary key or a constraint attribute.
 */
public interface IDBRefAttribute extends IBaseDBObject
{
  /**
   * Returns the referenced attribute.
   * 
   * @return the referenced attribute or null
   */
  IDBAttribute getDBAttributeRef();

  /**
   * Sets the referenced attribute.
   * 
   * @param attribute the referenced attribute
   */
  void setDBAttributeRef(IDBAttribute attribute);

  /**
   * Returns the constraint options.
   * 
   * @return the constraint options or null
   */
  String getConstraintOptions();

  /**
   * Sets the constraint options.
   * 
   * @param constraintOptions the constraint options
   */
  void setConstraintOptions(String constraintOptions);

  /**
   * {@inheritDoc}
   */
  @Override
  IDBRefAttribute clone();
}
