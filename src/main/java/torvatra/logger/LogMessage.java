package torvatra.logger;

import java.io.Serializable;
import java.time.LocalDateTime;

/**
 * One log message: what was logged, when, at which level, by which thread and class, and where in the hierarchy.<br>
 * A layout turns it into a log line; the log tracer shows it.
 */
public class LogMessage implements Serializable
{
  /** The serial version ID. */
  private static final long serialVersionUID = 2823508447155312370L;

  /** The time stamp. */
  private final LocalDateTime timeStamp;

  /** The level. */
  private final Level level;

  /** The id of the logging thread. */
  private final long threadId;

  /** The name of the logging thread. */
  private final String threadName;

  /** The context name (the name of the logging class). */
  private final String contextName;

  /** The method which logged, or null if unknown. */
  private final String methodName;

  /** The line number where the message was logged, 0 if unknown. */
  private final int lineNumber;

  /** The version of the logging class, or null if unknown. */
  private final String version;

  /** The log information, or null. */
  private final LogInformation logInformation;

  /** The message format. */
  private final String messageFormat;

  /** The message arguments, or null. */
  private final Object[] messageArguments;

  /** The hierarchy level. */
  private final int hierarchyLevel;

  /** The exception, or null. */
  private final Throwable throwable;

  /**
   * Constructor.
   *
   * @param timeStamp the time stamp
   * @param level the level
   * @param threadId the id of the logging thread
   * @param threadName the name of the logging thread
   * @param contextName the context name (the name of the logging class)
   * @param methodName the method which logged, or null
   * @param lineNumber the line number where the message was logged, 0 if unknown
   * @param version the version of the logging class, or null
   * @param logInformation the log information, or null
   * @param messageFormat the message format (see {@link torvatra.util.ParameterExpander})
   * @param messageArguments the message arguments, or null
   * @param hierarchyLevel the hierarchy level
   * @param throwable the exception, or null
   */
  public LogMessage(LocalDateTime timeStamp, Level level, long threadId, String threadName, String contextName, String methodName, int lineNumber, String version, LogInformation logInformation, String messageFormat, Object[] messageArguments, int hierarchyLevel, Throwable throwable)
  {
    // All values are stored as given, with nothing checked or copied. Serializing a message needs
    // each non-null field value to be serializable too; LogInformation does not extend
    // Serializable, so that depends on the implementation passed in.
    this.timeStamp = timeStamp;
    this.level = level;
    this.threadId = threadId;
    this.threadName = threadName;
    this.contextName = contextName;
    this.methodName = methodName;
    this.lineNumber = lineNumber;
    this.version = version;
    // Null means no information; the Logger has already tried the thread-bound one before it gets
    // here.
    this.logInformation = logInformation;
    this.messageFormat = messageFormat;
    // The array itself is kept, so a later change of its elements by the caller shows in this
    // message.
    this.messageArguments = messageArguments;
    this.hierarchyLevel = hierarchyLevel;
    this.throwable = throwable;
  }

  /**
   * Returns the time stamp.
   *
   * @return the time stamp
   */
  public LocalDateTime getTimeStamp()
  {
    // A LocalDateTime has no zone; the Logger takes it from the clock in the default zone when the
    // message is created.
    return timeStamp;
  }

  /**
   * Returns the level.
   *
   * @return the level
   */
  public Level getLevel()
  {
    return level;
  }

  /**
   * Returns the id of the logging thread.
   *
   * @return the thread id
   */
  public long getThreadId()
  {
    return threadId;
  }

  /**
   * Returns the name of the logging thread.
   *
   * @return the thread name
   */
  public String getThreadName()
  {
    return threadName;
  }

  /**
   * Returns the context name (the name of the logging class).
   *
   * @return the context name
   */
  public String getContextName()
  {
    return contextName;
  }

  /**
   * Returns the method which logged.
   *
   * @return the method name or null if unknown
   */
  public String getMethodName()
  {
    return methodName;
  }

  /**
   * Returns the line number where the message was logged.
   *
   * @return the line number, 0 if unknown
   */
  public int getLineNumber()
  {
    // 0 stands for unknown, because the Logger maps a negative frame line number to 0.
    return lineNumber;
  }

  /**
   * Returns the version of the logging class.
   *
   * @return the version or null if unknown
   */
  public String getVersion()
  {
    return version;
  }

  /**
   * Returns the log information.
   *
   * @return the log information or null
   */
  public LogInformation getLogInformation()
  {
    return logInformation;
  }

  /**
   * Returns the message format.
   *
   * @return the message format
   */
  public String getMessageFormat()
  {
    return messageFormat;
  }

  /**
   * Returns the message arguments.
   *
   * @return the message arguments or null
   */
  public Object[] getMessageArguments()
  {
    // The held array itself is returned, not a copy; changing it changes this message.
    return messageArguments;
  }

  /**
   * Returns the hierarchy level of the message.
   *
   * @return the hierarchy level
   */
  public int getHierarchyLevel()
  {
    return hierarchyLevel;
  }

  /**
   * Returns the exception logged with the message.
   *
   * @return the exception or null
   */
  public Throwable getThrowable()
  {
    // Null when the message was logged without an exception.
    return throwable;
  }
}
