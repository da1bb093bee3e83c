package torvatra.logger;

/**
 * Logs a message together with the call stack of the place it was logged from (one "at ..." line per frame), for
 * tracing where an unexpected state was reached.
 */
public final class StackTraceLogger
{
  /** The singleton instance. */
  private static final StackTraceLogger INSTANCE = new StackTraceLogger();

  /** Logger. */
  private static final Logger LOG = Logger.getLogger(StackTraceLogger.class);

  /**
   * Constructor.
   */
  private StackTraceLogger()
  {
  }

  /**
   * Returns the instance.
   *
   * @return the instance
   */
  public static StackTraceLogger getInstance()
  {
    return INSTANCE;
  }

  /**
   * Logs a debug message with the call stack.
   *
   * @param message the message
   */
  public void log(String message)
  {
    log(Level.DEBUG, message);
  }

  /**
   * Logs a message with the call stack at the given level.
   *
   * @param level the level
   * @param message the message
   */
  public void log(Level level, String message)
  {
    // Walking the stack is skipped when the level is off, so a disabled call costs only this
    // check.
    if (!LOG.isEnabled(level))
    {
      return;
    }
    StringBuilder text = new StringBuilder(message);
    StackWalker.getInstance().forEach(frame -> {
      // Frames of this class are left out, so the trace starts at the code that called log.
      if (!frame.getClassName().equals(StackTraceLogger.class.getName()))
      {
        text.append(System.lineSeparator()).append("\tat ").append(frame.toStackTraceElement());
      }
    });
    LOG.log(level, text.toString());
  }
}
