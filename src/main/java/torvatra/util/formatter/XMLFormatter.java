package torvatra.util.formatter;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes XML (and HTML) text into the content. DOM nodes are written as indented text: an
 * element with element children puts each child on its own line one level deeper and drops text
 * that is only white space. An element whose children include other text (mixed content) is
 * written as it is, so text that was laid out on purpose keeps its form.
 */
public class XMLFormatter extends AbstractStringFileFormatter
{
  /** Write characters outside of ASCII as character references. */
  private boolean convertCharacters;

  /**
   * Creates an XML formatter with new line "\n", two blanks per level and no line limit.
   */
  public XMLFormatter()
  {
    this(false);
  }

  /**
   * Creates an XML formatter with new line "\n", two blanks per level and no line limit.
   *
   * @param convertCharacters <code>true</code> writes characters outside of ASCII as character references
   */
  protected XMLFormatter(boolean convertCharacters)
  {
    super("\n", " ", 2, 0, 0);
    this.convertCharacters = convertCharacters;
  }

  /**
   * Writes a node and its children, starting at the given indent level. The node starts at the
   * current position of the content; no new line is written after it.
   *
   * @param node the node
   * @param level the indent level of the node
   */
  protected void formatNode(Node node, int level)
  {
    switch (node.getNodeType())
    {
      case Node.ELEMENT_NODE:
        formatElement(node, level);
        break;
      case Node.TEXT_NODE:
        // Only text nodes are escaped. CDATA sections, comments and processing instructions are
        // written as they are, because escaping would change their content.
        addContent(escape(node.getNodeValue(), false));
        break;
      case Node.CDATA_SECTION_NODE:
        addContent("<![CDATA[" + node.getNodeValue() + "]]>");
        break;
      case Node.COMMENT_NODE:
        addContent("<!--" + node.getNodeValue() + "-->");
        break;
      case Node.PROCESSING_INSTRUCTION_NODE:
        addContent("<?" + node.getNodeName() + " " + node.getNodeValue() + "?>");
        break;
      case Node.ENTITY_REFERENCE_NODE:
        addContent("&" + node.getNodeName() + ";");
        break;
      default:
        // document, document type and fragment nodes are written by their callers
        break;
    }
  }

  /**
   * Writes an element.
   *
   * @param element the element
   * @param level the indent level of the element
   */
  private void formatElement(Node element, int level)
  {
    String startTag = createStartTag(element, level);
    NodeList children = element.getChildNodes();
    // An element without children is written as an empty element tag.
    if (children.getLength() == 0)
    {
      addContent(startTag + "/>");
      return;
    }
    addContent(startTag + ">");

    boolean hasElement = false;
    boolean hasText = false;
    for (int i = 0; i < children.getLength(); i++)
    {
      Node child = children.item(i);
      if (child.getNodeType() == Node.TEXT_NODE)
      {
        // Text that is only white space does not count as text, so the layout white space of an
        // indented source does not block re-indenting.
        hasText |= !child.getNodeValue().trim().isEmpty();
      }
      else
      {
        // CDATA sections and entity references count as inline content, not as elements. Comments
        // and processing instructions count as elements.
        hasElement |= (child.getNodeType() != Node.CDATA_SECTION_NODE) && (child.getNodeType() != Node.ENTITY_REFERENCE_NODE);
      }
    }

    // Children are put on indented lines only when there is no real text. The white space text
    // nodes between them are dropped and replaced by new indentation.
    if (hasElement && !hasText)
    {
      for (int i = 0; i < children.getLength(); i++)
      {
        Node child = children.item(i);
        if (child.getNodeType() != Node.TEXT_NODE)
        {
          addContent(getNewLine() + getIndent(level + 1));
          formatNode(child, level + 1);
        }
      }
      addContent(getNewLine() + getIndent(level));
    }
    else
    {
      // Mixed content is written unchanged, without new lines. The deeper level only affects the
      // closing tags and attribute wrapping of nested elements.
      for (int i = 0; i < children.getLength(); i++)
      {
        formatNode(children.item(i), level + 1);
      }
    }
    addContent("</" + element.getNodeName() + ">");
  }

  /**
   * Creates the start tag without its closing bracket. If the tag passes the maximum line length
   * each attribute goes on its own line, one level deeper than the element.
   *
   * @param element the element
   * @param level the indent level of the element
   * @return the start tag
   */
  private String createStartTag(Node element, int level)
  {
    StringBuilder tag = new StringBuilder("<" + element.getNodeName());
    NamedNodeMap attributes = element.getAttributes();
    int count = (attributes == null) ? 0 : attributes.getLength();
    String[] attributeText = new String[count];
    // The length counts the indent, "<" and the name, and 1 for the closing bracket. Each
    // attribute adds 1 for its leading blank.
    int length = getIndent(level).length() + tag.length() + 1;
    for (int i = 0; i < count; i++)
    {
      Attr a = (Attr) attributes.item(i);
      attributeText[i] = a.getName() + "=\"" + escape(a.getValue(), true) + "\"";
      length += attributeText[i].length() + 1;
    }
    // The tag wraps only when a line limit is set (0 means none), the limit is passed, and there
    // are at least two attributes. The first attribute stays on the tag line.
    boolean wrap = (getLineMaxLength() > 0) && (length > getLineMaxLength()) && (count > 1);
    for (int i = 0; i < count; i++)
    {
      if (wrap && (i > 0))
      {
        tag.append(getNewLine()).append(getIndent(level + 1));
      }
      else
      {
        tag.append(' ');
      }
      tag.append(attributeText[i]);
    }
    return tag.toString();
  }

  /**
   * Escapes the XML special characters of a text.
   *
   * @param text the text
   * @param attribute <code>true</code> if the text is an attribute value
   * @return the escaped text
   */
  protected String escape(String text, boolean attribute)
  {
    // A null value is written as empty text.
    if (text == null)
    {
      return "";
    }
    StringBuilder b = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      if (c == '&')
      {
        b.append("&amp;");
      }
      else if (c == '<')
      {
        b.append("&lt;");
      }
      else if (c == '>' && !attribute)
      {
        b.append("&gt;");
      }
      else if (c == '"' && attribute)
      {
        b.append("&quot;");
      }
      else if (convertCharacters && (c > 127))
      {
        // A surrogate pair becomes one reference for the whole code point, and the low surrogate
        // is then skipped. For example, U+1F600 gives "&#128512;".
        int codePoint = text.codePointAt(i);
        b.append("&#").append(codePoint).append(';');
        i += Character.charCount(codePoint) - 1;
      }
      else
      {
        b.append(c);
      }
    }
    return b.toString();
  }

  /**
   * Clones the formatter.
   *
   * @return the clone
   */
  @Override
  public XMLFormatter clone()
  {
    return (XMLFormatter) super.clone();
  }
}
