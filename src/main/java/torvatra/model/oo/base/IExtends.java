package torvatra.model.oo.base;

import torvatra.model.IModelElementReference;

/**
 * An extended type of a type declaration.
 */
public interface IExtends extends IModelElementReference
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
   * Clones the element.
   * 
   * @return the clone
   */
  @Override
  IExtends clone();
}
