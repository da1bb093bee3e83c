package torvatra.model.webservice.wsdl.v12.impl;

import java.util.List;
import javax.xml.namespace.QName;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IPart;

/**
 * Implementation of {@link IPart}: a message part with its type or element name.
 */
public class PartImpl extends AbstractWebserviceModelElementReferenceImpl implements IPart
{
  /** the serial version id */
  private static final long serialVersionUID = 1L;

  /** the type name */
  private QName typeName;

  /** the element name */
  private QName elementName;

  /**
   * Creates an empty element.
   */
  public PartImpl()
  {
    super();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPart#getTypeName()
   */
  @Override
  public QName getTypeName()
  {
    return typeName;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPart#setTypeName(javax.xml.namespace.QName)
   */
  @Override
  public void setTypeName(QName typeName)
  {
    checkReadOnlyMode();
    // A part may hold both names; neither setter clears the other.
    this.typeName = typeName;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPart#getElementName()
   */
  @Override
  public QName getElementName()
  {
    return elementName;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPart#setElementName(javax.xml.namespace.QName)
   */
  @Override
  public void setElementName(QName elementName)
  {
    checkReadOnlyMode();
    this.elementName = elementName;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    // The element name wins over the type name, e.g. part Order with element {ns}OrderElement
    // prints Order({ns}OrderElement); with neither set it prints Order(null).
    return getName() + "(" + ((elementName != null) ? elementName : typeName) + ")";
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public PartImpl clone()
  {
    // Both names are QName, which is immutable, so no copy of them is made.
    PartImpl sym = (PartImpl)super.clone();
    return sym;
  }

  /**
   * @see torvatra.model.IModelElementReference#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // Type and element names are not references, so a part adds none of its own.
    initReferences();
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    super.readOnly();
  }
}
