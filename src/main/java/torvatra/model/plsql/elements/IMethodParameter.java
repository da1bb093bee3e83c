package torvatra.model.plsql.elements;

import torvatra.model.IModelElementReference;

/**
 * Interface to describe a method parameter.
 */
public interface IMethodParameter extends IModelElementReference
{
  /**
   * Access the parameter name.
   * @return noNULL value
   */
  public String getParameterName();
  
  /**
   * Sets the parameter name.
   * @param parameterName to set
   */
  public void setParameterName(String parameterName);

  /**
   * Access the parameter type.
   * @return noNULL value
   */
  public ParameterType getParameterType();
  
  /**
   * Sets the parameter type.
   * @param parameterType to set
   */
  public void setParameterType(ParameterType parameterType);

  /**
   * Access the datatype.
   * @return noNULL value
   */
  public IDataType getDataType();
  
  /**
   * Sets the datatype.
   * @param dataType to set
   */
  public void setDataType(IDataType dataType);

  /**
   * Clones this method parameter.
   * @return noNULL value
   */
  @Override
  public IMethodParameter clone();
}
