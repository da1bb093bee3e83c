package torvatra.model.oo.base;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElementReference;

/**
 * A parameter of a constructor or method.
 */
public interface IParameter extends IModelElementReference
{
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
   * Gets the modifiers.
   * 
   * @return the modifiers or null
   */
  IModifiers getModifiers();

  /**
   * Gets the meta data references (annotations).
   * 
   * @return the meta data references or null
   */
  IMetaDataReferences getMetaDataReferences();

  /**
   * Gets the comment.
   * 
   * @return the comment or null
   */
  String getComment();

  /**
   * Sets the comment.
   * 
   * @param comment the comment
   */
  void setComment(String comment);

  /**
   * Clones the parameter.
   * 
   * @return the clone
   */
  @Override
  IParameter clone();
}
