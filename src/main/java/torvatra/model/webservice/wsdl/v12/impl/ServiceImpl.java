/*
 * Models a WSDL service as a named element holding an ordered list of ports, with setName and
 * setQName keeping the plain and qualified names in step. Ports join through addPort, which makes
 * this service their parent, and clone, getReferences and readOnly all walk that list.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.ArrayList;
import java.util.List;
import javax.xml.namespace.QName;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IPort;
import torvatra.model.webservice.wsdl.v12.IService;

/**
 * Implementation of {@link IService}: a service and its ports.
 */
public class ServiceImpl extends AbstractWebserviceModelElementReferenceImpl implements IService
{
  /** the serial version id */
  private static final long serialVersionUID = 1L;

  /** the qualified name */
  private QName qname;

  /** the version */
  private String version;

  /** the ports */
  private List<IPort> ports = new ArrayList<IPort>();

  /**
   * Creates an empty element.
   */
  public ServiceImpl()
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
    // QName(String) leaves the namespace URI empty, so only the local part is set.
    qname = (name == null) ? null : new QName(name);
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IService#getQName()
   */
  @Override
  public QName getQName()
  {
    return qname;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IService#setQName(javax.xml.namespace.QName)
   */
  @Override
  public void setQName(QName qname)
  {
    checkReadOnlyMode();
    this.qname = qname;
    // Calls super.setName so the namespace URI of the given qualified name is kept; this class's
    // setName would overwrite it.
    super.setName((qname == null) ? null : qname.getLocalPart());
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IService#setVerison(java.lang.String)
   */
  @Override
  public void setVerison(String version)
  {
    checkReadOnlyMode();
    this.version = version;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IService#addPort(torvatra.model.webservice.wsdl.v12.IPort)
   */
  @Override
  public IPort addPort(IPort element)
  {
    checkReadOnlyMode();
    if (element == null)
    {
      // Null ports add nothing and return null.
      return null;
    }
    element.setParent(this);
    ports.add(element);
    return element;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IService#getPorts()
   */
  @Override
  public List<IPort> getPorts()
  {
    // Returned without copying; direct additions bypass setParent and the read-only check.
    return ports;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    // With one PortImpl soapPort bound to QuoteBinding, a service QuoteService prints QuoteService
    // [soapPort(QuoteBinding)].
    return getName() + " " + ports;
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public ServiceImpl clone()
  {
    ServiceImpl sym = (ServiceImpl)super.clone();
    // Replaces the list that super.clone left shared with a new one of cloned ports.
    sym.ports = new ArrayList<IPort>();
    for (IPort e : ports)
    {
      sym.ports.add(e.clone());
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
    // Only the ports are registered as references; qname and version are not.
    addReference(ports);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    // Ports are locked before the service itself.
    readOnly(ports);
    super.readOnly();
  }
}
