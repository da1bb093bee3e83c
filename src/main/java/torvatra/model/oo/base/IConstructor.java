package torvatra.model.oo.base;

import java.util.List;

import torvatra.model.IMetaDataReferences;
import torvatra.model.oo.generic.IGenericType;

/**
 * A constructor: parameters, exceptions and an implementation. Methods and static blocks build on
 * it.
 */
public interface IConstructor extends IMember
{
  /**
   * Gets the generic type.
   * 
   * @return the generic type or null
   */
  IGenericType getGenericType();

  /**
   * Sets the generic type.
   * 
   * @param genericType the generic type
   */
  void setGenericType(IGenericType genericType);

  /**
   * Gets the meta data references (annotations).
   * 
   * @return the meta data references or null
   */
  IMetaDataReferences getMetaDataReferences();

  /**
   * Sets the meta data references.
   * 
   * @param metaData the meta data references
   */
  void setMetaDataReferences(IMetaDataReferences metaData);

  /**
   * Gets the identifier of the kind of member, such as <code>constructor</code>.
   * 
   * @return the identifier
   */
  String getMethodIdentifier();

  /**
   * Adds a parameter as first parameter.
   * 
   * @param param the parameter
   * @return the added parameter
   */
  IParameter addFirstParameter(IParameter param);

  /**
   * Adds a parameter.
   * 
   * @param param the parameter
   * @return the added parameter
   */
  IParameter addParameter(IParameter param);

  /**
   * Adds parameters.
   * 
   * @param param the parameters
   */
  void addParameters(List<IParameter> param);

  /**
   * Removes a parameter.
   * 
   * @param name the parameter name
   * @return the removed parameter or null
   */
  IParameter removeParameter(String name);

  /**
   * Checks if a parameter exists.
   * 
   * @param parameterName the parameter name
   * @return true if it exists
   */
  boolean containsParameter(String parameterName);

  /**
   * Gets a parameter.
   * 
   * @param parameterName the parameter name
   * @return the parameter or null
   */
  IParameter getParameter(String parameterName);

  /**
   * Checks if there are parameters.
   * 
   * @return true if there are any
   */
  boolean hasParameters();

  /**
   * Gets the parameters.
   * 
   * @return the parameters or null
   */
  List<IParameter> getParameters();

  /**
   * Sets the parameters.
   * 
   * @param parameters the parameters
   */
  void setParameters(List<IParameter> parameters);

  /**
   * Adds an exception.
   * 
   * @param param the exception
   * @return the added exception
   */
  IException addException(IException param);

  /**
   * Adds exceptions.
   * 
   * @param param the exceptions
   */
  void addExceptions(List<IException> param);

  /**
   * Checks if there are exceptions.
   * 
   * @return true if there are any
   */
  boolean hasExceptions();

  /**
   * Gets the exceptions.
   * 
   * @return the exceptions or null
   */
  List<IException> getExceptions();

  /**
   * Sets the exceptions.
   * 
   * @param exceptions the exceptions
   */
  void setExceptions(List<IException> exceptions);

  /**
   * Checks if an exception exists.
   * 
   * @param param the exception name
   * @return true if it exists
   */
  boolean containsException(String param);

  /**
   * Gets an exception.
   * 
   * @param exceptionName the exception name
   * @return the exception or null
   */
  IException getException(String exceptionName);

  /**
   * Adds a statement to the implementation.
   * 
   * @param sym the statement
   * @return the added statement
   */
  IStatement addStatement(IStatement sym);

  /**
   * Adds statements to the implementation.
   * 
   * @param param the statements
   */
  void addStatements(List<IStatement> param);

  /**
   * Gets the implementation.
   * 
   * @return the implementation or null
   */
  IImplementation getImplementation();

  /**
   * Sets the implementation.
   * 
   * @param impl the implementation
   */
  void setImplementation(IImplementation impl);

  /**
   * Clones the constructor.
   * 
   * @return the clone
   */
  @Override
  IConstructor clone();
}
