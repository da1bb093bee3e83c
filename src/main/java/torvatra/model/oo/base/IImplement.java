package torvatra.model.oo.base;

import torvatra.model.IModelElementReference;

/**
 * An implemented interface of a class or enumeration.
 */
public interface IImplement extends IModelElementReference
{
  /**
   * Gets the type.
   * 
   * @return the type
   */
  IDeclarationType getType();

  /**
   * Sets the type, which also gives the name.
   * 
   * @param type the type
   */
  void setName(IDeclarationType type);

  /**
   * Clones the element.
   * 
   * @return the clone
   */
  @Override
  IImplement clone();
}
