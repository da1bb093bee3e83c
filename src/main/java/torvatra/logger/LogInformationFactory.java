package torvatra.logger;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Creates a new {@link LogInformation} for each unit of work (e.g. a web request); each one holds a running number, so
 * the log lines of one unit can be told apart from the others.
 */
public final class LogInformationFactory
{
  /** The singleton instance. */
  private static final LogInformationFactory INSTANCE = new LogInformationFactory();

  /** The counter of the created log informations. */
  private final AtomicLong counter = new AtomicLong();

  /**
   * Constructor.
   */
  private LogInformationFactory()
  {
  }

  /**
   * Returns the instance.
   *
   * @return the instance
   */
  public static LogInformationFactory getInstance()
  {
    return INSTANCE;
  }

  /**
   * Creates a new log information.
   *
   * @return a log information with the next running number, e.g. "#1"
   */
  public LogInformation createLogInformation()
  {
    // incrementAndGet is atomic, so callers on different threads never get the same number; the
    // first one is "#1".
    return new SimpleLogInformation("#" + counter.incrementAndGet());
  }
}
