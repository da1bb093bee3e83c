/*
 * Models a SOAP binding of a port type. It holds a qualified name kept in step with the plain
 * name, a version, the bound port type, style and transport strings, and an ordered list of
 * binding operations whose parent it becomes. Each setter and the add method call
 * checkReadOnlyMode before changing state. clone copies the operations one by one, while
 * getReferences and readOnly cover the operations as well as the binding itself.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.ArrayList;
import java.util.List;
import javax.xml.namespace.QName;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IBinding;
import torvatra.model.webservice.wsdl.v12.IBindingOperation;
import torvatra.model.webservice.wsdl.v12.IPortType;

/**
 * Implementation of {@link IBinding}: a SOAP binding of a port type.
 */
public class BindingImpl extends AbstractWebserviceModelElementReferenceImpl implements IBinding
{
  /** the serial version id */
  private static final long serialVersionUID = 1L;

  /** the qualified name */
  private QName qname;

  /** the version */
  private String version;

  /** the bound port type */
  private IPortType portType;

  /** the SOAP style */
  private String styleType;

  /** the SOAP transport */
  private String transport;

  /** the bindingOperations */
  private List<IBindingOperation> bindingOperations = new ArrayList<IBindingOperation>();

  /**
   * Creates an empty element.
   */
  public BindingImpl()
  {
    super();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#setName(java.lang.String)
   */
  @Override
  public void setName(String name)
  {
    checkReadOnlyMode();
    super.setName(name);
    // A plain name gives a QName without a namespace, and null clears it, since the QName
    // constructor rejects a null local part; any namespace set earlier through setQName is lost.
    qname = (name == null) ? null : new QName(name);
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#getQName()
   */
  @Override
  public QName getQName()
  {
    return qname;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#setQName(javax.xml.namespace.QName)
   */
  @Override
  public void setQName(QName qname)
  {
    checkReadOnlyMode();
    this.qname = qname;
    // super.setName is called instead of this.setName, because the override would replace the
    // QName just stored with one that has no namespace. A QName with some namespace and local part
    // OrderBinding leaves the name as OrderBinding.
    super.setName((qname == null) ? null : qname.getLocalPart());
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#setVerison(java.lang.String)
   */
  @Override
  public void setVerison(String version)
  {
    checkReadOnlyMode();
    this.version = version;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#getPortType()
   */
  @Override
  public IPortType getPortType()
  {
    return portType;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#setPortType(torvatra.model.webservice.wsdl.v12.IPortType)
   */
  @Override
  public void setPortType(IPortType portType)
  {
    checkReadOnlyMode();
    this.portType = portType;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#getStyleType()
   */
  @Override
  public String getStyleType()
  {
    return styleType;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#setStyleType(java.lang.String)
   */
  @Override
  public void setStyleType(String styleType)
  {
    checkReadOnlyMode();
    this.styleType = styleType;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#getTransport()
   */
  @Override
  public String getTransport()
  {
    return transport;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#setTransport(java.lang.String)
   */
  @Override
  public void setTransport(String transport)
  {
    checkReadOnlyMode();
    this.transport = transport;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#addBindingOperation(torvatra.model.webservice.wsdl.v12.IBindingOperation)
   */
  @Override
  public IBindingOperation addBindingOperation(IBindingOperation element)
  {
    checkReadOnlyMode();
    if (element == null)
    {
      return null;
    }
    // Null is returned as is and nothing is added. Otherwise the operation gets this binding as
    // its parent before it is appended, and nothing stops the same operation from being added
    // twice.
    element.setParent(this);
    bindingOperations.add(element);
    return element;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBinding#getBindingOperations()
   */
  @Override
  public List<IBindingOperation> getBindingOperations()
  {
    // The internal list itself is returned, not a copy, so changes made through it alter this
    // binding.
    return bindingOperations;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    // The list prints through each element's toString, so binding B with an operation op that
    // holds one input in prints as B [op [in][][]].
    return getName() + " " + bindingOperations;
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public BindingImpl clone()
  {
    BindingImpl sym = (BindingImpl)super.clone();
    // A fresh list of cloned operations means the clone shares no operation objects with the
    // original; portType is not copied by this method.
    sym.bindingOperations = new ArrayList<IBindingOperation>();
    for (IBindingOperation e : bindingOperations)
    {
      sym.bindingOperations.add(e.clone());
    }
    return sym;
  }

  /**
   * @see torvatra.model.IModelElementReference#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    initReferences();
    // The operations are added before the port type, which fixes their order in the returned list.
    addReference(bindingOperations);
    addReference(portType);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    // The operations are made read-only before the binding itself.
    readOnly(bindingOperations);
    super.readOnly();
  }
}
