package torvatra.logger;

/**
 * Logging for the code that runs before the {@link Logger} is set up (e.g. while the configuration is loaded): the
 * message is written straight to <code>System.err</code>, as "LEVEL class: message", followed by the stack trace of
 * the exception if one is given.
 */
public final class BootstrapLog
{
  /**
   * Constructor.
   */
  private BootstrapLog()
  {
  }

  /**
   * Logs a message.
   *
   * @param clazz the logging class
   * @param level the level
   * @param message the message
   */
  public static void log(Class<?> clazz, Level level, String message)
  {
    // A null exception means no stack trace is printed.
    log(clazz, level, message, null);
  }

  /**
   * Logs a message with an exception.
   *
   * @param clazz the logging class
   * @param level the level
   * @param message the message
   * @param throwable the exception, can be null
   */
  public static void log(Class<?> clazz, Level level, String message, Throwable throwable)
  {
    // Both writes happen under the stream's lock, so the message and its stack trace stay together
    // when other threads also lock System.err.
    synchronized (System.err)
    {
      System.err.println(level + " " + clazz.getName() + ": " + message);
      if (throwable != null)
      {
        throwable.printStackTrace(System.err);
      }
    }
  }
}
