package torvatra.model.oo.base;

import java.util.List;

import torvatra.model.IModelElementReference;

/**
 * The implementation (body) of a constructor or method: a list of statements.
 */
public interface IImplementation extends IModelElementReference
{
  /**
   * Adds a statement.
   * 
   * @param statement the statement
   * @return the added statement
   */
  IStatement addStatement(IStatement statement);

  /**
   * Gets the statements.
   * 
   * @return the statements, never null
   */
  List<IStatement> getStatements();

  /**
   * Clones the implementation.
   * 
   * @return the clone
   */
  @Override
  IImplementation clone();
}
