package torvatra.parser.language.html;

import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;

/**
 * The classes extends HTMLEditorKit.ParserCallback and implements default handling.
 * 
 */
public abstract class AbstractParserCallback extends HTMLEditorKit.ParserCallback
{
  /** The log information for getLogger() call. */
  private LogInformation logInfo;

  /** Flag: verbose log. */
  private boolean verbose = false;

  /** The stack. */
  private Stack<HTML.Tag> tagStack;

  /** attr. */
  @SuppressWarnings("unchecked")
  private Map<HTML.Tag, Map<String, String>> tagAttributes;

  /**
   * Init.
   * 
   * @param logInfo the log information of the current document, needed for getLogger() call.
   */
  @SuppressWarnings("unchecked")
  public AbstractParserCallback(LogInformation logInfo)
  {
    this.logInfo = logInfo;
    tagStack = new Stack<HTML.Tag>();
    // Attributes are keyed by tag type, not by stack position. A nested tag of the same type
    // replaces the outer one's attributes, and entries are never removed on end tags.
    // ConcurrentHashMap rejects null keys and values.
    tagAttributes = new ConcurrentHashMap<HTML.Tag, Map<String, String>>();
  }

  /**
   * @return the log information.
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * Turns on/off the verbose output.
   * 
   * @param verbose flag to turn the log on.
   */
  public void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * @return true if verbose is on.
   */
  public boolean isVerbose()
  {
    return verbose;
  }

  // --- Callback API ---

  @Override
  public void flush()
  {
    // nothing to do
  }

  @Override
  public void handleText(final char[] data, final int pos)
  {
    if (verbose)
    {
      getLogger().info(logInfo, "[" + pos + "] handleText: [" + new String(data) + "]");
    }
  }

  @Override
  public void handleComment(final char[] data, final int pos)
  {
    if (verbose)
    {
      getLogger().info(logInfo, "[" + pos + "] handleComment: [" + new String(data) + "]");
    }
  }

  @Override
  public void handleStartTag(final HTML.Tag t, final MutableAttributeSet a, final int pos)
  {
    if (verbose)
    {
      Logger log = getLogger();
      log.info(logInfo, "[" + pos + "] handleStartTag <" + t + ">: [" + a + "]");
      log.increaseHierarchyLevel(logInfo);
    }
    // filter must give the same answer for a tag's start and end, otherwise handleEndTag pops an
    // unrelated entry.
    if (!filter(t))
    {
      tagStack.push(t);
      tagAttributes.put(t, createEntryMap(a));
    }
  }

  @Override
  public void handleEndTag(final HTML.Tag t, final int pos)
  {
    if (verbose)
    {
      Logger log = getLogger();
      log.info(logInfo, "[" + pos + "] handleEndTag <" + t + ">");
      log.increaseHierarchyLevel(logInfo);
    }
    if (!filter(t))
    {
      // An end tag on an empty stack makes pop throw EmptyStackException. On a mismatch the popped
      // tag is still removed, so only the depth stays in step.
      HTML.Tag tag = tagStack.pop();
      if (!tag.equals(t))
      {
        getLogger().warn(logInfo, "[" + pos + "] end tag does not map to the tag in the stack: " + t + " != " + tag);
      }
    }
  }

  /**
   * Simple tags never touch the stack.
   */
  @Override
  public void handleSimpleTag(final HTML.Tag t, final MutableAttributeSet a, final int pos)
  {
    if (verbose)
    {
      getLogger().info(logInfo, "[" + pos + "] handleSimpleTag <" + t + ">: [" + a + "]");
    }
  }

  @Override
  public void handleError(final String errorMsg, final int pos)
  {
    if (verbose)
    {
      getLogger().info(logInfo, "[" + pos + "] handleError: [" + errorMsg + "]");
    }
  }

  @Override
  public void handleEndOfLineString(final String eol)
  {
    if (verbose)
    {
      getLogger().info(logInfo, "handleEndOfLineString: [" + eol + "]");
    }
  }

  /**
   * Allows to filter tags from the stack.
   * 
   * @param tag the tag.
   * @return true if the tag should be filtered (default: no filtering)
   */
  public boolean filter(HTML.Tag tag)
  {
    return false;
  }

  /**
   * @return theStack.
   */
  public Stack getTagStack()
  {
    return tagStack;
  }

  /**
   * @return true if tags on stack.
   */
  public boolean hasTagsOnStack()
  {
    try
    {
      if (!tagStack.isEmpty())
      {
        return true;
      }
      return false;
    }
    catch (EmptyStackException e)
    {
      return false;
    }
  }

  /**
   * @return the tag stack size.
   */
  public int getTagStackSize()
  {
    return tagStack.size();
  }

  /**
   * @return the tag stack entry for the position of the current tag.
   */
  public TagEntry getLastTagStackEntry()
  {
    // On an empty stack the position is -1, but getTagStackEntry returns null before using it.
    return getTagStackEntry(getTagStackSize() - 1);
  }

  /**
   * @param position the position (of the last element).
   * @return the tag stack entry for the position.
   */
  public TagEntry getTagStackEntry(int position)
  {
    if (!hasTagsOnStack())
    {
      return null;
    }
    // Position counts from the bottom (0 = outermost) and is clamped to the top: with 3 tags,
    // position 5 reads index 2. A negative position makes Stack.get throw.
    int pos = tagStack.size() - 1;
    if (position < pos)
    {
      pos = position;
    }
    HTML.Tag tag = tagStack.get(pos);
    Map attr = null;
    // The attributes come from the latest start of this tag type, which may belong to a different
    // element.
    if (!tagAttributes.isEmpty() && tag != null && tagAttributes.containsKey(tag))
    {
      attr = tagAttributes.get(tag);
    }
    return new TagEntry(tag, attr);
  }

  /**
   * Returns the TAGs on the stack as trace information.
   * 
   * @return the TAGs on the stack as trace information.
   */
  public String getTagStackTrace()
  {
    StringBuffer buffer = new StringBuffer();
    for (int i = 0; i < getTagStackSize(); i++)
    {
      // 2 Blanks per level
      buffer.append(StringHelper.prepareString(i * 2, ' ') + ("-->" + getTagStack().get(i)).toUpperCase() + "\n");
    }
    return buffer.toString();
  }

  /**
   * Creates a map from the attributes.
   * 
   * @param set the attribute set
   * @return the map
   */
  @SuppressWarnings("unchecked")
  protected Map<String, String> createEntryMap(MutableAttributeSet set)
  {
    Map<String, String> attributes = new NaturalOrderMap<String, String>();
    Enumeration e = set.getAttributeNames();

    while (e.hasMoreElements())
    {
      Object attr = e.nextElement();
      String d = "" + set.getAttribute(attr);
      // Names are upper-cased, so names differing only in case collapse to the last value read.
      attributes.put(attr.toString().toUpperCase(), d);
    }
    return attributes;
  }

  /**
   * @return the logger to use.
   */
  abstract protected Logger getLogger();
  
  /**
   * Internal container class.
   */
  public class TagEntry
  {
    private HTML.Tag tag;
    private Map attributes;

    /**
     * Non-static inner class: creating one needs an enclosing callback instance.
     */
    public TagEntry(HTML.Tag tag, Map attributes)
    {
      this.tag = tag;
      this.attributes = attributes;
    }

    public HTML.Tag getTag()
    {
      return tag;
    }

    public Map getAttributes()
    {
      return attributes;
    }

    public boolean hasAttributes()
    {
      return attributes != null && !attributes.isEmpty();
    }

    @Override
    public int hashCode()
    {
      // Uses the same fields as equals. A null field is skipped, which matches equals treating two
      // nulls as equal.
      final int PRIME = 1000003;
      int result = 42;

      if (tag != null)
      {
        result = PRIME * result + tag.hashCode();
      }
      if (attributes != null)
      {
        result = PRIME * result + attributes.hashCode();
      }
      return result;
    }

    @SuppressWarnings("unchecked")
    @Override
    public boolean equals(Object other)
    {
      if (this == other)
      {
        return true;
      }
      if (!(other instanceof TagEntry))
      {
        return false;
      }

      if (tag != null)
      {
        if (tag != null && !tag.equals(((TagEntry)other).tag))
        {
          return false;
        }
      }
      else if (((TagEntry)other).tag != null)
      {
        return false;
      }

      if (attributes != null)
      {
        if (!attributes.equals(((TagEntry)other).attributes))
        {
          return false;
        }
      }
      else if (((TagEntry)other).attributes != null)
      {
        return false;
      }
      return true;
    }

    @Override
    public String toString()
    {
      return "<" + tag + ">: " + attributes + "";
    }
  }

}
// end AbstractParserCallback
