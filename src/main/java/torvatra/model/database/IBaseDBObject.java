package torvatra.model.database;

import torvatra.model.IMetaDataReferences;

/**
 * The base of the named objects of a database model: an id, a sort order, an alias, a description
 * and the meta data references.
 */
public interface IBaseDBObject extends IDBModelElementReference
{
  /**
   * Returns the id.
   * 
   * @return the id or null
   */
  Integer getId();

  /**
   * Sets the id.
   * 
   * @param id the id
   */
  void setId(Integer id);

  /**
   * Returns the sort order.
   * 
   * @return the sort order or null
   */
  Integer getSortOrder();

  /**
   * Sets the sort order.
   * 
   * @param sortOrder the sort order
   */
  void setSortOrder(Integer sortOrder);

  /**
   * Returns the description.
   * 
   * @return the description or null
   */
  String getDescription();

  /**
   * Sets the description.
   * 
   * @param description the description
   */
  void setDescription(String description);

  /**
   * Returns the alias.
   * 
   * @return the alias or null
   */
  String getAlias();

  /**
   * Sets the alias.
   * 
   * @param alias the alias
   */
  void setAlias(String alias);

  /**
   * Returns the meta data references.
   * 
   * @return the meta data references or null
   */
  IMetaDataReferences getMetaDataReferences();

  /**
   * Sets the meta data references.
   * 
   * @param metaDataReferences the meta data references
   */
  void setMetaDataReferences(IMetaDataReferences metaDataReferences);

  /**
   * {@inheritDoc}
   */
  @Override
  IBaseDBObject clone();
}
