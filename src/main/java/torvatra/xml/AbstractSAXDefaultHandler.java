package torvatra.xml;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.NaturalOrderMap;

/**
 * SAX handler which keeps the path of the open elements and hands each element start and end to
 * {@link #startNode(String, String, Map, NodePath)} and
 * {@link #endNode(String, String, Stack, NodePath)}. Element names are the qualified names (with
 * prefix) as written in the document.
 */
public abstract class AbstractSAXDefaultHandler extends DefaultHandler
{
  private static final Logger LOG = Logger.getLogger(AbstractSAXDefaultHandler.class);

  /** The log information. */
  private final LogInformation logInfo;

  /** The path of the open elements. */
  private NodePath nodePath;

  /** The text chunks of each open element, the innermost on top. */
  private Stack<Stack<String>> textStack;

  /** Flag: verbose output. */
  private boolean verbose;

  /**
   * Creates the handler.
   *
   * @param logInfo the log information, can be null.
   */
  public AbstractSAXDefaultHandler(LogInformation logInfo)
  {
    this.logInfo = logInfo;
    this.nodePath = new NodePath();
    this.textStack = new Stack<Stack<String>>();
    this.verbose = false;
  }

  /**
   * @return the log information.
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * @param verbose true to log each element start and end.
   */
  public void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * Clears the path, so one handler can parse several documents.
   */
  @Override
  public void startDocument() throws SAXException
  {
    // Fresh structures per document, so elements left open by a document that failed mid-parse do
    // not stay in the next one's path.
    nodePath = new NodePath();
    textStack = new Stack<Stack<String>>();
  }

  /** {@inheritDoc} */
  @Override
  public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException
  {
    String name = nodeName(localName, qName);
    // Pushed before startNode, so the path passed to it already ends with this element.
    nodePath.push(name);
    // Each element gets its own chunk stack; text inside child elements lands on the child's
    // stack, not on this one.
    textStack.push(new Stack<String>());

    Map<String, String> attributeMap = new NaturalOrderMap<String, String>();
    for (int i = 0; i < attributes.getLength(); i++)
    {
      // Attribute keys follow the same qualified-or-local rule as element names.
      attributeMap.put(nodeName(attributes.getLocalName(i), attributes.getQName(i)), attributes.getValue(i));
    }
    // Checked first so the path and map strings are only built when they are logged.
    if (verbose && LOG.isDebugEnabled())
    {
      LOG.debug(logInfo, "start " + nodePath + " " + attributeMap);
    }
    startNode(uri, name, attributeMap, nodePath);
  }

  /** {@inheritDoc} */
  @Override
  public void characters(char[] ch, int start, int length) throws SAXException
  {
    // Text outside the root element is dropped. A parser may split one text into several calls, so
    // an element can receive several chunks.
    if (!textStack.isEmpty() && (length > 0))
    {
      textStack.peek().push(new String(ch, start, length));
    }
  }

  /** {@inheritDoc} */
  @Override
  public void endElement(String uri, String localName, String qName) throws SAXException
  {
    String name = nodeName(localName, qName);
    // The empty fallback keeps an end event without a matching start from throwing.
    Stack<String> text = textStack.isEmpty() ? new Stack<String>() : textStack.pop();
    if (verbose && LOG.isDebugEnabled())
    {
      LOG.debug(logInfo, "end " + nodePath);
    }
    // endNode runs before the pop so the path still ends with this element; swapping the two would
    // hand subclasses the parent's path.
    endNode(uri, name, text, nodePath);
    nodePath.pop();
  }

  /**
   * Called after an element start; the path ends with the element.
   *
   * @param uri the namespace URI (empty if none or the parser is not namespace aware).
   * @param nodeName the element name.
   * @param attributeMap the attributes by name, in document order.
   * @param nodePath the path of the open elements.
   */
  protected abstract void startNode(String uri, String nodeName, Map<String, String> attributeMap, NodePath nodePath);

  /**
   * Called at an element end; the path still ends with the element.
   *
   * @param uri the namespace URI (empty if none or the parser is not namespace aware).
   * @param nodeName the element name.
   * @param textElementStack the text chunks of the element in reading order, the last on top.
   * @param nodePath the path of the open elements.
   */
  protected abstract void endNode(String uri, String nodeName, Stack<String> textElementStack, NodePath nodePath);

  /**
   * @param localName the local name.
   * @param qName the qualified name.
   * @return the qualified name, or the local name if the parser gave no qualified name.
   */
  private static String nodeName(String localName, String qName)
  {
    // If the parser reports no qualified name, the local name is used, which lacks the prefix, so
    // names depend on the parser settings.
    if ((qName != null) && (qName.length() > 0))
    {
      return qName;
    }
    return localName;
  }

  /**
   * The names of the open elements from the root to the current one.
   */
  public static class NodePath
  {
    /** The element names. */
    private final List<String> nodes = new ArrayList<String>();

    /**
     * @param name the element name to add.
     */
    void push(String name)
    {
      nodes.add(name);
    }

    /**
     * Removes the current element.
     */
    void pop()
    {
      // Popping an empty path does nothing, so unbalanced ends cannot throw here.
      if (!nodes.isEmpty())
      {
        nodes.remove(nodes.size() - 1);
      }
    }

    /**
     * @param name the element name.
     * @return true if an open element has this name.
     */
    public boolean contains(String name)
    {
      // Compares exact names, prefix included, so "a:item" does not match "item".
      return nodes.contains(name);
    }

    /**
     * @return the name of the current (innermost) element, null outside the root.
     */
    public String getCurrentNode()
    {
      if (nodes.isEmpty())
      {
        return null;
      }
      return nodes.get(nodes.size() - 1);
    }

    /**
     * @return the number of open elements.
     */
    public int size()
    {
      return nodes.size();
    }

    /**
     * @return the path like "/root/child/current".
     */
    @Override
    public String toString()
    {
      StringBuilder buffer = new StringBuilder();
      for (String node : nodes)
      {
        buffer.append('/').append(node);
      }
      return buffer.toString();
    }
  }
}
