package torvatra.logger;

/**
 * Binds a {@link LogInformation} to the current thread (e.g. for the time of a web request). The {@link Logger} uses it
 * for every message that is logged without a log information.
 */
public final class LogInformationHolder
{
  /** The log information of each thread. */
  private static final ThreadLocal<LogInformation> HOLDER = new ThreadLocal<LogInformation>();

  /**
   * Constructor.
   */
  private LogInformationHolder()
  {
  }

  /**
   * Binds the given log information to the current thread.
   *
   * @param logInformation the log information
   */
  public static void set(LogInformation logInformation)
  {
    // The value stays bound until unset() is called; a pooled thread keeps it for its next task.
    HOLDER.set(logInformation);
  }

  /**
   * Returns the log information of the current thread.
   *
   * @return the log information or null if none is set
   */
  public static LogInformation get()
  {
    return HOLDER.get();
  }

  /**
   * Removes the log information from the current thread.
   */
  public static void unset()
  {
    // Call this when the unit of work ends, or a reused thread carries the old information into
    // later messages.
    HOLDER.remove();
  }
}
