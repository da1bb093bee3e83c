package torvatra.logger;

import java.time.LocalDateTime;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;

import torvatra.logger.layout.Layout;
import torvatra.logger.layout.TextLayout;
import torvatra.resource.Configurator;

/**
 * The logger of a class: writes levelled messages, formatted by a {@link TextLayout}, to the console
 * (<code>System.out</code>).
 * <p>
 * The settings are the <code>logger.*</code> keys of the global configuration ({@link Configurator#getConfig()}); a
 * change of them is taken on the next call. Besides the keys of the layout (see
 * {@link torvatra.logger.layout.AbstractLayout}) the logger reads:
 * <ul>
 * <li><code>logger.level</code>: the lowest level written (DEBUG, INFO, WARN, ERROR, FATAL, PROFILE), default INFO;
 * all levels from this one on are written.</li>
 * <li><code>logger.enableStacktraceInfo</code>: if true, the method and line of the caller are looked up for each
 * message.</li>
 * </ul>
 * The hierarchy level (see {@link #increaseHierarchyLevel()}) is kept per thread; the layout can indent the messages by
 * it. A message logged without a log information takes the one bound to the thread by {@link LogInformationHolder}.
 */
public class Logger
{
  /** The key of the lowest level written. */
  public static final String LEVEL = "logger.level";

  /** The key prefix of the logger settings. */
  private static final String PREFIX = "logger.";

  /** The default level. */
  private static final Level DEFAULT_LEVEL = Level.INFO;

  /** The defaults of the logger settings (as in the layout). */
  private static final String[][] DEFAULTS = {
    {LEVEL, DEFAULT_LEVEL.toString()},
    {LogConfig.TIME_STAMP_FORMAT, LogConfig.DEFAULT_TIME_STAMP_FORMAT},
    {"logger.fillupCharacter", " "},
    {"logger.messageSeparator", " | "},
    {"logger.messageMaxSize", "102400"},
    {"logger.enableMessage", "true"},
    {"logger.enableTimeStamp", "true"},
    {"logger.enableLevel", "true"},
    {"logger.enableThreadId", "false"},
    {"logger.enableThreadName", "false"},
    {"logger.enablePackageName", "true"},
    {"logger.enableClassName", "true"},
    {"logger.enableStacktraceInfo", "false"},
    {"logger.enableLogInformation", "false"},
    {"logger.enableVersion", "false"},
    {"logger.enableHierarchy", "false"},
    {"logger.enableHierarchyInHeader", "false"},
    {"logger.enableExceptionStackTrace", "true"},
    {"logger.exceptionText", "EXCEPTION: "},
    {"logger.itemSeparator", " - "},
    {"logger.levelFieldWidth", "1"},
    {"logger.threadFieldWidth", "10"},
    {"logger.threadFieldLeftHandSideAlign", "false"},
    {"logger.threadInfoSeparator", ":"},
    {"logger.callTraceFieldWidth", "40"},
    {"logger.versionFieldWidth", "4"},
    {"logger.logInformationFieldWidth", "10"},
    {"logger.hierarchyFieldWidth", "4"},
    {"logger.hierarchyStartTag", "<"},
    {"logger.hierarchyEndTag", ">"}
  };

  /** The loggers by their context name. */
  private static final ConcurrentMap<String, Logger> LOGGERS = new ConcurrentHashMap<String, Logger>();

  /** The hierarchy level of each thread. */
  private static final ThreadLocal<int[]> HIERARCHY = ThreadLocal.withInitial(() -> new int[1]);

  /** Set while the current thread builds the settings, so a message logged meanwhile uses the previous ones. */
  private static final ThreadLocal<Boolean> LOADING = ThreadLocal.withInitial(() -> Boolean.FALSE);

  /** The current settings. */
  private static volatile Settings settings = null;

  /** The receiver of the formatted messages instead of the console, or null for the console. */
  private static volatile Consumer<String> output = null;

  /** The context name (the name of the logging class). */
  private final String contextName;

  /** The version of the logging class, or null. */
  private final String version;

  /**
   * Constructor.
   *
   * @param contextName the context name
   * @param version the version of the logging class, or null
   */
  private Logger(String contextName, String version)
  {
    this.contextName = contextName;
    this.version = version;
  }

  /**
   * Returns the logger of the given class.
   *
   * @param clazz the logging class
   * @return the logger
   */
  public static Logger getLogger(Class<?> clazz)
  {
    Package pkg = clazz.getPackage();
    String version = (pkg != null) ? pkg.getImplementationVersion() : null;
    // There is one logger per class name. The version comes from the package's
    // Implementation-Version and is null without a package or that attribute; only the first
    // call's version is kept.
    return LOGGERS.computeIfAbsent(clazz.getName(), name -> new Logger(name, version));
  }

  /**
   * Returns the logger of the given context name (for a writer that logs under its own name).
   *
   * @param contextName the context name
   * @return the logger
   */
  public static Logger getLogger(String contextName)
  {
    // This shares the map with the class loggers, so a name equal to a class name returns that
    // class's logger and its version.
    return LOGGERS.computeIfAbsent(contextName, name -> new Logger(name, null));
  }

  /**
   * Returns the current log configuration: the defaults overlaid with the <code>logger.*</code> keys of the global
   * configuration.
   *
   * @return the log configuration
   */
  public static LogConfig getConfig()
  {
    Settings current = getSettings();
    // Null only for a call made while this thread builds the first settings; an empty
    // configuration without the defaults is returned then.
    return (current != null) ? current.config : new LogConfig();
  }

  /**
   * Sends the formatted messages to the given receiver instead of the console (e.g. a test buffer).
   *
   * @param receiver the receiver of each formatted message, or null to write to the console again
   */
  public static void setOutput(Consumer<String> receiver)
  {
    // The field is volatile, so the next write on any thread uses the new receiver.
    output = receiver;
  }

  /**
   * Tells if debug messages are written.
   *
   * @return true if they are written
   */
  public boolean isDebugEnabled()
  {
    return isEnabled(Level.DEBUG);
  }

  /**
   * Tells if info messages are written.
   *
   * @return true if they are written
   */
  public boolean isInfoEnabled()
  {
    return isEnabled(Level.INFO);
  }

  /**
   * Increases the hierarchy level of the current thread.
   */
  public void increaseHierarchyLevel()
  {
    // The one-element array is changed in place, so no set() is needed. Increases and decreases
    // must be paired, because the level stays with the thread after the work ends.
    HIERARCHY.get()[0]++;
  }

  /**
   * Increases the hierarchy level of the current thread.
   *
   * @param logInformation the log information of the caller
   */
  public void increaseHierarchyLevel(LogInformation logInformation)
  {
    // The log information is not used; this is the same as the call without it.
    increaseHierarchyLevel();
  }

  /**
   * Decreases the hierarchy level of the current thread; it does not go below 0.
   */
  public void decreaseHierarchyLevel()
  {
    int[] level = HIERARCHY.get();
    // A decrease below 0 is ignored, so a surplus decrease cannot make later indentation negative.
    if (level[0] > 0)
    {
      level[0]--;
    }
  }

  /**
   * Decreases the hierarchy level of the current thread; it does not go below 0.
   *
   * @param logInformation the log information of the caller
   */
  public void decreaseHierarchyLevel(LogInformation logInformation)
  {
    decreaseHierarchyLevel();
  }

  /**
   * Logs a debug message.
   *
   * @param message the message
   */
  public void debug(String message)
  {
    write(Level.DEBUG, null, message, null);
  }

  /**
   * Logs a debug message with an exception.
   *
   * @param message the message
   * @param throwable the exception
   */
  public void debug(String message, Throwable throwable)
  {
    write(Level.DEBUG, null, message, throwable);
  }

  /**
   * Logs a debug message.
   *
   * @param logInformation the log information
   * @param message the message
   */
  public void debug(LogInformation logInformation, String message)
  {
    write(Level.DEBUG, logInformation, message, null);
  }

  /**
   * Logs an object as debug message.
   *
   * @param logInformation the log information
   * @param message the object, written as its string value
   */
  public void debug(LogInformation logInformation, Object message)
  {
    // This is checked first so toString of the object is only called when the message will be
    // written.
    if (isDebugEnabled())
    {
      write(Level.DEBUG, logInformation, String.valueOf(message), null);
    }
  }

  /**
   * Logs a debug message with an exception.
   *
   * @param logInformation the log information
   * @param message the message
   * @param throwable the exception
   */
  public void debug(LogInformation logInformation, String message, Throwable throwable)
  {
    write(Level.DEBUG, logInformation, message, throwable);
  }

  /**
   * Logs an info message.
   *
   * @param message the message
   */
  public void info(String message)
  {
    write(Level.INFO, null, message, null);
  }

  /**
   * Logs an info message with an exception.
   *
   * @param message the message
   * @param throwable the exception
   */
  public void info(String message, Throwable throwable)
  {
    write(Level.INFO, null, message, throwable);
  }

  /**
   * Logs an info message.
   *
   * @param logInformation the log information
   * @param message the message
   */
  public void info(LogInformation logInformation, String message)
  {
    write(Level.INFO, logInformation, message, null);
  }

  /**
   * Logs an info message with an exception.
   *
   * @param logInformation the log information
   * @param message the message
   * @param throwable the exception
   */
  public void info(LogInformation logInformation, String message, Throwable throwable)
  {
    write(Level.INFO, logInformation, message, throwable);
  }

  /**
   * Logs a warning.
   *
   * @param message the message
   */
  public void warn(String message)
  {
    write(Level.WARN, null, message, null);
  }

  /**
   * Logs a warning with an exception.
   *
   * @param message the message
   * @param throwable the exception
   */
  public void warn(String message, Throwable throwable)
  {
    write(Level.WARN, null, message, throwable);
  }

  /**
   * Logs a warning.
   *
   * @param logInformation the log information
   * @param message the message
   */
  public void warn(LogInformation logInformation, String message)
  {
    write(Level.WARN, logInformation, message, null);
  }

  /**
   * Logs a warning with an exception.
   *
   * @param logInformation the log information
   * @param message the message
   * @param throwable the exception
   */
  public void warn(LogInformation logInformation, String message, Throwable throwable)
  {
    write(Level.WARN, logInformation, message, throwable);
  }

  /**
   * Logs a warning with an exception.
   *
   * @param logInformation the log information
   * @param message the message
   * @param throwable the exception
   */
  public void warn(LogInformation logInformation, StringBuilder message, Throwable throwable)
  {
    // A null builder is written as the text "null".
    write(Level.WARN, logInformation, String.valueOf(message), throwable);
  }

  /**
   * Logs an error.
   *
   * @param message the message
   */
  public void error(String message)
  {
    write(Level.ERROR, null, message, null);
  }

  /**
   * Logs an error with an exception.
   *
   * @param message the message
   * @param throwable the exception
   */
  public void error(String message, Throwable throwable)
  {
    write(Level.ERROR, null, message, throwable);
  }

  /**
   * Logs an error.
   *
   * @param logInformation the log information
   * @param message the message
   */
  public void error(LogInformation logInformation, String message)
  {
    write(Level.ERROR, logInformation, message, null);
  }

  /**
   * Logs an error with an exception.
   *
   * @param logInformation the log information
   * @param message the message
   * @param throwable the exception
   */
  public void error(LogInformation logInformation, String message, Throwable throwable)
  {
    write(Level.ERROR, logInformation, message, throwable);
  }

  /**
   * Logs a fatal error.
   *
   * @param message the message
   */
  public void fatal(String message)
  {
    write(Level.FATAL, null, message, null);
  }

  /**
   * Logs a fatal error with an exception.
   *
   * @param message the message
   * @param throwable the exception
   */
  public void fatal(String message, Throwable throwable)
  {
    write(Level.FATAL, null, message, throwable);
  }

  /**
   * Logs a fatal error.
   *
   * @param logInformation the log information
   * @param message the message
   */
  public void fatal(LogInformation logInformation, String message)
  {
    write(Level.FATAL, logInformation, message, null);
  }

  /**
   * Logs a fatal error with an exception.
   *
   * @param logInformation the log information
   * @param message the message
   * @param throwable the exception
   */
  public void fatal(LogInformation logInformation, String message, Throwable throwable)
  {
    write(Level.FATAL, logInformation, message, throwable);
  }

  /**
   * Logs a message at the given level.
   *
   * @param level the level
   * @param message the message
   */
  public void log(Level level, String message)
  {
    write(level, null, message, null);
  }

  /**
   * Logs a message at the given level.
   *
   * @param level the level
   * @param logInformation the log information
   * @param message the message
   */
  public void log(Level level, LogInformation logInformation, String message)
  {
    write(level, logInformation, message, null);
  }

  /**
   * Tells if messages of the given level are written.
   *
   * @param level the level
   * @return true if they are written
   */
  boolean isEnabled(Level level)
  {
    Settings current = getSettings();
    // A level is on when its bit is in the mask. This is false while this thread builds the first
    // settings.
    return current != null && (current.levelMask & level.toBit()) != 0;
  }

  /**
   * Writes a message to the console, if its level is enabled.
   *
   * @param level the level
   * @param logInformation the log information, or null for the one bound to the thread
   * @param message the message
   * @param throwable the exception, or null
   */
  private void write(Level level, LogInformation logInformation, String message, Throwable throwable)
  {
    Settings current = getSettings();
    // This returns before the stack walk and the message object, so a disabled level costs only
    // the settings check.
    if (current == null || (current.levelMask & level.toBit()) == 0)
    {
      return;
    }
    LogInformation info = logInformation;
    if (info == null)
    {
      // An explicit log information wins over the one bound to the thread; both may be null.
      info = LogInformationHolder.get();
    }
    String methodName = null;
    int lineNumber = 0;
    if (current.hasStackTraceInfo)
    {
      // The first frame outside the logger's own packages and java.io is the caller. Subpackages
      // such as torvatra.logger.layout are not skipped, because the packages are compared exactly.
      StackWalker.StackFrame caller = StackWalker.getInstance().walk(frames -> frames.filter(f -> !isLoggerFrame(f.getClassName())).findFirst().orElse(null));
      if (caller != null)
      {
        methodName = caller.getMethodName();
        // A frame without line info reports a negative number; 0 marks it as unknown.
        lineNumber = Math.max(caller.getLineNumber(), 0);
      }
    }
    Thread thread = Thread.currentThread();
    // No arguments are passed, so the message text is used as it is. The hierarchy level is the
    // thread's level at the time of the call.
    LogMessage logMessage = new LogMessage(LocalDateTime.now(), level, thread.getId(), thread.getName(), contextName, methodName, lineNumber, version, info, message, null, HIERARCHY.get()[0], throwable);
    // The volatile field is read once, so a concurrent setOutput cannot change the target between
    // the check and the use.
    Consumer<String> receiver = output;
    if (receiver != null)
    {
      receiver.accept(current.layout.format(logMessage));
    }
    else
    {
      System.out.println(current.layout.format(logMessage));
    }
  }

  /**
   * Tells if the given class belongs to the logging itself (and is no caller).
   *
   * @param className the class name
   * @return true for the classes of the logger and the writers, and java.io
   */
  private static boolean isLoggerFrame(String className)
  {
    int pos = className.lastIndexOf('.');
    // A class in the default package has no dot (pos is -1) and gets the empty package.
    String pkg = (pos > 0) ? className.substring(0, pos) : "";
    return pkg.equals("torvatra.logger") || pkg.equals("torvatra.logger.writer") || pkg.equals("java.io");
  }

  /**
   * Returns the current settings; they are built again when the global configuration has changed.
   *
   * @return the settings, null only for a call made while the first settings are built
   */
  private static Settings getSettings()
  {
    Settings current = settings;
    // Building the settings can log, which calls this again on the same thread; returning the
    // previous settings stops that recursion.
    if (LOADING.get())
    {
      // a message logged while the settings are built: the previous settings (none at the very first time)
      return current;
    }
    Properties global = Configurator.getInstance().getConfig();
    // The settings are rebuilt when the global configuration is another object or its hash code
    // differs. The hash is taken over the whole configuration on every call.
    int hash = global.hashCode();
    if (current == null || current.source != global || current.sourceHash != hash)
    {
      // The check is repeated under the lock so threads that raced here build the settings only
      // once.
      synchronized (Logger.class)
      {
        current = settings;
        if (current == null || current.source != global || current.sourceHash != hash)
        {
          // The flag is cleared in finally, so a failure while building does not leave this thread
          // logging with stale settings forever.
          LOADING.set(Boolean.TRUE);
          try
          {
            current = new Settings(global, hash);
            // The volatile field is assigned only after the settings are fully built, so other
            // threads never see a partial object.
            settings = current;
          }
          finally
          {
            LOADING.set(Boolean.FALSE);
          }
        }
      }
    }
    return current;
  }

  /**
   * The settings taken from one state of the global configuration.
   */
  private static final class Settings
  {
    /** The global configuration read. */
    private final Properties source;

    /** The hash code of the global configuration when it was read. */
    private final int sourceHash;

    /** The log configuration. */
    private final LogConfig config;

    /** The layout. */
    private final Layout layout;

    /** The bits of the enabled levels. */
    private final long levelMask;

    /** Flag if the caller's method and line are looked up. */
    private final boolean hasStackTraceInfo;

    /**
     * Constructor.
     *
     * @param source the global configuration
     * @param sourceHash the hash code of the global configuration
     */
    Settings(Properties source, int sourceHash)
    {
      this.source = source;
      this.sourceHash = sourceHash;
      config = new LogConfig();
      // The defaults go in first; the logger.* keys of the global configuration are then added
      // over them.
      for (String[] entry : DEFAULTS)
      {
        config.setProperty(entry[0], entry[1]);
      }
      config.addProperties(Configurator.getSubConfig(source, PREFIX, false));

      Level lowest = DEFAULT_LEVEL;
      try
      {
        // Trimming and upper-casing the value lets " debug " select DEBUG.
        lowest = Level.valueOf(config.getProperty(LEVEL).trim().toUpperCase());
      }
      catch (IllegalArgumentException e)
      {
        // An unknown name leaves the lowest level at the default.
        BootstrapLog.log(Logger.class, Level.WARN, "Unknown level '" + config.getProperty(LEVEL) + "' in " + LEVEL + ", " + DEFAULT_LEVEL + " is used.");
      }
      long mask = 0;
      for (Level level : Level.values())
      {
        // This relies on the bits growing in the order of the levels. With lowest WARN, the mask
        // holds WARN, ERROR, FATAL and PROFILE.
        if (level.toBit() >= lowest.toBit())
        {
          mask |= level.toBit();
        }
      }
      levelMask = mask;
      hasStackTraceInfo = config.getPropertyAsBoolean("logger.enableStacktraceInfo", "false");

      TextLayout textLayout = new TextLayout();
      // The layout is configured from the same merged configuration, so it sees the same defaults
      // as the logger.
      textLayout.configurationChange(config);
      layout = textLayout;
    }
  }
}
