package torvatra.xml;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.UserDataHandler;

/**
 * A document type declaration (&lt;!DOCTYPE name PUBLIC "publicId" "systemId" [internalSubset]&gt;)
 * which is not bound to a document. It carries only the four declaration values; it has no
 * parent, children, entities or notations, and the tree changing methods are not supported.
 */
public class XMLDocumentType implements DocumentType
{
  /** The empty node list. */
  private static final NodeList EMPTY_NODE_LIST = new NodeList()
  {
    /** {@inheritDoc} */
    @Override
    public Node item(int index)
    {
      // Every index is out of range for an empty list, and NodeList returns null there instead of
      // throwing.
      return null;
    }

    /** {@inheritDoc} */
    @Override
    public int getLength()
    {
      return 0;
    }
  };

  /** The name of the root element. */
  private final String name;

  /** The public id. */
  private final String publicId;

  /** The system id. */
  private final String systemId;

  /** The internal subset. */
  private final String internalSubset;

  /**
   * Creates the document type.
   *
   * @param name the name of the root element.
   * @param publicId the public id, can be null.
   * @param systemId the system id, can be null.
   * @param internalSubset the internal subset, can be null.
   */
  public XMLDocumentType(String name, String publicId, String systemId, String internalSubset)
  {
    // No value is checked; a null name is written as "null" by toString.
    this.name = name;
    this.publicId = publicId;
    this.systemId = systemId;
    this.internalSubset = internalSubset;
  }

  /** {@inheritDoc} */
  @Override
  public String getName()
  {
    return name;
  }

  /** {@inheritDoc} */
  @Override
  public String getPublicId()
  {
    return publicId;
  }

  /** {@inheritDoc} */
  @Override
  public String getSystemId()
  {
    return systemId;
  }

  /** {@inheritDoc} */
  @Override
  public String getInternalSubset()
  {
    return internalSubset;
  }

  /** {@inheritDoc} */
  @Override
  public NamedNodeMap getEntities()
  {
    // Null, not an empty map, for entities and notations, so callers need a null check.
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public NamedNodeMap getNotations()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public String getNodeName()
  {
    // The node name of a document type is its declared root element name, as DOM defines.
    return name;
  }

  /** {@inheritDoc} */
  @Override
  public String getNodeValue()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public void setNodeValue(String nodeValue)
  {
    // a document type has no value; setting it has no effect (DOM level 3)
  }

  /** {@inheritDoc} */
  @Override
  public short getNodeType()
  {
    return Node.DOCUMENT_TYPE_NODE;
  }

  /** {@inheritDoc} */
  @Override
  public Node getParentNode()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public NodeList getChildNodes()
  {
    return EMPTY_NODE_LIST;
  }

  /** {@inheritDoc} */
  @Override
  public Node getFirstChild()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public Node getLastChild()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public Node getPreviousSibling()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public Node getNextSibling()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public NamedNodeMap getAttributes()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public Document getOwnerDocument()
  {
    // Never part of a document, which is what makes it detached.
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public Node insertBefore(Node newChild, Node refChild)
  {
    // All tree changes throw NOT_SUPPORTED_ERR; only the value setters are silent no-ops.
    throw notSupported();
  }

  /** {@inheritDoc} */
  @Override
  public Node replaceChild(Node newChild, Node oldChild)
  {
    throw notSupported();
  }

  /** {@inheritDoc} */
  @Override
  public Node removeChild(Node oldChild)
  {
    throw notSupported();
  }

  /** {@inheritDoc} */
  @Override
  public Node appendChild(Node newChild)
  {
    throw notSupported();
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasChildNodes()
  {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public Node cloneNode(boolean deep)
  {
    // The deep flag does not matter without children; the copy is a new object, so isSameNode is
    // false while isEqualNode is true.
    return new XMLDocumentType(name, publicId, systemId, internalSubset);
  }

  /** {@inheritDoc} */
  @Override
  public void normalize()
  {
    // no children to normalize
  }

  /** {@inheritDoc} */
  @Override
  public boolean isSupported(String feature, String version)
  {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public String getNamespaceURI()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public String getPrefix()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public void setPrefix(String prefix)
  {
    // Unlike the value setters, this throws.
    throw notSupported();
  }

  /** {@inheritDoc} */
  @Override
  public String getLocalName()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public boolean hasAttributes()
  {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public String getBaseURI()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public short compareDocumentPosition(Node other)
  {
    // Throws because the node has no position in any document.
    throw notSupported();
  }

  /** {@inheritDoc} */
  @Override
  public String getTextContent()
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public void setTextContent(String textContent)
  {
    // a document type has no text content; setting it has no effect (DOM level 3)
  }

  /** {@inheritDoc} */
  @Override
  public boolean isSameNode(Node other)
  {
    return this == other;
  }

  /** {@inheritDoc} */
  @Override
  public String lookupPrefix(String namespaceURI)
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isDefaultNamespace(String namespaceURI)
  {
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public String lookupNamespaceURI(String prefix)
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public boolean isEqualNode(Node arg)
  {
    // Compares only the four declaration values and accepts any DocumentType implementation;
    // equals is not overridden, so hash collections still use identity.
    if (!(arg instanceof DocumentType))
    {
      return false;
    }
    DocumentType other = (DocumentType)arg;
    return equal(name, other.getName()) && equal(publicId, other.getPublicId()) && equal(systemId, other.getSystemId())
        && equal(internalSubset, other.getInternalSubset());
  }

  /** {@inheritDoc} */
  @Override
  public Object getFeature(String feature, String version)
  {
    return null;
  }

  /** {@inheritDoc} */
  @Override
  public Object setUserData(String key, Object data, UserDataHandler handler)
  {
    // Throws, while getUserData always returns null.
    throw notSupported();
  }

  /** {@inheritDoc} */
  @Override
  public Object getUserData(String key)
  {
    return null;
  }

  /**
   * @return the declaration as written in a document.
   */
  @Override
  public String toString()
  {
    // E.g. name "root", public id "-//P" and system id "r.dtd" give <!DOCTYPE root PUBLIC "-//P"
    // "r.dtd">.
    StringBuilder buffer = new StringBuilder("<!DOCTYPE ").append(name);
    if (publicId != null)
    {
      buffer.append(" PUBLIC \"").append(publicId).append('"');
      // A system id follows a public id without keyword and gets SYSTEM only when alone; a public
      // id alone is written without system id.
      if (systemId != null)
      {
        buffer.append(" \"").append(systemId).append('"');
      }
    }
    else if (systemId != null)
    {
      buffer.append(" SYSTEM \"").append(systemId).append('"');
    }
    if (internalSubset != null)
    {
      // The internal subset is written as given, inside brackets.
      buffer.append(" [").append(internalSubset).append(']');
    }
    return buffer.append('>').toString();
  }

  /**
   * @param a first value, can be null.
   * @param b second value, can be null.
   * @return true if both are null or equal.
   */
  private static boolean equal(String a, String b)
  {
    // Null-safe, so an absent id equals only another absent id.
    return (a == null) ? (b == null) : a.equals(b);
  }

  /**
   * @return the exception for unsupported tree changes.
   */
  private static DOMException notSupported()
  {
    // A new exception each time, so its stack trace shows the calling method.
    return new DOMException(DOMException.NOT_SUPPORTED_ERR, "A detached document type cannot be changed!");
  }
}
