package torvatra.model;

import java.io.Serializable;

import torvatra.model.compare.IModelComparableElement;

/**
 * The base of all elements of a model. An element has a name and a parent, can be switched into a
 * read only mode and can be compared with the same element of another model version.
 */
public interface IModelElement extends IModelComparableElement, Serializable, Cloneable
{
  /**
   * Returns the name of the element.
   * 
   * @return the name of the element
   */
  @Override
  String getName();

  /**
   * Returns the parent element.
   * 
   * @return the parent element or null
   */
  IModelElement getParent();

  /**
   * Sets the parent element.
   * 
   * @param parent the new parent element
   * @return the previous parent element
   */
  IModelElement setParent(IModelElement parent);

  /**
   * Switches the element into the read only mode; afterwards only get methods are allowed.
   */
  void readOnly();

  /**
   * Tells whether the element is in read only mode.
   * 
   * @return true if the element is read only
   */
  boolean isReadOnly();

  /**
   * Clones the element.
   * 
   * @return the cloned element
   */
  IModelElement clone();
}
