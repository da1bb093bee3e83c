/*
 * Models a WSDL message as a named element holding an ordered list of parts. The plain name and
 * the qualified name are kept in step, since each setter updates both, so either can be read after
 * either is set. Parts join through addPart, which makes this message their parent, and clone,
 * getReferences and readOnly all walk that same list.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.ArrayList;
import java.util.List;
import javax.xml.namespace.QName;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IMessage;
import torvatra.model.webservice.wsdl.v12.IPart;

/**
 * Implementation of {@link IMessage}: a message and its parts.
 */
public class MessageImpl extends AbstractWebserviceModelElementReferenceImpl implements IMessage
{
  /** the serial version id */
  private static final long serialVersionUID = 1L;

  /** the qualified name */
  private QName qname;

  /** the parts */
  private List<IPart> parts = new ArrayList<IPart>();

  /**
   * Creates an empty element.
   */
  public MessageImpl()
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
    // QName(String) gives an empty namespace URI, so setName("GetQuoteIn") yields a qualified name
    // with local part GetQuoteIn and no namespace.
    qname = (name == null) ? null : new QName(name);
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IMessage#getQName()
   */
  @Override
  public QName getQName()
  {
    return qname;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IMessage#setQName(javax.xml.namespace.QName)
   */
  @Override
  public void setQName(QName qname)
  {
    checkReadOnlyMode();
    this.qname = qname;
    // super.setName is used because this class's setName would rebuild the qualified name from the
    // local part alone and drop the namespace URI just stored.
    super.setName((qname == null) ? null : qname.getLocalPart());
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IMessage#addPart(torvatra.model.webservice.wsdl.v12.IPart)
   */
  @Override
  public IPart addPart(IPart element)
  {
    checkReadOnlyMode();
    if (element == null)
    {
      // A null part adds nothing and null is returned.
      return null;
    }
    element.setParent(this);
    parts.add(element);
    return element;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IMessage#getParts()
   */
  @Override
  public List<IPart> getParts()
  {
    // Returns the live list, not a copy; adding to it directly skips the parent link and the
    // read-only check.
    return parts;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    return getName() + " " + parts;
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public MessageImpl clone()
  {
    MessageImpl sym = (MessageImpl)super.clone();
    // super.clone leaves the copy sharing this list, so it gets a fresh list of cloned parts.
    sym.parts = new ArrayList<IPart>();
    for (IPart e : parts)
    {
      sym.parts.add(e.clone());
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
    addReference(parts);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    // Parts are made read-only before this message itself.
    readOnly(parts);
    super.readOnly();
  }
}
