package torvatra.model.database;

/**
 * A trigger of a table.
 */
public interface ITrigger extends IBaseDBObject
{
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
   * Returns the attribute filled by the trigger.
   * 
   * @return the attribute or null
   */
  IDBAttribute getAttribute();

  /**
   * Sets the attribute filled by the trigger.
   * 
   * @param attribute the attribute
   */
  void setAttribute(IDBAttribute attribute);

  /**
   * Returns the sequence name of the attribute.
   * 
   * @return the sequence name or null
   */
  String getSequenceName();

  /**
   * Returns the trigger statement.
   * 
   * @return the statement or null
   */
  String getStatement();

  /**
   * Sets the trigger statement.
   * 
   * @param statement the statement
   */
  void setStatement(String statement);

  /**
   * {@inheritDoc}
   */
  @Override
  ITrigger clone();
}
