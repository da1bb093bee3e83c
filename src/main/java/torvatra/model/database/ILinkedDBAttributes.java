package torvatra.model.database;

/**
 * The pair of a foreign key attribute and the parent key attribute it refers to.
 */
public interface ILinkedDBAttributes extends IDBModelElementReference
{
  /**
   * Returns the foreign key attribute.
   * 
   * @return the foreign key attribute or null
   */
  IDBRefAttribute getForeignKeyAttribute();

  /**
   * Sets the foreign key attribute.
   * 
   * @param refAttr the foreign key attribute
   */
  void setForeignKeyAttribute(IDBRefAttribute refAttr);

  /**
   * Returns the parent key attribute.
   * 
   * @return the parent key attribute or null
   */
  IDBRefAttribute getParentKeyAttribute();

  /**
   * Sets the parent key attribute.
   * 
   * @param refAttr the parent key attribute
   */
  void setParentKeyAttribute(IDBRefAttribute refAttr);

  /**
   * {@inheritDoc}
   */
  @Override
  ILinkedDBAttributes clone();
}
