package torvatra.xml;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import torvatra.logger.Logger;
import torvatra.util.NaturalOrderMap;

/**
 * A parsed DOM document whose nodes are selected by XPath expressions. The namespace declarations
 * of the root element (<code>xmlns:prefix</code>, <code>xmlns</code> and
 * <code>targetNamespace</code>) form the namespace context of the expressions.
 */
public class XMLRawDocument
{
  private static final Logger LOG = Logger.getLogger(XMLRawDocument.class);

  /** The document. */
  private final Document document;

  /** The namespace context. */
  private final DocumentNamespaceContext namespaceContext;

  /**
   * Creates the document.
   *
   * @param document the parsed document.
   */
  public XMLRawDocument(Document document)
  {
    this.document = document;
    // Only the root element's declarations are read, once; prefixes declared on descendants cannot
    // be used in expressions. A document without root element gives an empty context.
    this.namespaceContext = new DocumentNamespaceContext(document.getDocumentElement());
  }

  /**
   * @return the namespaces declared at the root element.
   */
  public DocumentNamespaceContext getNamespaceContext()
  {
    return namespaceContext;
  }

  /**
   * Selects nodes relative to the root element.
   *
   * @param expression the XPath expression.
   * @return the found nodes in document order, empty if none or on an invalid expression.
   */
  public List<Node> selectNodes(String expression)
  {
    // Without a root element this returns an empty list through the null node check.
    return selectNodes(document.getDocumentElement(), expression);
  }

  /**
   * Selects nodes relative to the given node.
   *
   * @param node the context node.
   * @param expression the XPath expression.
   * @return the found nodes in document order, empty if none or on an invalid expression.
   */
  public List<Node> selectNodes(Node node, String expression)
  {
    List<Node> result = new ArrayList<Node>();
    if ((node == null) || (expression == null))
    {
      return result;
    }
    try
    {
      // The expression must yield a node set; one returning a number or string, e.g. "count(x)",
      // ends in the catch and gives an empty list.
      NodeList list = (NodeList)createXPath().evaluate(expression, node, XPathConstants.NODESET);
      for (int i = 0; i < list.getLength(); i++)
      {
        result.add(list.item(i));
      }
    }
    catch (XPathExpressionException e)
    {
      // Logged and swallowed, so callers cannot tell an invalid expression from one without match.
      LOG.warn("Invalid XPath expression [" + expression + "]!", e);
    }
    return result;
  }

  /**
   * Reads the text of the first node found relative to the root element.
   *
   * @param expression the XPath expression.
   * @return the text, null if no node is found.
   */
  public String getValueFromNode(String expression)
  {
    return getValueFromNode(document.getDocumentElement(), expression);
  }

  /**
   * Reads the text of the first node found relative to the given node.
   *
   * @param node the context node.
   * @param expression the XPath expression.
   * @return the text, null if no node is found.
   */
  public String getValueFromNode(Node node, String expression)
  {
    List<Node> nodes = selectNodes(node, expression);
    if (nodes.isEmpty())
    {
      return null;
    }
    // Null means no match; an empty element gives "". For an element this is the text of all its
    // descendants, for an attribute its value.
    return nodes.get(0).getTextContent();
  }

  /**
   * @return a new XPath object with the document namespaces.
   */
  private XPath createXPath()
  {
    // A new XPath per call, since XPath objects are not thread safe.
    XPath xpath = XPathFactory.newInstance().newXPath();
    xpath.setNamespaceContext(namespaceContext);
    return xpath;
  }

  /**
   * The namespace declarations of the root element. The key "targetNamespace" holds the value of
   * the targetNamespace attribute; the default namespace has the empty prefix.
   */
  public static class DocumentNamespaceContext implements NamespaceContext
  {
    /** Prefix to namespace URI. */
    private final Map<String, String> namespaces = new NaturalOrderMap<String, String>();

    /**
     * Reads the declarations.
     *
     * @param root the root element, can be null.
     */
    public DocumentNamespaceContext(Element root)
    {
      if (root == null)
      {
        return;
      }
      NamedNodeMap attributes = root.getAttributes();
      for (int i = 0; i < attributes.getLength(); i++)
      {
        Node attribute = attributes.item(i);
        String name = attribute.getNodeName();
        if (name.startsWith(XMLConstants.XMLNS_ATTRIBUTE + ":"))
        {
          // "xmlns:p" is stored under "p"; getNodeName gives the name with its prefix as written.
          namespaces.put(name.substring(XMLConstants.XMLNS_ATTRIBUTE.length() + 1), attribute.getNodeValue());
        }
        else if (XMLConstants.XMLNS_ATTRIBUTE.equals(name))
        {
          // XPath 1.0 does not apply a default namespace to unprefixed names, so this entry is
          // only reached through the empty prefix.
          namespaces.put(XMLConstants.DEFAULT_NS_PREFIX, attribute.getNodeValue());
        }
        else if ("targetNamespace".equals(name))
        {
          // Stored like a prefix, so "targetNamespace:" in an expression resolves to it;
          // getPrefixes(String) leaves it out.
          namespaces.put(name, attribute.getNodeValue());
        }
      }
    }

    /**
     * @return the declared prefixes, in the order of the root element's DOM attributes.
     */
    public Set<String> getPrefixes()
    {
      return Collections.unmodifiableSet(namespaces.keySet());
    }

    /** {@inheritDoc} */
    @Override
    public String getNamespaceURI(String prefix)
    {
      if (prefix == null)
      {
        throw new IllegalArgumentException("The prefix must not be null!");
      }
      // The fixed "xml" and "xmlns" bindings win over any declaration with the same prefix.
      if (XMLConstants.XML_NS_PREFIX.equals(prefix))
      {
        return XMLConstants.XML_NS_URI;
      }
      if (XMLConstants.XMLNS_ATTRIBUTE.equals(prefix))
      {
        return XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
      }
      String uri = namespaces.get(prefix);
      if (uri == null)
      {
        // Unknown prefixes give the empty NULL_NS_URI, not null, as NamespaceContext expects.
        return XMLConstants.NULL_NS_URI;
      }
      return uri;
    }

    /** {@inheritDoc} */
    @Override
    public String getPrefix(String namespaceURI)
    {
      Iterator<String> prefixes = getPrefixes(namespaceURI);
      if (prefixes.hasNext())
      {
        // When several prefixes share a URI, the first in map iteration order wins.
        return prefixes.next();
      }
      return null;
    }

    /** {@inheritDoc} */
    @Override
    public Iterator<String> getPrefixes(String namespaceURI)
    {
      List<String> result = new ArrayList<String>();
      for (Map.Entry<String, String> entry : namespaces.entrySet())
      {
        if (entry.getValue().equals(namespaceURI) && !"targetNamespace".equals(entry.getKey()))
        {
          result.add(entry.getKey());
        }
      }
      return result.iterator();
    }
  }
}
