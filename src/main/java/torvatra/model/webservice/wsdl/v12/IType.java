package torvatra.model.webservice.wsdl.v12;

import java.util.List;

import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * A schema type of the web service model. A type with attributes is a complex type (a sequence of
 * its attributes), an enumeration lists its attributes as values, and an attribute is an element
 * of its parent with a type reference (e.g. <code>xsd:string</code>) and multiplicities.
 */
public interface IType extends IWebserviceModelElementReference
{
  /**
   * Sets the name.
   *
   * @param name the name
   */
  void setName(String name);

  /**
   * Returns the namespace of the type.
   *
   * @return the namespace or null
   */
  INamespace getNamespace();

  /**
   * Sets the namespace of the type.
   *
   * @param namespace the namespace
   */
  void setNamespace(INamespace namespace);

  /**
   * Returns the referenced schema type (e.g. <code>xsd:string</code> or <code>tns:Order</code>).
   *
   * @return the schema type or null
   */
  String getType();

  /**
   * Sets the referenced schema type.
   *
   * @param type the schema type
   */
  void setType(String type);

  /**
   * Sets the object type this type was made of.
   *
   * @param linkedObjectType the object type
   */
  void setLinkedObjectType(IDeclarationType linkedObjectType);

  /**
   * Returns true if the type is an element with an anonymous (inline) type.
   *
   * @return true if it is an anonymous type element
   */
  boolean isAnonymousTypeElement();

  /**
   * Sets whether the type is an element with an anonymous (inline) type.
   *
   * @param anonymousTypeElement true if it is an anonymous type element
   */
  void setIsAnonymousTypeElement(boolean anonymousTypeElement);

  /**
   * Returns true if the type is an enumeration.
   *
   * @return true if it is an enumeration
   */
  boolean isEnumeration();

  /**
   * Sets whether the type is an enumeration.
   *
   * @param enumeration true if it is an enumeration
   */
  void setIsEnumeration(boolean enumeration);

  /**
   * Returns the lower multiplicity.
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
   * Returns the upper multiplicity ({@link IDeclarationType#MULTIPLICY_ANY} for unbounded).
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
   * Adds an attribute.
   *
   * @param attribute the attribute
   * @return the added attribute
   */
  IType addAttribute(IType attribute);

  /**
   * Returns the attributes.
   *
   * @return the attributes or null if there are none
   */
  List<IType> getAttributes();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IType clone();
}
