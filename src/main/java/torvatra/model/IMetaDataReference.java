package torvatra.model;

import java.util.List;
import java.util.Map;

/**
 * A meta data reference (for example an annotation): a name with parameters, each with a list of
 * values, and child meta data references.
 */
public interface IMetaDataReference extends IModelElementReference
{
  /**
   * Tells whether the reference has no parameter.
   * 
   * @return true if there is no parameter
   */
  boolean isEmpty();

  /**
   * Adds a parameter without value.
   * 
   * @param key the parameter name
   */
  void addParameter(String key);

  /**
   * Adds values to a parameter.
   * 
   * @param key the parameter name
   * @param values the values
   */
  void addParameter(String key, String... values);

  /**
   * Tells whether the parameter exists.
   * 
   * @param key the parameter name
   * @return true if the parameter exists
   */
  boolean containsKey(String key);

  /**
   * Returns the values of a parameter.
   * 
   * @param key the parameter name
   * @return the values or null
   */
  List<String> getValue(String key);

  /**
   * Tells whether a parameter has the given values.
   * 
   * @param valueList the values
   * @return true if a parameter has the values
   */
  boolean containsValue(List<String> valueList);

  /**
   * Returns the parameters.
   * 
   * @return the parameters by name
   */
  Map<String, List<String>> getParameters();

  /**
   * Adds a child meta data reference.
   * 
   * @param ref the child
   */
  void addChild(IMetaDataReference ref);

  /**
   * Returns the child meta data references.
   * 
   * @return the children or null
   */
  List<IMetaDataReference> getChildMetaDataReferences();

  /**
   * Clones the reference.
   * 
   * @return the cloned reference
   */
  @Override
  IMetaDataReference clone();
}
