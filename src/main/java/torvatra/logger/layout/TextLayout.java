package torvatra.logger.layout;

import torvatra.logger.LogConfig;
import torvatra.logger.LogMessage;

/**
 * The plain text layout: each message gives one line, made of the header (see {@link #getHeader(LogMessage, int)}),
 * the message separator and the message; an exception follows on the next lines.<br>
 * With <code>logger.enableHierarchy</code> the message is indented by two fill-up characters per hierarchy level.
 */
public class TextLayout extends AbstractLayout
{
  /** The serial version ID. */
  private static final long serialVersionUID = 7373522389848913474L;

  /** The line separator. */
  private static final String LINE_SEPARATOR = System.lineSeparator();

  /** The number of fill-up characters per hierarchy level. */
  private static final int HIERARCHY_INDENT = 2;

  /** Flag if the message is indented by its hierarchy level (not initialised here: set by init during construction). */
  private volatile boolean hasHierarchyIndent;

  /**
   * Default constructor.
   */
  public TextLayout()
  {
    super();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String format(LogMessage message)
  {
    int hierarchyLevel = message.getHierarchyLevel();
    StringBuilder line = new StringBuilder();
    StringBuilder header = getHeader(message, hierarchyLevel);
    if (header != null)
    {
      line.append(header);
    }
    if (hasMessage())
    {
      // The separator goes only between a header and the message. Without a header the line starts
      // with the indent or the message.
      if (header != null && getMessageSeparator() != null)
      {
        line.append(getMessageSeparator());
      }
      if (hasHierarchyIndent)
      {
        // For example, hierarchy level 3 gives 3 * 2 = 6 fill-up characters before the message;
        // level 0 gives none.
        for (int i = 0; i < hierarchyLevel * HIERARCHY_INDENT; i++)
        {
          line.append(getFillupChar());
        }
      }
      line.append(prepareMessage(message));
    }
    StringBuilder exception = getExceptionMessage(message.getThrowable());
    if (exception != null)
    {
      // The exception starts on a new line only when text comes before it, so an exception-only
      // entry has no empty first line.
      if (line.length() > 0)
      {
        line.append(LINE_SEPARATOR);
      }
      // the stack trace ends with a line separator, the line is returned without one
      int end = exception.length();
      // Strips any mix of trailing \n and \r, e.g. a final \r\n, so the result keeps the format
      // contract of no line separator at the end.
      while (end > 0 && (exception.charAt(end - 1) == '\n' || exception.charAt(end - 1) == '\r'))
      {
        end--;
      }
      line.append(exception, 0, end);
    }
    return line.toString();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void init(LogConfig config)
  {
    super.init(config);
    // Defaults to false, so messages are not indented when the property is absent.
    hasHierarchyIndent = getLogConfig().getPropertyAsBoolean("logger.enableHierarchy", "false");
  }
}
