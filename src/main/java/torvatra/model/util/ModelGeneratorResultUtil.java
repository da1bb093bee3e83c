package torvatra.model.util;

import java.util.List;

import torvatra.model.ModelGeneratorResult;

/**
 * Prepares the messages of a model generator result as a summary text.
 */
public class ModelGeneratorResultUtil
{
  /** The instance. */
  private static final ModelGeneratorResultUtil INSTANCE = new ModelGeneratorResultUtil();

  /**
   * Creates the helper.
   */
  private ModelGeneratorResultUtil()
  {
  }

  /**
   * Returns the instance.
   * 
   * @return the instance
   */
  public static ModelGeneratorResultUtil getInstance()
  {
    return INSTANCE;
  }

  /**
   * Prepares the errors, warnings and infos of the result, each kind with at most the given number
   * of messages; the number of left out messages is named.
   * 
   * @param result the result
   * @param maxMessages the maximum number of messages of each kind
   * @return the summary text
   */
  public CharSequence prepare(ModelGeneratorResult result, int maxMessages)
  {
    StringBuilder b = new StringBuilder();
    // A null result gives an empty text.
    if (result == null)
    {
      return b;
    }
    // Errors come first, then warnings, then infos.
    append(b, "Errors", result.getMessages(ModelGeneratorResult.ErrorType.ERROR), maxMessages);
    append(b, "Warnings", result.getMessages(ModelGeneratorResult.ErrorType.WARN), maxMessages);
    append(b, "Infos", result.getMessages(ModelGeneratorResult.ErrorType.INFO), maxMessages);
    return b;
  }

  /**
   * Appends the messages of one kind.
   * 
   * @param b the text
   * @param title the title of the kind
   * @param messages the messages
   * @param maxMessages the maximum number of messages
   */
  private void append(StringBuilder b, String title, List<String> messages, int maxMessages)
  {
    // A kind without messages adds no heading at all.
    if (messages.isEmpty())
    {
      return;
    }
    b.append(title).append(" (").append(messages.size()).append("):\n");
    int count = 0;
    for (String m : messages)
    {
      // The heading shows the full count. With 5 messages and maxMessages 3, three lines follow,
      // then "... 2 more". With 0 or less, only the heading and "... 5 more" appear.
      if (count >= maxMessages)
      {
        b.append("  ... ").append(messages.size() - count).append(" more\n");
        break;
      }
      b.append("  - ").append(m).append('\n');
      count++;
    }
  }
}
