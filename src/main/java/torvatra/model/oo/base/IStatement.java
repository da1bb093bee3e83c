package torvatra.model.oo.base;

import torvatra.model.IModelElementReference;

/**
 * A statement (source code text), such as an initializer or a code block of a method.
 */
public interface IStatement extends IModelElementReference
{
  /**
   * Gets the statement text.
   * 
   * @return the statement text
   */
  String getStatement();

  /**
   * Adds the name of a type the statement refers to.
   * 
   * @param reference the type name
   */
  void addReference(String reference);

  /**
   * Clones the statement.
   * 
   * @return the clone
   */
  @Override
  IStatement clone();
}
