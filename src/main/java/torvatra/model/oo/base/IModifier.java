package torvatra.model.oo.base;

import torvatra.model.IModelElement;
import torvatra.model.compare.IModelComparableElement;

/**
 * A single modifier (such as <code>public</code>). Modifiers are compared by their name.
 */
public interface IModifier extends IModelComparableElement
{
  /**
   * Gets the parent element.
   * 
   * @return the parent or null
   */
  IModelElement getParent();

  /**
   * Sets the parent element.
   * 
   * @param parent the parent
   * @return the previous parent
   */
  IModelElement setParent(IModelElement parent);

  /**
   * Clones the modifier.
   * 
   * @return the clone
   */
  IModifier clone();
}
