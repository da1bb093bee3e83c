package torvatra.model.oo;

import torvatra.model.IMetaDataReferences;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IMember;
import torvatra.model.oo.base.IStatement;

/**
 * An attribute (field) of a type.
 */
public interface IAttribute extends IMember
{
  /**
   * Gets the alias name.
   * 
   * @return the alias name or null
   */
  String getAliasName();

  /**
   * Sets the alias name.
   * 
   * @param aliasName the alias name
   */
  void setAliasName(String aliasName);

  /**
   * Gets the type.
   * 
   * @return the type
   */
  IDeclarationType getType();

  /**
   * Sets the type.
   * 
   * @param type the type
   */
  void setType(IDeclarationType type);

  /**
   * Gets the initializer.
   * 
   * @return the initializer or null
   */
  IStatement getInitializer();

  /**
   * Sets the initializer.
   * 
   * @param initializer the initializer
   */
  void setInitializer(IStatement initializer);

  /**
   * Gets the meta data references (annotations).
   * 
   * @return the meta data references or null
   */
  IMetaDataReferences getMetaDataReferences();

  /**
   * Sets the meta data references.
   * 
   * @param metaData the meta data references
   */
  void setMetaDataReferences(IMetaDataReferences metaData);

  /**
   * Clones the attribute.
   * 
   * @return the clone
   */
  @Override
  IAttribute clone();
}
