package torvatra.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;

/**
 * The result of a model generator step (reading, transforming or writing): the collected errors,
 * warnings and infos. The result is also the log information of the step, so it can be passed to
 * the logger.
 */
public class ModelGeneratorResult implements LogInformation, Serializable
{
  /** The serial version UID. */
  private static final long serialVersionUID = -2871641357209532147L;

  /**
   * The kind of a message.
   */
  public enum ErrorType
  {
    /** An error: the output must not be written. */
    ERROR,

    /** A warning. */
    WARN,

    /** An information. */
    INFO;
  }

  /** The log information of the step. */
  private final LogInformation logInfo;

  /** The messages in the order they were added. */
  private final List<Message> messages;

  /**
   * Creates an empty result.
   * 
   * @param logInfo the log information of the step
   */
  public ModelGeneratorResult(LogInformation logInfo)
  {
    // A null log information is allowed; getLogInformation then returns null rather than failing.
    this.logInfo = logInfo;
    this.messages = new ArrayList<Message>();
  }

  /** {@inheritDoc} */
  @Override
  public String getLogInformation()
  {
    if (logInfo == null)
    {
      return null;
    }
    return logInfo.getLogInformation();
  }

  /**
   * Adds an error.
   * 
   * @param message the message
   */
  public void addError(String message)
  {
    addError(message, null);
  }

  /**
   * Adds an error.
   * 
   * @param message the message
   * @param cause the cause or null
   */
  public void addError(String message, Throwable cause)
  {
    messages.add(new Message(ErrorType.ERROR, message, cause));
  }

  /**
   * Adds a warning.
   * 
   * @param message the message
   */
  public void addWarn(String message)
  {
    addWarn(message, null);
  }

  /**
   * Adds a warning.
   * 
   * @param message the message
   * @param cause the cause or null
   */
  public void addWarn(String message, Throwable cause)
  {
    messages.add(new Message(ErrorType.WARN, message, cause));
  }

  /**
   * Adds an information.
   * 
   * @param message the message
   */
  public void addInfo(String message)
  {
    messages.add(new Message(ErrorType.INFO, message, null));
  }

  /**
   * Adds the messages of another result.
   * 
   * @param result the other result, may be null
   */
  public void addResult(ModelGeneratorResult result)
  {
    // Adding a result to itself is skipped: ArrayList.addAll on its own list would copy every
    // message a second time.
    if (result == null || result == this)
    {
      return;
    }
    messages.addAll(result.messages);
  }

  /**
   * Tells whether an error or a warning was added.
   * 
   * @return true if there is an error or a warning
   */
  public boolean hasErrors()
  {
    // Warnings count as errors here, so a step with only warnings still reports true; use
    // hasErrors(ErrorType.ERROR) to test for errors alone.
    return hasErrors(ErrorType.ERROR) || hasErrors(ErrorType.WARN);
  }

  /**
   * Tells whether a message of the given kind was added.
   * 
   * @param type the kind of message
   * @return true if there is such a message
   */
  public boolean hasErrors(ErrorType type)
  {
    for (Message m : messages)
    {
      if (m.getType() == type)
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the messages of the given kind, in the order they were added; a message with a cause
   * ends with the message of the cause.
   * 
   * @param type the kind of message
   * @return the messages
   */
  public List<String> getMessages(ErrorType type)
  {
    List<String> result = new ArrayList<String>();
    for (Message m : messages)
    {
      if (m.getType() == type)
      {
        // Message.toString appends the cause text, so an entry reads like "bad type
        // (java.io.IOException: x)".
        result.add(m.toString());
      }
    }
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    StringBuilder b = new StringBuilder();
    b.append(getClass().getSimpleName()).append(" [").append(getLogInformation()).append(']');
    for (Message m : messages)
    {
      // Each line shows the kind and the message, for example "\n  WARN: text (cause)".
      b.append("\n  ").append(m.getType()).append(": ").append(m);
    }
    return b.toString();
  }

  /**
   * One message of the result.
   */
  private static class Message implements Serializable
  {
    /** The serial version UID. */
    private static final long serialVersionUID = 4452466211473452315L;

    /** The kind of message. */
    private final ErrorType type;

    /** The message text. */
    private final String text;

    /** The message of the cause or null. */
    private final String cause;

    /**
     * Creates a message.
     * 
     * @param type the kind of message
     * @param text the message text
     * @param cause the cause or null
     */
    Message(ErrorType type, String text, Throwable cause)
    {
      this.type = type;
      this.text = text;
      // Only the text of the cause is kept (class name and message, as Throwable.toString gives
      // it), so a serialized result holds no throwable and no stack trace.
      this.cause = (cause == null) ? null : String.valueOf(cause);
    }

    /**
     * Returns the kind of message.
     * 
     * @return the kind of message
     */
    ErrorType getType()
    {
      return type;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
      if (cause == null)
      {
        return text;
      }
      return text + " (" + cause + ")";
    }
  }
}
