package torvatra.model.database;

import java.util.List;

/**
 * An entity of a database model (a table or a view) with its attributes, primary key and
 * constraints.
 */
public interface IEntity extends IBaseDBObject
{
  /**
   * Returns the schema of the entity.
   * 
   * @return the schema or null
   */
  ISchema getSchema();

  /**
   * Sets the schema of the entity.
   * 
   * @param schema the schema
   */
  void setParent(ISchema schema);

  /**
   * Returns the name with the schema name in front, e.g. S.T, or the name alone without schema.
   * 
   * @return the schema dot name
   */
  String getSchemaDotName();

  /**
   * Adds an attribute.
   * 
   * @param attribute the attribute
   */
  void addAttribute(IDBAttribute attribute);

  /**
   * Returns the attributes in the order they were added.
   * 
   * @return the attributes, never null
   */
  List<IDBAttribute> getAttributes();

  /**
   * Returns the attribute with the given name.
   * 
   * @param name the name
   * @return the attribute or null
   */
  IDBAttribute getAttribute(String name);

  /**
   * Returns the attribute with the given id.
   * 
   * @param id the id
   * @return the attribute or null
   */
  IDBAttribute getAttribute(Integer id);

  /**
   * Tells whether an attribute with the given name exists.
   * 
   * @param name the name
   * @return true if the attribute exists
   */
  boolean hasAttribute(String name);

  /**
   * Returns the primary key attributes.
   * 
   * @return the primary key attributes or null
   */
  List<IDBRefAttribute> getPkAttributes();

  /**
   * Sets the primary key attributes.
   * 
   * @param pkAttributes the primary key attributes
   */
  void setPkAttributes(List<IDBRefAttribute> pkAttributes);

  /**
   * Adds a unique constraint.
   * 
   * @param constraint the unique constraint
   */
  void addUniqueConstraint(IEntityUniqueConstraint constraint);

  /**
   * Returns the unique constraints.
   * 
   * @return the unique constraints, never null
   */
  List<IEntityUniqueConstraint> getUniqueConstraints();

  /**
   * Adds a check constraint.
   * 
   * @param constraint the check constraint
   */
  void addCheckConstraint(IEntityCheckConstraint constraint);

  /**
   * Returns the check constraints.
   * 
   * @return the check constraints, never null
   */
  List<IEntityCheckConstraint> getCheckConstraints();

  /**
   * Returns the begin and end scripts of the entity.
   * 
   * @return the scripts or null
   */
  IEntityScripts getEntityScripts();

  /**
   * Sets the begin and end scripts of the entity.
   * 
   * @param entityScripts the scripts
   */
  void setEntityScripts(IEntityScripts entityScripts);

  /**
   * {@inheritDoc}
   */
  @Override
  IEntity clone();
}
