package torvatra.model.oo.base;

import torvatra.model.IModelElementReference;
import torvatra.model.oo.generic.IGenericType;

/**
 * The declared type of an attribute, parameter, return value, extends or exception: a type name
 * with generic arguments, array dimensions and multiplicity.
 */
public interface IDeclarationType extends IModelElementReference
{
  /** The multiplicity for any number (<code>*</code>). */
  Integer MULTIPLICY_ANY = Integer.valueOf(-1);

  /**
   * Checks if the type is an array.
   * 
   * @return true if an array
   */
  boolean isArray();

  /**
   * Sets the array flag.
   * 
   * @param isArray true for an array
   */
  void setArray(boolean isArray);

  /**
   * Checks if the type is a two dimensional array.
   * 
   * @return true if a two dimensional array
   */
  boolean isDoubleArray();

  /**
   * Sets the two dimensional array flag.
   * 
   * @param isDoubleArray true for a two dimensional array
   */
  void setDoubleArray(boolean isDoubleArray);

  /**
   * Checks if the type is a variable parameter list (<code>...</code>).
   * 
   * @return true if a variable parameter list
   */
  boolean isVariableParameterList();

  /**
   * Sets the variable parameter list flag.
   * 
   * @param variableParameterList true for a variable parameter list
   */
  void setVariableParameterList(boolean variableParameterList);

  /**
   * Gets the lower multiplicity.
   * 
   * @return the lower multiplicity or null
   */
  Integer getLowerMultiplicity();

  /**
   * Sets the lower multiplicity.
   * 
   * @param lowerMultiplicity the lower multiplicity
   */
  void setLowerMultiplicity(Integer lowerMultiplicity);

  /**
   * Gets the upper multiplicity.
   * 
   * @return the upper multiplicity or null
   */
  Integer getUpperMultiplicity();

  /**
   * Sets the upper multiplicity.
   * 
   * @param upperMultiplicity the upper multiplicity
   */
  void setUpperMultiplicity(Integer upperMultiplicity);

  /**
   * Gets the multiplicity as text.
   * 
   * @return the multiplicity
   */
  String getMultiplicity();

  /**
   * Gets the type name.
   * 
   * @return the type name
   */
  String getType();

  /**
   * Sets the type name.
   * 
   * @param type the type name
   */
  void setType(String type);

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
   * Checks if the type is a primitive type.
   * 
   * @return true if primitive
   */
  boolean isPrimitiveType();

  /**
   * Checks if the type is the object type of a primitive type.
   * 
   * @return true if a primitive object type
   */
  boolean isPrimitiveObjectType();

  /**
   * Gets the object type of a primitive type.
   * 
   * @return the object type
   */
  String getPrimitiveObjectType();

  /**
   * Gets the default value of the type.
   * 
   * @return the default value
   */
  String getDefaultTypeValue();

  /**
   * Clones the type.
   * 
   * @return the clone
   */
  @Override
  IDeclarationType clone();
}
