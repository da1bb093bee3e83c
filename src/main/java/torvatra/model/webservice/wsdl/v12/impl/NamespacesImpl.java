/*
 * Collects the namespace declarations of a WSDL document, keyed by prefix, together with the
 * target namespace URI and its prefix. addNamespace normalises the prefix and files each
 * declaration in the map. getNamespaces, toString and clone walk the map's values, while equals
 * and hashCode compare the map as a whole. Setters go through the read-only check, and readOnly
 * locks the declarations before the container.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.INamespace;
import torvatra.model.webservice.wsdl.v12.INamespaces;
import torvatra.util.NaturalOrderMap;

/**
 * Implementation of {@link INamespaces}: the namespaces by prefix, in the order they were added.
 */
public class NamespacesImpl extends AbstractWebserviceModelElementReferenceImpl implements INamespaces
{
  /** the serial version id */
  private static final long serialVersionUID = 6287450120371994418L;

  /** the namespaces by prefix */
  private Map<String, INamespace> namespaces;

  /** the target namespace URI */
  private String targetNamespace;

  /** the target namespace prefix */
  private String targetNamespaceName;

  /**
   * Creates empty namespaces.
   */
  public NamespacesImpl()
  {
    super("namespaces", null);
    namespaces = new NaturalOrderMap<String, INamespace>();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.INamespaces#addNamespace(torvatra.model.webservice.wsdl.v12.INamespace)
   */
  @Override
  public INamespace addNamespace(INamespace namespace)
  {
    checkReadOnlyMode();
    if (namespace == null)
    {
      return null;
    }
    // A null prefix and an empty prefix both become the key "", so they name the same
    // default-namespace entry, and no key is ever null.
    String prefix = (namespace.getPrefix() == null) ? "" : namespace.getPrefix();
    namespace.setParent(this);
    // Map.put replaces an entry with the same prefix, so adding a declaration for tns twice keeps
    // only the second URI.
    namespaces.put(prefix, namespace);
    return namespace;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.INamespaces#getNamespaces()
   */
  @Override
  public List<INamespace> getNamespaces()
  {
    // Returns a new list, so changing it leaves the map untouched.
    return new ArrayList<INamespace>(namespaces.values());
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.INamespaces#getTargetNamespace()
   */
  @Override
  public String getTargetNamespace()
  {
    return targetNamespace;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.INamespaces#setTargetNamespace(java.lang.String)
   */
  @Override
  public void setTargetNamespace(String targetNamespace)
  {
    checkReadOnlyMode();
    this.targetNamespace = targetNamespace;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.INamespaces#getTargetNamespaceName()
   */
  @Override
  public String getTargetNamespaceName()
  {
    return targetNamespaceName;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.INamespaces#setTargetNamespaceName(java.lang.String)
   */
  @Override
  public void setTargetNamespaceName(String targetNamespaceName)
  {
    checkReadOnlyMode();
    this.targetNamespaceName = targetNamespaceName;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#hashCode()
   */
  @Override
  public int hashCode()
  {
    // Uses the map and the target namespace only; equal objects still hash alike, since equals
    // compares both of these as well.
    return namespaces.hashCode() * 1000003 + (targetNamespace == null ? 0 : targetNamespace.hashCode());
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
    NamespacesImpl other = (NamespacesImpl)oth;
    // Null-safe comparison of both target fields; two nulls count as equal.
    return namespaces.equals(other.namespaces)
           && ((targetNamespace == null) ? (other.targetNamespace == null) : targetNamespace.equals(other.targetNamespace))
           && ((targetNamespaceName == null) ? (other.targetNamespaceName == null) : targetNamespaceName.equals(other.targetNamespaceName));
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    if (targetNamespace != null)
    {
      // Example with target urn:q, a tns declaration for urn:q and a default one for urn:d:
      // targetNamespace="urn:q", then xmlns:tns="urn:q", then xmlns="urn:d", each on its own line
      // ending in a newline.
      buffer.append("targetNamespace=\"").append(targetNamespace).append("\"\n");
    }
    for (INamespace n : namespaces.values())
    {
      buffer.append(n).append("\n");
    }
    return buffer.toString();
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public NamespacesImpl clone()
  {
    NamespacesImpl sym = (NamespacesImpl)super.clone();
    // The copy gets its own map with each declaration cloned under the same prefix, so adding or
    // replacing a declaration in one map does not affect the other.
    sym.namespaces = new NaturalOrderMap<String, INamespace>();
    for (Map.Entry<String, INamespace> e : namespaces.entrySet())
    {
      sym.namespaces.put(e.getKey(), e.getValue().clone());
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
    addReference(namespaces);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    // Declarations first, then the container.
    readOnly(namespaces);
    super.readOnly();
  }
}
