package torvatra.model.oo.base;

import java.util.List;

import torvatra.model.oo.IAttribute;
import torvatra.model.oo.IClass;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.metadata.IMetaDataDeclaration;

/**
 * A declared type (class, interface, enumeration or enumeration constant): extends, attributes and
 * inner types on top of the meta data declaration.
 */
public interface IType extends IMetaDataDeclaration
{
  /**
   * Gets the full qualified name (package and outer types).
   * 
   * @return the full qualified name
   */
  String getFullqualifiedName();

  /**
   * Gets the package name.
   * 
   * @return the package name or null
   */
  String getPackageName();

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
   * Adds an extends.
   * 
   * @param e the extends
   * @return the added extends
   */
  IExtends addExtends(IExtends e);

  /**
   * Checks if there are extends.
   * 
   * @return true if there are any
   */
  boolean hasExtends();

  /**
   * Checks if an extends exists.
   * 
   * @param name the name
   * @return true if it exists
   */
  boolean containsExtend(String name);

  /**
   * Gets an extends by name.
   * 
   * @param name the name
   * @return the extends or null
   */
  IExtends getExtends(String name);

  /**
   * Removes an extends by name.
   * 
   * @param name the name
   * @return the removed extends or null
   */
  IExtends removeExtends(String name);

  /**
   * Gets the extends.
   * 
   * @return the extends or null
   */
  List<IExtends> getExtends();

  /**
   * Sets the extends.
   * 
   * @param classExtends the extends
   */
  void setExtends(List<IExtends> classExtends);

  /**
   * Adds an attribute.
   * 
   * @param a the attribute
   * @return the added attribute
   */
  IAttribute addAttribute(IAttribute a);

  /**
   * Adds an attribute at a position.
   * 
   * @param idx the position
   * @param a the attribute
   * @return the added attribute
   */
  IAttribute addAttribute(int idx, IAttribute a);

  /**
   * Checks if there are attributes.
   * 
   * @return true if there are any
   */
  boolean hasAttributes();

  /**
   * Checks if an attribute exists.
   * 
   * @param name the name
   * @return true if it exists
   */
  boolean containsAttribute(String name);

  /**
   * Gets an attribute by name.
   * 
   * @param name the name
   * @return the attribute or null
   */
  IAttribute getAttribute(String name);

  /**
   * Removes an attribute by name.
   * 
   * @param name the name
   * @return the removed attribute or null
   */
  IAttribute removeAttribute(String name);

  /**
   * Gets the attributes.
   * 
   * @return the attributes or null
   */
  List<IAttribute> getAttributes();

  /**
   * Adds an inner class.
   * 
   * @param c the class
   * @return the added class
   */
  IClass addInnerClass(IClass c);

  /**
   * Checks if there are inner classes.
   * 
   * @return true if there are any
   */
  boolean hasInnerClasses();

  /**
   * Checks if an inner class exists.
   * 
   * @param name the name
   * @return true if it exists
   */
  boolean containsInnerClass(String name);

  /**
   * Gets an inner class.
   * 
   * @param name the name
   * @return the class or null
   */
  IClass getInnerClass(String name);

  /**
   * Removes an inner class.
   * 
   * @param name the name
   * @return the removed class or null
   */
  IClass removeInnerClass(String name);

  /**
   * Gets the inner classes.
   * 
   * @return the inner classes or null
   */
  List<IClass> getInnerClasses();

  /**
   * Adds an inner interface.
   * 
   * @param i the interface
   * @return the added interface
   */
  IInterface addInnerInterface(IInterface i);

  /**
   * Checks if there are inner interfaces.
   * 
   * @return true if there are any
   */
  boolean hasInnerInterfaces();

  /**
   * Checks if an inner interface exists.
   * 
   * @param name the name
   * @return true if it exists
   */
  boolean containsInnerInterface(String name);

  /**
   * Gets an inner interface.
   * 
   * @param name the name
   * @return the interface or null
   */
  IInterface getInnerInterface(String name);

  /**
   * Removes an inner interface.
   * 
   * @param name the name
   * @return the removed interface or null
   */
  IInterface removeInnerInterface(String name);

  /**
   * Gets the inner interfaces.
   * 
   * @return the inner interfaces or null
   */
  List<IInterface> getInnerInterfaces();

  /**
   * Adds an inner enumeration.
   * 
   * @param e the enumeration
   * @return the added enumeration
   */
  IEnum addInnerEnumeration(IEnum e);

  /**
   * Checks if there are inner enumerations.
   * 
   * @return true if there are any
   */
  boolean hasInnerEnumerations();

  /**
   * Checks if an inner enumeration exists.
   * 
   * @param name the name
   * @return true if it exists
   */
  boolean containsInnerEnumeration(String name);

  /**
   * Gets an inner enumeration.
   * 
   * @param name the name
   * @return the enumeration or null
   */
  IEnum getInnerEnumeration(String name);

  /**
   * Removes an inner enumeration.
   * 
   * @param name the name
   * @return the removed enumeration or null
   */
  IEnum removeInnerEnumeration(String name);

  /**
   * Gets the inner enumerations.
   * 
   * @return the inner enumerations or null
   */
  List<IEnum> getInnerEnumerations();

  /**
   * Clones the type.
   * 
   * @return the clone
   */
  @Override
  IType clone();
}
