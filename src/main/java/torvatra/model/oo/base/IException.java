package torvatra.model.oo.base;

import torvatra.model.IModelElementReference;

/**
 * An exception thrown by a constructor or method.
 */
public interface IException extends IModelElementReference
{
  /**
   * Sets the name.
   * 
   * @param name the name
   */
  void setName(String name);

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
  IException clone();
}
