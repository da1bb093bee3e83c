package torvatra.xml;

import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helper methods to build and read DOM documents.
 */
public final class XMLUtils
{
  /**
   * Only static methods.
   */
  private XMLUtils()
  {
  }

  /**
   * Creates the root element of a document.
   *
   * @param document the document.
   * @param name the element name.
   * @return the new element.
   */
  public static Element appendChild(Document document, String name)
  {
    Element element = document.createElement(name);
    // The DOM allows only one document element, so a second call on the same document throws
    // instead of adding another root.
    document.appendChild(element);
    return element;
  }

  /**
   * Appends a new child element.
   *
   * @param parent the parent element.
   * @param name the element name.
   * @return the new element.
   */
  public static Element appendChild(Element parent, String name)
  {
    // The element has to be created by the parent's own document; a node from another document
    // makes appendChild throw.
    Element element = parent.getOwnerDocument().createElement(name);
    parent.appendChild(element);
    return element;
  }

  /**
   * Appends a new child element with a text value.
   *
   * @param parent the parent element.
   * @param name the element name.
   * @param value the text, null gives an empty element.
   * @return the new element.
   */
  public static Element appendChild(Element parent, String name, String value)
  {
    Element element = appendChild(parent, name);
    // A null value leaves the element without a text node, so reading it back gives an empty
    // string, not null.
    if (value != null)
    {
      element.appendChild(parent.getOwnerDocument().createTextNode(value));
    }
    return element;
  }

  /**
   * Appends an element (imported first if it belongs to another document).
   *
   * @param parent the parent element.
   * @param child the element to append.
   * @return the appended element.
   */
  public static Element appendChild(Element parent, Element child)
  {
    Element element = child;
    // importNode(..., true) copies the whole subtree into the parent's document and leaves the
    // original untouched. Callers must use the returned element, because in that case it is not
    // the one they passed in.
    if (child.getOwnerDocument() != parent.getOwnerDocument())
    {
      element = (Element)parent.getOwnerDocument().importNode(child, true);
    }
    // If the element is already in this document under another parent, DOM moves it here rather
    // than copying it.
    parent.appendChild(element);
    return element;
  }

  /**
   * Appends a comment to the document (before the root element, if it is added later).
   *
   * @param document the document.
   * @param comment the comment text, null appends nothing.
   * @return the comment node, null if nothing was appended.
   */
  public static Comment appendComment(Document document, String comment)
  {
    if (comment == null)
    {
      return null;
    }
    Comment node = document.createComment(comment);
    // Children of the document keep their insertion order, so a comment added before the root
    // element stays in front of it.
    document.appendChild(node);
    return node;
  }

  /**
   * Appends a text node.
   *
   * @param parent the parent element.
   * @param text the text.
   */
  public static void appendFreeTextElement(Element parent, String text)
  {
    parent.appendChild(parent.getOwnerDocument().createTextNode(text));
  }

  /**
   * Appends a newline text node.
   *
   * @param parent the parent element.
   */
  public static void appendNewlineElement(Element parent)
  {
    appendFreeTextElement(parent, "\n");
  }

  /**
   * Adds a comment to an element.
   *
   * @param parent the parent element.
   * @param comment the comment text.
   * @param refChild the child to insert the comment before; null appends it at the end.
   * @return the comment node.
   */
  public static Comment createXMLComment(Element parent, String comment, Node refChild)
  {
    Comment node = parent.getOwnerDocument().createComment(comment);
    if (refChild == null)
    {
      parent.appendChild(node);
    }
    else
    {
      // refChild has to be a direct child of parent; otherwise insertBefore throws.
      parent.insertBefore(node, refChild);
    }
    return node;
  }

  /**
   * Finds the first element with the given tag name.
   *
   * @param document the document.
   * @param name the tag name.
   * @return the element or null.
   */
  public static Element getElement(Document document, String name)
  {
    // This searches the whole document in document order. item(0) is null when nothing matches,
    // and the cast always holds because only elements are returned.
    return (Element)document.getElementsByTagName(name).item(0);
  }

  /**
   * Finds the first element below the given one with the given tag name.
   *
   * @param element the element to search in, can be null.
   * @param name the tag name.
   * @return the element or null.
   */
  public static Element getElement(Element element, String name)
  {
    if (element == null)
    {
      return null;
    }
    // Only descendants are searched, so the element itself never matches its own name.
    return (Element)element.getElementsByTagName(name).item(0);
  }

  /**
   * Finds all elements below the given one with the given tag name.
   *
   * @param element the element to search in, can be null.
   * @param name the tag name.
   * @return the elements in document order, null if the element is null.
   */
  public static NodeList getNodes(Element element, String name)
  {
    if (element == null)
    {
      return null;
    }
    return element.getElementsByTagName(name);
  }

  /**
   * Reads an attribute.
   *
   * @param element the element.
   * @param name the attribute name.
   * @return the value, null if the attribute is not set.
   */
  public static String getAttributeValue(Element element, String name)
  {
    return getAttributeValue((Node)element, name);
  }

  /**
   * Reads an attribute.
   *
   * @param node the node.
   * @param name the attribute name.
   * @return the value, null if the node is null or has no such attribute.
   */
  public static String getAttributeValue(Node node, String name)
  {
    if (node == null)
    {
      return null;
    }
    NamedNodeMap attributes = node.getAttributes();
    // Nodes other than elements, such as text or comments, have no attribute map.
    if (attributes == null)
    {
      return null;
    }
    Node attribute = attributes.getNamedItem(name);
    if (attribute == null)
    {
      return null;
    }
    // An attribute that is present but empty gives "", which keeps it apart from a missing one.
    return attribute.getNodeValue();
  }

  /**
   * Reads the text of an element.
   *
   * @param element the element, can be null.
   * @return the text content, null for a null element.
   */
  public static String getValue(Element element)
  {
    return getValueFromNode(element);
  }

  /**
   * Reads the text of a node.
   *
   * @param node the node, can be null.
   * @return the text content, null for a null node.
   */
  public static String getValueFromNode(Node node)
  {
    if (node == null)
    {
      return null;
    }
    // This is the concatenated text of all descendants, nested elements included. Comments do not
    // count.
    return node.getTextContent();
  }

  /**
   * Reads the text of the first element below the given one with the given tag name.
   *
   * @param element the element to search in.
   * @param name the tag name.
   * @return the text content, null if there is no such element.
   */
  public static String getValueFromTag(Element element, String name)
  {
    return getValueFromNode(getElement(element, name));
  }
}
