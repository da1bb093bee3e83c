/*
 * Holds one schema type of a WSDL model: a referenced type name, a namespace, a linked declaration
 * type, the anonymous-element and enumeration flags, lower and upper multiplicities, and an
 * ordered list of nested child types. Each setter and addAttribute runs the base class's read-only
 * check before changing state. addAttribute makes this type the parent of each child it stores.
 * clone copies the namespace, linked type and every child, getReferences reports the namespace and
 * the children, and readOnly reaches the children before this type itself.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.INamespace;
import torvatra.model.webservice.wsdl.v12.IType;

/**
 * Implementation of {@link IType}.
 */
public class TypeImpl extends AbstractWebserviceModelElementReferenceImpl implements IType
{
  /** the serial version id */
  private static final long serialVersionUID = 3025318113529120773L;

  /** the namespace */
  private INamespace namespace;

  /** the referenced schema type */
  private String type;

  /** the object type */
  private IDeclarationType linkedObjectType;

  /** the anonymous type element flag */
  private boolean anonymousTypeElement;

  /** the enumeration flag */
  private boolean enumeration;

  /** the lower multiplicity */
  private Integer lowerMultiplicity;

  /** the upper multiplicity */
  private Integer upperMultiplicity;

  /** the attributes */
  private List<IType> attributes;

  /**
   * Creates an empty type.
   */
  public TypeImpl()
  {
    super();
    // The child list stays null until the first addAttribute, so getAttributes returns null rather
    // than an empty list for a type without children, and toString then adds no bracketed list.
    attributes = null;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#getNamespace()
   */
  @Override
  public INamespace getNamespace()
  {
    return namespace;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#setNamespace(torvatra.model.webservice.wsdl.v12.INamespace)
   */
  @Override
  public void setNamespace(INamespace namespace)
  {
    checkReadOnlyMode();
    this.namespace = namespace;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#getType()
   */
  @Override
  public String getType()
  {
    return type;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#setType(java.lang.String)
   */
  @Override
  public void setType(String type)
  {
    checkReadOnlyMode();
    this.type = type;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#setLinkedObjectType(torvatra.model.oo.base.IDeclarationType)
   */
  @Override
  public void setLinkedObjectType(IDeclarationType linkedObjectType)
  {
    checkReadOnlyMode();
    this.linkedObjectType = linkedObjectType;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#isAnonymousTypeElement()
   */
  @Override
  public boolean isAnonymousTypeElement()
  {
    return anonymousTypeElement;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#setIsAnonymousTypeElement(boolean)
   */
  @Override
  public void setIsAnonymousTypeElement(boolean anonymousTypeElement)
  {
    checkReadOnlyMode();
    this.anonymousTypeElement = anonymousTypeElement;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#isEnumeration()
   */
  @Override
  public boolean isEnumeration()
  {
    return enumeration;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#setIsEnumeration(boolean)
   */
  @Override
  public void setIsEnumeration(boolean enumeration)
  {
    checkReadOnlyMode();
    this.enumeration = enumeration;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#getLowerMultiplicity()
   */
  @Override
  public Integer getLowerMultiplicity()
  {
    return lowerMultiplicity;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#setLowerMultiplicity(java.lang.Integer)
   */
  @Override
  public void setLowerMultiplicity(Integer lowerMultiplicity)
  {
    checkReadOnlyMode();
    // Null means the lower bound is unset; no range check is made here, so any Integer, including
    // negatives, is stored as given.
    this.lowerMultiplicity = lowerMultiplicity;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#getUpperMultiplicity()
   */
  @Override
  public Integer getUpperMultiplicity()
  {
    return upperMultiplicity;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#setUpperMultiplicity(java.lang.Integer)
   */
  @Override
  public void setUpperMultiplicity(Integer upperMultiplicity)
  {
    checkReadOnlyMode();
    // Like the lower bound this is stored unchecked and may be null; no comparison with the lower
    // multiplicity is made.
    this.upperMultiplicity = upperMultiplicity;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#addAttribute(torvatra.model.webservice.wsdl.v12.IType)
   */
  @Override
  public IType addAttribute(IType attribute)
  {
    checkReadOnlyMode();
    // A null child is ignored and null is returned, and no list is created for it.
    if (attribute == null)
    {
      return null;
    }
    if (attributes == null)
    {
      attributes = new ArrayList<IType>();
    }
    // The parent link is set before the child is stored; adding the same object twice stores it
    // twice, since the list is not checked for duplicates.
    attribute.setParent(this);
    attributes.add(attribute);
    return attribute;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IType#getAttributes()
   */
  @Override
  public List<IType> getAttributes()
  {
    return attributes;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    // For name "Order" with type "xsd:string" and no children this gives "Order (xsd:string)";
    // with children, the list's own text follows after a space.
    return getName() + ((type != null) ? " (" + type + ")" : "") + ((attributes != null) ? " " + attributes : "");
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public TypeImpl clone()
  {
    // The fields replaced below give the copy its own namespace, linked type and child list, so
    // changing the copy leaves the original untouched.
    TypeImpl sym = (TypeImpl)super.clone();
    if (namespace != null)
    {
      sym.namespace = namespace.clone();
    }
    if (linkedObjectType != null)
    {
      sym.linkedObjectType = linkedObjectType.clone();
    }
    if (attributes != null)
    {
      sym.attributes = new ArrayList<IType>();
      for (IType a : attributes)
      {
        sym.attributes.add(a.clone());
      }
    }
    return sym;
  }

  /**
   * @see torvatra.model.IModelElementReference#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // References are gathered after initReferences and read back only after both the namespace and
    // the children have been added.
    initReferences();
    addReference(namespace);
    addReference(attributes);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    // The children are switched first, then this type through the base class.
    readOnly(attributes);
    super.readOnly();
  }
}
