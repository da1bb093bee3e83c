package torvatra.logger;

import java.io.Serializable;
import java.time.format.DateTimeFormatter;

import torvatra.resource.Configuration;

/**
 * The configuration of the logger: the <code>logger.*</code> properties (see the layout for the keys it reads).<br>
 * The time stamp format is given by <code>logger.timeStampFormat</code> (a {@link DateTimeFormatter} pattern).
 */
public class LogConfig extends Configuration
{
  /** The key of the time stamp format. */
  public static final String TIME_STAMP_FORMAT = "logger.timeStampFormat";

  /** The default time stamp format. */
  public static final String DEFAULT_TIME_STAMP_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

  /** The key of the level field width. */
  public static final String LEVEL_FIELD_WIDTH = "logger.levelFieldWidth";

  /** The default level field width (as in the layout). */
  public static final String DEFAULT_LEVEL_FIELD_WIDTH = "1";

  /** The serial version ID. */
  private static final long serialVersionUID = 6139707125587092517L;

  /** The log information of the log configuration. */
  private static final LogInformation LOG_INFORMATION = new SimpleLogInformation("LogConfig");

  /**
   * Constructor of an empty log configuration.
   */
  public LogConfig()
  {
    super();
  }

  /**
   * Constructor of a copy of the given log configuration.
   *
   * @param config the log configuration to copy, can be null
   */
  public LogConfig(LogConfig config)
  {
    super();
    // Starts empty and takes the properties of the given configuration, so the copy's settings
    // come only from it.
    addProperties(config);
  }

  /**
   * Converts the given level into the text written to the log: with a level field width
   * (<code>logger.levelFieldWidth</code>, default 1) above 0 only that many leading characters of the name are kept
   * (width 1 gives "D" for DEBUG), otherwise the full name.
   *
   * @param level the level
   * @return the level text
   */
  public String convertLevelToString(Level level)
  {
    String name = level.toString();
    // The width is read on every call, so a change of logger.levelFieldWidth shows in the next
    // line written.
    int width = getPropertyAsInteger(LEVEL_FIELD_WIDTH, DEFAULT_LEVEL_FIELD_WIDTH);
    // A width of 0 or less, or one not below the name length, keeps the full name, so substring
    // never goes out of range. With width 3, "WARN" gives "WAR"; with width 10 it stays "WARN".
    if (width > 0 && width < name.length())
    {
      return name.substring(0, width);
    }
    return name;
  }

  /**
   * Returns the log information used for the messages about the log configuration.
   *
   * @return the log information
   */
  public LogInformation getLogInformation()
  {
    return LOG_INFORMATION;
  }

  /**
   * Returns the time stamp factory for the time stamp format of this configuration.
   *
   * @return the time stamp factory
   */
  public TimeStampFactory getTimeStampFactory()
  {
    // Each call builds a new factory from the current format, so a format change only reaches
    // factories made after it.
    return new TimeStampFactory(getProperty(TIME_STAMP_FORMAT, DEFAULT_TIME_STAMP_FORMAT));
  }

  /**
   * Creates the formatter of the time stamps.
   */
  public static class TimeStampFactory implements Serializable
  {
    /** The serial version ID. */
    private static final long serialVersionUID = -4460622451154683113L;

    /** The pattern of the time stamps. */
    private final String pattern;

    /**
     * Constructor.
     *
     * @param pattern the pattern of the time stamps, see {@link DateTimeFormatter}
     */
    public TimeStampFactory(String pattern)
    {
      // Only the pattern text is kept; the formatter is built from it on demand.
      this.pattern = pattern;
    }

    /**
     * Returns the formatter of the time stamps.
     *
     * @return the formatter
     */
    public DateTimeFormatter getDateFormat()
    {
      // The pattern is parsed on each call, so an invalid pattern throws IllegalArgumentException
      // here, not in the constructor.
      return DateTimeFormatter.ofPattern(pattern);
    }
  }
}
