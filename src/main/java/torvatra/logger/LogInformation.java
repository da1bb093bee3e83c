package torvatra.logger;

/**
 * A log information names the context of a log message (a request, a client, a tool run, ...); the layout can print it
 * in the header of each log line.
 */
public interface LogInformation
{
  /**
   * Returns the text of this log information.
   *
   * @return the log information text
   */
  String getLogInformation();
}
