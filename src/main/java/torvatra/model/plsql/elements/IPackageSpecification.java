package torvatra.model.plsql.elements;

import torvatra.model.IModelElementReference;
import torvatra.model.plsql.IFunction;
import torvatra.model.plsql.IProcedure;

/**
 * Interface to describe a package specification entry.
 */
public interface IPackageSpecification extends IModelElementReference
{
  /**
   * Add a procedure.
   * @param procedure to add
   */
  public void addProcedure(IProcedure procedure);
  
  /**
   * Add a function.
   * @param function to add
   */
  public void addFunction(IFunction function);
  
  /**
   * Clones this package specification.
   * @return noNULL value
   */
  @Override
  public IPackageSpecification clone();
}
