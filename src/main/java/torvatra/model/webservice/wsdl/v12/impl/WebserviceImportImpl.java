/*
 * Models one WSDL import as a model element that holds a namespace URI, a location URI and the
 * imported definition. Each setter calls checkReadOnlyMode before assigning, and readOnly freezes
 * the held definition before the element itself. equals, hashCode and clone each cover the three
 * fields on top of the superclass state, and clone copies the definition through the definition's
 * own clone. toString shows only the two URIs, and getReferences rebuilds the inherited reference
 * list so that it holds the definition.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IDefinition;
import torvatra.model.webservice.wsdl.v12.IWebserviceImport;

/**
 * Implementation of {@link IWebserviceImport}.
 * 
 */
public class WebserviceImportImpl extends AbstractWebserviceModelElementReferenceImpl
  implements IWebserviceImport
{
  /** the serial version id */
  private static final long serialVersionUID = 1389003348101297502L;

  // the used namespace uri
  private String namespaceURI;

  // the used location uri
  private String locationURI;

  // the used definition
  private IDefinition definition;
  

  /**
   * Default constructor.
   */
  public WebserviceImportImpl()
  {
    namespaceURI = null;
    locationURI = null;
    definition = null;
  }

  public void setNamespaceURI(String namespaceURI)
  {
    // The check runs before the assignment, so if it throws, the field keeps its old value.
    checkReadOnlyMode();
    this.namespaceURI = namespaceURI;
  }

  public String getNamespaceURI()
  {
    return namespaceURI;
  }

  public void setLocationURI(String locationURI)
  {
    checkReadOnlyMode();
    this.locationURI = locationURI;
  }

  public String getLocationURI()
  {
    return locationURI;
  }

  public void setDefinition(IDefinition definition)
  {
    checkReadOnlyMode();
    this.definition = definition;
  }

  public IDefinition getDefinition()
  {
    return definition;
  }

  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    // The two URIs are appended with no separator between them, so "urn:a" and "a.wsdl" print as
    // "urn:aa.wsdl".
    buffer.append(super.toString());
    buffer.append("\n");
    if (namespaceURI != null)
    {
      buffer.append(namespaceURI.toString());
    }
    if (locationURI != null)
    {
      buffer.append(locationURI.toString());
    }
    return buffer.toString();
  }

  public int hashCode()
  {
    // Each non-null field folds in as result * 1000003 + hash, wrapping on int overflow; with a
    // super hash of 1 and a namespace hash of 2, the result is 1000005. A null field is skipped
    // and adds nothing.
    int PRIME = 1000003;
    int result = super.hashCode();

    if (namespaceURI != null)
    {
      result = PRIME * result + namespaceURI.hashCode();
    }
    if (locationURI != null)
    {
      result = PRIME * result + locationURI.hashCode();
    }
    if (definition != null)
    {
      result = PRIME * result + definition.hashCode();
    }

    return result;
  }

  public boolean equals(Object oth)
  {
    if (this == oth)
    {
      return true;
    }

    if (! super.equals(oth))
    {
      return false;
    }

    // This line is reached only after super.equals accepted oth; the cast throws
    // ClassCastException if oth is not a WebserviceImportImpl.
    WebserviceImportImpl other = (WebserviceImportImpl)oth;
    if (namespaceURI == null)
    {
      if (other.namespaceURI != null)
      {
        return false;
      }
    }
    else if (! namespaceURI.equals(other.namespaceURI))
    {
      return false;
    }

    if (locationURI == null)
    {
      if (other.locationURI != null)
      {
        return false;
      }
    }
    else if (! locationURI.equals(other.locationURI))
    {
      return false;
    }
    
    if (definition == null)
    {
      if (other.definition != null)
      {
        return false;
      }
    }
    else if (! definition.equals(other.definition))
    {
      return false;
    }

    return true;
  }

  public WebserviceImportImpl clone()
  {
    WebserviceImportImpl sym = (WebserviceImportImpl)super.clone();

    // The URI strings are immutable, so sharing them is enough; only the definition is copied.
    sym.namespaceURI = namespaceURI;
    sym.locationURI = locationURI;
    if (definition != null)
    {
      sym.definition = definition.clone();
    }

    return sym;
  }

  public List<IModelElementReference> getReferences() 
  {
    // The list is reset before the definition is added, so repeated calls do not pile up entries.
    initReferences();
    addReference(definition);
    return getInternalReferences();
  }

  @Override
  public void readOnly()
  {
    // The definition is frozen first, then this element.
    readOnly(definition);
    super.readOnly();
  }
  
}
