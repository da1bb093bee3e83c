package torvatra.model.webservice.wsdl.v12.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.INamespace;

/**
 * Implementation of {@link INamespace}; the name of the element is the prefix.
 */
public class NamespaceImpl extends AbstractWebserviceModelElementReferenceImpl implements INamespace
{
  /** the serial version id */
  private static final long serialVersionUID = -1740128822397364571L;

  /** the namespace URI */
  private String namespaceURI;

  /**
   * Creates a namespace.
   *
   * @param prefix the prefix (empty for the default namespace)
   * @param namespaceURI the namespace URI
   */
  public NamespaceImpl(String prefix, String namespaceURI)
  {
    super(prefix, null);
    // The element name holds the prefix, so getPrefix returns getName.
    this.namespaceURI = namespaceURI;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.INamespace#getPrefix()
   */
  @Override
  public String getPrefix()
  {
    return getName();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.INamespace#getNamespaceURI()
   */
  @Override
  public String getNamespaceURI()
  {
    return namespaceURI;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#hashCode()
   */
  @Override
  public int hashCode()
  {
    // 1000003 times the base hash plus the URI hash, with 0 for a null URI.
    return super.hashCode() * 1000003 + (namespaceURI == null ? 0 : namespaceURI.hashCode());
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object oth)
  {
    if (!super.equals(oth))
    {
      return false;
    }
    // The cast assumes super.equals has already returned false for anything that is not a
    // NamespaceImpl.
    String other = ((NamespaceImpl)oth).namespaceURI;
    return (namespaceURI == null) ? (other == null) : namespaceURI.equals(other);
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    // A null or empty prefix gives the default form; prefix "tns" with URI "urn:a" gives
    // xmlns:tns="urn:a", and a null URI prints as "null".
    return "xmlns" + ((getPrefix() == null || getPrefix().length() == 0) ? "" : ":" + getPrefix()) + "=\"" + namespaceURI + "\"";
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public NamespaceImpl clone()
  {
    return (NamespaceImpl)super.clone();
  }

  /**
   * @see torvatra.model.IModelElementReference#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    initReferences();
    return getInternalReferences();
  }
}
