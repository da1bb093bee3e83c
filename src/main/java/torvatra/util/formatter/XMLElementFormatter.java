package torvatra.util.formatter;

import org.w3c.dom.Element;

/**
 * Writes a DOM element and its children as indented text (see {@link XMLFormatter}), without an
 * XML declaration.
 */
public class XMLElementFormatter extends XMLFormatter
{
  /**
   * Creates an element formatter.
   */
  public XMLElementFormatter()
  {
    super();
  }

  /**
   * Appends the element as text to the content.
   *
   * @param element the element, <code>null</code> is ignored
   */
  public void createElement(Element element)
  {
    if (element != null)
    {
      // No indent or new line is written before the element; it starts at the current position.
      // The level only places its children and its end tag.
      formatNode(element, getIndentLevel());
    }
  }

  /**
   * Clones the formatter.
   *
   * @return the clone
   */
  @Override
  public XMLElementFormatter clone()
  {
    return (XMLElementFormatter) super.clone();
  }
}
