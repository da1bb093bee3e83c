package torvatra.model.database;

/**
 * A domain (a named type) of a database schema.
 */
public interface IDBDomain extends IBaseDBObject
{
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
   * Returns the type name.
   * 
   * @return the type name or null
   */
  String getTypeName();

  /**
   * Sets the type name.
   * 
   * @param typeName the type name
   */
  void setTypeName(String typeName);

  /**
   * Returns the precision.
   * 
   * @return the precision or null
   */
  Long getPrecision();

  /**
   * Sets the precision.
   * 
   * @param precision the precision
   */
  void setPrecision(Long precision);

  /**
   * Returns the scale.
   * 
   * @return the scale or null
   */
  Long getScale();

  /**
   * Sets the scale.
   * 
   * @param scale the scale
   */
  void setScale(Long scale);

  /**
   * Returns the check constraint.
   * 
   * @return the check constraint or null
   */
  String getCheckConstraint();

  /**
   * Sets the check constraint.
   * 
   * @param checkConstraint the check constraint
   */
  void setCheckConstraint(String checkConstraint);

  /**
   * Returns the default value.
   * 
   * @return the default value or null
   */
  String getDefaultValue();

  /**
   * Sets the default value.
   * 
   * @param defaultValue the default value
   */
  void setDefaultValue(String defaultValue);

  /**
   * {@inheritDoc}
   */
  @Override
  IDBDomain clone();
}
