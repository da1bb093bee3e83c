/*
 * Models a WSDL port type as a named element holding an ordered list of operations, with setName
 * and setQName keeping the plain and qualified names in step. Operations enter through
 * addOperation, which makes this port type their parent, and clone, getReferences and readOnly all
 * walk that list.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.ArrayList;
import java.util.List;
import javax.xml.namespace.QName;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IOperation;
import torvatra.model.webservice.wsdl.v12.IPortType;

/**
 * Implementation of {@link IPortType}: a port type and its operations.
 */
public class PortTypeImpl extends AbstractWebserviceModelElementReferenceImpl implements IPortType
{
  /** the serial version id */
  private static final long serialVersionUID = 1L;

  /** the qualified name */
  private QName qname;

  /** the version */
  private String version;

  /** the operations */
  private List<IOperation> operations = new ArrayList<IOperation>();

  /**
   * Creates an empty element.
   */
  public PortTypeImpl()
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
    // A name such as QuotePortType becomes a qualified name with that local part and an empty
    // namespace URI.
    qname = (name == null) ? null : new QName(name);
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPortType#getQName()
   */
  @Override
  public QName getQName()
  {
    return qname;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPortType#setQName(javax.xml.namespace.QName)
   */
  @Override
  public void setQName(QName qname)
  {
    checkReadOnlyMode();
    this.qname = qname;
    // super.setName avoids this class's setName, which would replace the qualified name just
    // stored with one that has no namespace URI.
    super.setName((qname == null) ? null : qname.getLocalPart());
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPortType#setVerison(java.lang.String)
   */
  @Override
  public void setVerison(String version)
  {
    checkReadOnlyMode();
    this.version = version;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPortType#addOperation(torvatra.model.webservice.wsdl.v12.IOperation)
   */
  @Override
  public IOperation addOperation(IOperation element)
  {
    checkReadOnlyMode();
    if (element == null)
    {
      // A null operation is ignored: nothing is added and null is returned.
      return null;
    }
    element.setParent(this);
    operations.add(element);
    return element;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPortType#getOperations()
   */
  @Override
  public List<IOperation> getOperations()
  {
    // The live list is returned; callers adding to it directly skip the parent link and the
    // read-only check.
    return operations;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    // With one OperationImpl getQuote that has no messages, this prints QuotePortType [getQuote
    // [][][]].
    return getName() + " " + operations;
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public PortTypeImpl clone()
  {
    PortTypeImpl sym = (PortTypeImpl)super.clone();
    // Each operation is cloned into a fresh list so the copy does not share the original's list.
    sym.operations = new ArrayList<IOperation>();
    for (IOperation e : operations)
    {
      sym.operations.add(e.clone());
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
    addReference(operations);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    // Operations are locked before this port type.
    readOnly(operations);
    super.readOnly();
  }
}
