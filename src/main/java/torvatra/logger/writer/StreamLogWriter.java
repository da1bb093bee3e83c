package torvatra.logger.writer;

import java.io.Writer;

import torvatra.logger.Level;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * A writer that logs what is written to it: each line becomes one log message at the given level, under the given
 * name. A line not yet ended is logged on {@link #flush()} and {@link #close()}.
 */
public class StreamLogWriter extends Writer
{
  /** The level of the messages. */
  private final Level level;

  /** The log information of the messages, can be null. */
  private final LogInformation logInformation;

  /** The logger. */
  private final Logger logger;

  /** The line written so far. */
  private final StringBuilder line = new StringBuilder();

  /**
   * Constructor.
   *
   * @param level the level of the messages
   * @param name the name the messages are logged under
   * @param logInformation the log information of the messages, can be null
   */
  public StreamLogWriter(Level level, String name, LogInformation logInformation)
  {
    this.level = level;
    this.logInformation = logInformation;
    this.logger = Logger.getLogger(name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void write(char[] cbuf, int off, int len)
  {
    // Uses the writer's own lock so that characters from concurrent writes and flushes do not mix
    // within one pending line.
    synchronized (lock)
    {
      for (int i = off; i < off + len; i++)
      {
        char c = cbuf[i];
        // Both "\n" and "\r\n" end a line, and a lone "\r" is dropped; e.g. "a\r\nb\n" logs "a"
        // and "b". An empty line ended by "\n" is still logged.
        if (c == '\n')
        {
          logLine();
        }
        else if (c != '\r')
        {
          line.append(c);
        }
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void flush()
  {
    synchronized (lock)
    {
      // Flushing with nothing pending logs nothing, so repeated flushes add no empty messages.
      if (line.length() > 0)
      {
        logLine();
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void close()
  {
    // Only flushes, so the writer can still be written to after closing.
    flush();
  }

  /**
   * Logs the current line and starts a new one.
   */
  private void logLine()
  {
    logger.log(level, logInformation, line.toString());
    line.setLength(0);
  }
}
