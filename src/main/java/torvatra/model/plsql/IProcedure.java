package torvatra.model.plsql;

import java.util.List;

import torvatra.model.plsql.elements.IMethodBody;
import torvatra.model.plsql.elements.IMethodParameter;

/**
 * Interface to describe PL/SQL procedure data holder.
 * <p>
 * A plsql procedure is a typed method body.
 */
public interface IProcedure extends IMethodBody
{
  /**
   * Get the method parameters.
   * @return NULL value, if there are no parameters
   */
  public List<IMethodParameter> getParameters();
  
  /**
   * Clones this procedure object.
   * @return noNULL value
   */
  @Override
  public IProcedure clone();
}
