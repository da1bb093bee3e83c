package torvatra.model.oo;

import java.util.List;

import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IType;

/**
 * An enumeration: a type with enumeration constants, constructors and implemented interfaces.
 */
public interface IEnum extends IType
{
  /**
   * Adds a constructor.
   * 
   * @param sym the constructor
   * @return the added constructor
   */
  IConstructor addConstructor(IConstructor sym);

  /**
   * Gets the constructors.
   * 
   * @return the constructors or null
   */
  List<IConstructor> getConstructors();

  /**
   * Checks if there are constructors.
   * 
   * @return true if there are any
   */
  boolean hasConstructors();

  /**
   * Removes all constructors.
   */
  void removeConstructors();

  /**
   * Adds an implemented interface.
   * 
   * @param sym the implement
   * @return the added implement
   */
  IImplement addImplements(IImplement sym);

  /**
   * Gets the implements.
   * 
   * @return the implements or null
   */
  List<IImplement> getImplements();

  /**
   * Sets the implements.
   * 
   * @param implementations the implements
   */
  void setImplements(List<IImplement> implementations);

  /**
   * Checks if there are implements.
   * 
   * @return true if there are any
   */
  boolean hasImplements();

  /**
   * Removes all implements.
   */
  void removeImplementations();

  /**
   * Adds an enumeration constant.
   * 
   * @param sym the constant
   * @return the added constant
   */
  IEnumType addEnumType(IEnumType sym);

  /**
   * Checks if an enumeration constant exists.
   * 
   * @param enumType the constant name
   * @return true if it exists
   */
  boolean containsEnumType(String enumType);

  /**
   * Gets an enumeration constant.
   * 
   * @param enumType the constant name
   * @return the constant or null
   */
  IEnumType getEnumType(String enumType);

  /**
   * Removes all enumeration constants.
   */
  void removeEnumTypes();

  /**
   * Gets the enumeration constants.
   * 
   * @return the constants or null
   */
  List<IEnumType> getEnumTypes();

  /**
   * Sets the enumeration constants.
   * 
   * @param enumTypes the constants
   */
  void setEnumTypes(List<IEnumType> enumTypes);

  /**
   * Checks if there are enumeration constants.
   * 
   * @return true if there are any
   */
  boolean hasEnumTypes();

  /**
   * Clones the enumeration.
   * 
   * @return the clone
   */
  @Override
  IEnum clone();
}
