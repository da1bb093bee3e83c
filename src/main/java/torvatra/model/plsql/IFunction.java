package torvatra.model.plsql;

import torvatra.model.plsql.elements.IDataType;

/**
 * A plsql function is a procedure with a returned datatype...
 */
public interface IFunction extends IProcedure
{
  /**
   * Returns the data type of the return value.
   * @return NULL value, if there is no return value
   */
  public IDataType getReturnValue();
  
  /**
   * Clones this function object.
   * @return noNULL value
   */
  @Override
  public IFunction clone();
}
