package torvatra.model.database;

/**
 * An attribute (column) of a database entity.
 */
public interface IDBAttribute extends IBaseDBObject
{
  /**
   * Sets the name.
   * 
   * @param name the name
   */
  void setName(String name);

  /**
   * {@inheritDoc}
   */
  @Override
  IEntity getParent();

  /**
   * Sets the parent entity.
   * 
   * @param parent the parent entity
   */
  void setParent(IEntity parent);

  /**
   * Returns the schema dot name of the parent and the attribute name, e.g. S.T.C.
   * 
   * @return the parent dot attribute name
   */
  String getParentDotAttributeName();

  /**
   * Returns the alias of the parent and the attribute name, e.g. t.C.
   * 
   * @return the parent alias dot attribute name
   */
  String getParentAliasDotAttributeName();

  /**
   * Returns the JDBC type ({@link java.sql.Types}).
   * 
   * @return the JDBC type or null
   */
  Integer getJDBCType();

  /**
   * Sets the JDBC type ({@link java.sql.Types}).
   * 
   * @param jdbcType the JDBC type
   */
  void setJDBCType(Integer jdbcType);

  /**
   * Returns the database type name.
   * 
   * @return the type name or null
   */
  String getTypeName();

  /**
   * Sets the database type name.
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
   * Tells whether the attribute is NOT NULL.
   * 
   * @return true if NOT NULL
   */
  boolean isNotNull();

  /**
   * Sets whether the attribute is NOT NULL.
   * 
   * @param notNull true if NOT NULL
   */
  void setIsNotNull(boolean notNull);

  /**
   * Tells whether the attribute is part of the primary key.
   * 
   * @return true if it is a primary key attribute
   */
  boolean isPrimaryKeyAttribute();

  /**
   * Sets whether the attribute is part of the primary key.
   * 
   * @param isPrimaryKeyAttribute true if it is a primary key attribute
   */
  void setIsPrimaryKeyAttribute(boolean isPrimaryKeyAttribute);

  /**
   * Tells whether the attribute is a foreign key attribute.
   * 
   * @return true if it is a foreign key attribute
   */
  boolean isForeignKeyAttribute();

  /**
   * Sets whether the attribute is a foreign key attribute.
   * 
   * @param isForeignKeyAttribute true if it is a foreign key attribute
   */
  void setIsForeignKeyAttribute(boolean isForeignKeyAttribute);

  /**
   * Tells whether the attribute is auto incremented.
   * 
   * @return true if auto incremented
   */
  boolean isAutoIncrement();

  /**
   * Sets whether the attribute is auto incremented.
   * 
   * @param isAutoIncrement true if auto incremented
   */
  void setIsAutoIncrement(boolean isAutoIncrement);

  /**
   * Tells whether the column is read only.
   * 
   * @return true if the column is read only
   */
  boolean isAttributeReadOnly();

  /**
   * Sets whether the column is read only.
   * 
   * @param isReadOnly true if the column is read only
   */
  void setIsAttributeReadOnly(boolean isReadOnly);

  /**
   * Returns the name of the sequence which fills the attribute.
   * 
   * @return the sequence name or null
   */
  String getAttributeSequenceName();

  /**
   * Sets the name of the sequence which fills the attribute.
   * 
   * @param sequenceName the sequence name
   */
  void setAttributeSequenceName(String sequenceName);

  /**
   * Returns the id of the trigger which fills the attribute.
   * 
   * @return the trigger id or null
   */
  Integer getAttributeTriggerId();

  /**
   * Sets the id of the trigger which fills the attribute.
   * 
   * @param id the trigger id
   */
  void setAttributeTriggerId(Integer id);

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
   * Returns the name of the check constraint.
   * 
   * @return the check constraint name or null
   */
  String getCheckConstraintName();

  /**
   * Sets the name of the check constraint.
   * 
   * @param checkConstraintName the check constraint name
   */
  void setCheckConstraintName(String checkConstraintName);

  /**
   * Returns the name of the NOT NULL constraint.
   * 
   * @return the NOT NULL constraint name or null
   */
  String getNotNullConstraintName();

  /**
   * Sets the name of the NOT NULL constraint.
   * 
   * @param notNullConstraintName the NOT NULL constraint name
   */
  void setNotNullConstraintName(String notNullConstraintName);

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
   * Returns the mapped object (Java) type.
   * 
   * @return the mapped object type or null
   */
  String getMappedObjectType();

  /**
   * Sets the mapped object (Java) type.
   * 
   * @param objectType the mapped object type
   */
  void setMappedObjectType(String objectType);

  /**
   * {@inheritDoc}
   */
  @Override
  IDBAttribute clone();
}
