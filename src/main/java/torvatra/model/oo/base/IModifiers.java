package torvatra.model.oo.base;

import java.util.List;

import torvatra.model.IModelElement;

/**
 * An ordered set of modifiers.
 */
public interface IModifiers extends IModelElement
{
  /**
   * Adds a modifier if not yet contained.
   * 
   * @param modifier the modifier
   */
  void add(IModifier modifier);

  /**
   * Removes a modifier.
   * 
   * @param modifier the modifier
   * @return true if it was contained
   */
  boolean remove(IModifier modifier);

  /**
   * Checks if a modifier is contained.
   * 
   * @param modifier the modifier
   * @return true if it is contained
   */
  boolean contains(IModifier modifier);

  /**
   * Gets the modifiers.
   * 
   * @return the modifiers, never null
   */
  List<IModifier> getModifiers();

  /**
   * Clones the modifiers.
   * 
   * @return the clone
   */
  @Override
  IModifiers clone();
}
