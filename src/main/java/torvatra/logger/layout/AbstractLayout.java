package torvatra.logger.layout;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

import torvatra.logger.Level;
import torvatra.logger.LogConfig;
import torvatra.logger.LogInformation;
import torvatra.logger.LogMessage;
import torvatra.util.ParameterExpander;
import torvatra.util.StackTrace;
import torvatra.util.StringHelper;

/**
 * Abstract base class for all layout implementations.<br>
 * This class implements some common functionality for all {@link Layout} objects.
 */
public abstract class AbstractLayout implements Serializable, Layout
{
  /**
   * Marker appended to truncated messages; its length is reserved inside the maximum size.
   */
  private static final StringBuilder SHORTED_MESSAGE_TEXT = new StringBuilder("...");
  private static final int SHORTED_MESSAGE_TEXT_LENGTH = AbstractLayout.SHORTED_MESSAGE_TEXT.length();

  /**
   * The serial version ID. See {@link Serializable}.
   */
  private static final long serialVersionUID = -2198480138613114890L;

  /** The log configuration. */
  private LogConfig logConfig = null;

  /** Flag if the message should printed. */
  private volatile boolean hasMessage;

  /** Flag if the time stamp should printed. */
  private volatile boolean hasTimeStamp;

  /** Flag if the log level should printed. */
  private volatile boolean hasLogLevel;

  /** Flag if the thread id should printed. */
  private volatile boolean hasThreadId;

  /** Flag if the thread name should printed. */
  private volatile boolean hasThreadName;

  /** Flag if the thread information (thread id and thread name) should printed. */
  private volatile boolean hasThreadInfo;

  /** Flag if the package name should printed. */
  private volatile boolean hasPackageName;

  /** Flag if the class (not package name) should printed. */
  private volatile boolean hasClassName;

  /** Flag if the line number or where the log method was called should printed (see {@link StackTrace}). */
  private volatile boolean hasStackTraceInfo;

  /** Flag if the {@link LogInformation} should be printed. */
  private volatile boolean hasLogInfo;

  /** Flag if the message version should be printed (see {@link #hasClassName}). */
  private volatile boolean hasLogVersion;

  /** Flag if the hierarchy information should be printed. */
  private volatile boolean hasLogHierarchy;

  /** Flag if the exception stack trace should be printed, if an exception is defined for the log message. */
  private volatile boolean hasExceptionStackTrace;

  /** The text before the exception message. */
  private StringBuilder exceptionText;

  /** The fill up character. */
  private char fillupChar;

  /** The date and time format definition. */
  private DateTimeFormatter dateFormatter;

  /** The message separator string. */
  private StringBuilder messageSeparator;

  /** The maximum message size. */
  private volatile int maxSize;

  /** The information separator string. */
  private StringBuilder itemSeparator;

  /** The log level minimal field width. */
  private volatile int levelWidth;

  /** The thread id/name minimal field width. */
  private volatile int threadWidth;

  /** Information if the thread field should left hand side aligned. */
  private volatile boolean hasLeftHandSideAlign;

  /** The thread id/name separator string. */
  private StringBuilder threadInfoSeparator;

  /** The stack trace minimal field width. */
  private volatile int callTraceWidth;

  /** The version minimal field width. */
  private volatile int versionWidth;

  /** The {@link LogInformation} minimal field width. */
  private volatile int logInfoWidth;

  /** The hierarchy minimal field width. */
  private volatile int hierarchyWidth;

  /** The hierarchy start tag. */
  private StringBuilder hierarchyStartTag;

  /** The hierarchy end tag. */
  private StringBuilder hierarchyEndTag;

  /** The timestamp attributes. */
  private LocalDateTime lastLocalDateTime;
  private String lastLocalDateTimeAsString;

  /** The different log level string attributes. */
  private StringBuilder debugLevelStr;
  private StringBuilder infoLevelStr;
  private StringBuilder warnLevelStr;
  private StringBuilder errorLevelStr;
  private StringBuilder fatalLevelStr;
  private StringBuilder profileLevelStr;

  /**
   * Default constructor.
   */
  public AbstractLayout()
  {
    // The default constructor starts from an empty configuration, so every property takes its
    // default value.
    init(new LogConfig());
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void configurationChange(LogConfig config)
  {
    // A configuration change rebuilds all cached settings and level strings through the same path
    // as construction.
    init(config);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String startDocument(String name)
  {
    // The base layout writes no document header or footer; subclasses override to add them.
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String endDocument(String name)
  {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public StringBuilder prepareMessage(String messageFormat, Object[] messageArguments)
  {
    // The message arguments are expanded into the format string before any length limit is
    // applied.
    return new StringBuilder(ParameterExpander.getInstance().expand(messageFormat, messageArguments));
  }

  /**
   * Additional utility function for formating the version string - keeps only digits and dots from the given string.
   *
   * @param version the version to format - can be null
   * @return the default reduced version string for any case.
   */
  public static StringBuilder formatVersion(String version)
  {
    // Non-digit, non-dot characters are dropped: "v1.2-beta3" becomes "1.23". Null gives an empty
    // builder, never null.
    StringBuilder str = new StringBuilder();
    if (version != null)
    {
      for (int i = 0; i < version.length(); i++)
      {
        char testChar = version.charAt(i);
        if (Character.isDigit(testChar) || testChar == '.')
        {
          str.append(testChar);
        }
      }
    }
    return str;
  }

  /**
   * Internal used method for creating the header of a log line (except the message and the exception stack trace).
   *
   * @param message the log message to encode.
   * @param relativHierarchyLevel the hierarchy level for this message.
   *
   * @return the header to use.
   */
  public StringBuilder getHeader(LogMessage message, int relativHierarchyLevel)
  {
    boolean firstEntry = true;
    StringBuilder messageHeader = new StringBuilder();

    // set time stamp
    if (hasTimeStamp)
    {
      messageHeader.append(formatTimestamp(message.getTimeStamp()));
      firstEntry = false;
    }

    // set log level
    if (hasLogLevel)
    {
      if (!firstEntry)
      {
        messageHeader.append(itemSeparator);
      }
      StringBuilder levelStr = null;
      long levelId = message.getLevel().toBit();
      if (Level.DEBUG.toBit() == levelId)
      {
        levelStr = debugLevelStr;
      }
      else if (Level.INFO.toBit() == levelId)
      {
        levelStr = infoLevelStr;
      }
      else if (Level.WARN.toBit() == levelId)
      {
        levelStr = warnLevelStr;
      }
      else if (Level.ERROR.toBit() == levelId)
      {
        levelStr = errorLevelStr;
      }
      else if (Level.FATAL.toBit() == levelId)
      {
        levelStr = fatalLevelStr;
      }
      else if (Level.PROFILE.toBit() == levelId)
      {
        levelStr = profileLevelStr;
      }
      else
      {
        levelStr = new StringBuilder(StringHelper.getFormatedStringWidth(logConfig.convertLevelToString(message.getLevel()), levelWidth, fillupChar, true));
      }
      messageHeader.append(levelStr);
      firstEntry = false;
    }

    // set thread information
    if (hasThreadInfo)
    {
      if (!firstEntry)
      {
        messageHeader.append(itemSeparator);
      }
      StringBuilder threadInfo = new StringBuilder();
      if (hasThreadId)
      {
        threadInfo.append(message.getThreadId());
        if (hasThreadName)
        {
          threadInfo.append(threadInfoSeparator);
          // When both id and name are shown, the name gets only the width left after the id and
          // separator; if the id already fills threadWidth the name is dropped entirely.
          int size = threadWidth - threadInfo.length();
          if (size > 0)
          {
            threadInfo.append(StringHelper.getFormatedStringWidth(message.getThreadName(), size, fillupChar, hasLeftHandSideAlign));
          }
        }
      }
      else
      {
        threadInfo.append(message.getThreadName());
      }
      // The combined thread text is padded once more to the full threadWidth so the column keeps a
      // fixed minimum width.
      messageHeader.append(StringHelper.getFormatedStringWidth(threadInfo, threadWidth, fillupChar, hasLeftHandSideAlign));
      firstEntry = false;
    }

    // set call trace
    StringBuilder callTraceMessage = new StringBuilder();
    boolean hasTraceMessage = false;
    // The separator before the call trace is written whenever an earlier field and a class or
    // package flag are set, even if the context name later turns out null and no trace is
    // appended.
    if (hasTimeStamp || hasLogLevel || hasThreadInfo)
    {
      if ((hasClassName || hasPackageName))
      {
        messageHeader.append(itemSeparator);
      }
    }
    String callTrace = message.getContextName();
    if (hasPackageName && hasClassName)
    {
      callTraceMessage.append(callTrace);
      hasTraceMessage = true;
    }
    else
    {
      if (callTrace != null)
      {
        int pos = callTrace.lastIndexOf(".");
        // A context name without a dot, or one starting with a dot, cannot be split into package
        // and class, so it is shown whole whatever the two flags say.
        if (pos <= 0)
        {
          callTraceMessage.append(callTrace);
          hasTraceMessage = true;
        }
        else
        {
          if (hasClassName)
          {
            // Class only: "a.b.Foo" yields "Foo"; package only would yield "a.b".
            callTraceMessage.append(callTrace.substring(pos + 1));

            hasTraceMessage = true;
          }
          else
          {
            if (hasPackageName)
            {
              callTraceMessage.append(callTrace.substring(0, pos));
              hasTraceMessage = true;
            }
          }
        }
      }
    }
    if (hasStackTraceInfo)
    {
      if (message.getMethodName() != null)
      {
        if (callTraceMessage.length() > 0)
        {
          callTraceMessage.append(".");
        }
        callTraceMessage.append(message.getMethodName());
        hasTraceMessage = true;
      }
      // The line number is appended even when no method name or context precedes it, giving a bare
      // ":42".
      if (message.getLineNumber() > 0)
      {
        callTraceMessage.append(":");
        callTraceMessage.append(message.getLineNumber());
        hasTraceMessage = true;
      }
    }
    // The trace field is left-padded (right aligned) to callTraceWidth, unlike the other fields
    // which use left alignment.
    if (hasTraceMessage)
    {
      messageHeader.append(StringHelper.getFormatedStringWidth(callTraceMessage, callTraceWidth, fillupChar, false));
      firstEntry = false;
    }

    // append message version
    if (hasLogVersion && hasClassName && hasTraceMessage)
    {
      StringBuilder str = formatVersion(message.getVersion());
      messageHeader.append(itemSeparator);
      messageHeader.append(StringHelper.getFormatedStringWidth(str, versionWidth, fillupChar, true));
      firstEntry = false;
    }

    // append log information
    if (hasLogInfo)
    {
      StringBuilder str = new StringBuilder();
      LogInformation info = message.getLogInformation();
      if (info != null)
      {
        str.append(info.getLogInformation());
      }
      if (!firstEntry)
      {
        messageHeader.append(itemSeparator);
      }
      messageHeader.append(StringHelper.getFormatedStringWidth(str, logInfoWidth, fillupChar, true));
      firstEntry = false;
    }

    // append hierarchy value
    if (hasLogHierarchy)
    {
      if (!firstEntry)
      {
        messageHeader.append(itemSeparator);
      }
      StringBuilder msg = new StringBuilder(hierarchyStartTag);
      msg.append(relativHierarchyLevel);
      msg.append(hierarchyEndTag);

      messageHeader.append(StringHelper.getFormatedStringWidth(msg, hierarchyWidth, fillupChar, true));
      firstEntry = false;
    }
    // Returns null rather than an empty builder when no header field was written, so callers can
    // omit the separator as well.
    if (firstEntry)
    {
      return null;
    }
    return messageHeader;
  }

  /**
   * Internal used method to encode the given exception.
   *
   * @param throwable the exception to encode.
   *
   * @return the encoded message string. Returns null, if the given exception was null.
   */
  public StringBuilder getExceptionMessage(Throwable throwable)
  {
    if (throwable == null)
    {
      return null;
    }
    StringBuilder message = null;
    if (hasExceptionStackTrace)
    {
      StringWriter stackTrace = new StringWriter();
      // The full stack trace including causes is written after the configured exception prefix.
      throwable.printStackTrace(new PrintWriter(stackTrace));
      message = new StringBuilder(exceptionText);
      message.append(stackTrace.toString());
    }
    // Returns null for a non-null exception too, when stack trace output is disabled.
    return message;
  }

  /**
   * Utility method to return the complete stack trace.
   *
   * @param stackTraceShift the number of traces to jump over. -1 for last call.
   *
   * @return the complete stack trace information.
   *
   * @see StackTrace
   */
  protected String getStackTrace(int stackTraceShift)
  {
    String where = "";
    String[] stackTrace;
    // A negative shift selects the last trace; any other value is passed on as the number of
    // frames to skip.
    if (stackTraceShift < 0)
    {
      stackTrace = StackTrace.getLastTrace();
    }
    else
    {
      stackTrace = StackTrace.getTrace(stackTraceShift);
    }
    if (stackTrace != null)
    {
      // Elements are read by fixed position: 4 package, 3 class, 2 method, 1 line number.
      String packageName = stackTrace[4];
      String className = stackTrace[3];
      String methodName = stackTrace[2];
      String lineNumber = stackTrace[1];
      if (hasPackageName && packageName != null && packageName.length() > 0)
      {
        where += packageName;
      }
      if (hasClassName && className != null && className.length() > 0)
      {
        if (hasPackageName && packageName != null && packageName.length() > 0)
        {
          where += ".";
        }
        where += className;
      }
      if (methodName != null && methodName.length() > 0)
      {
        // A dot is placed before the method only when a package or class part was actually
        // written.
        if ((hasPackageName && packageName != null && packageName.length() > 0) || (hasClassName && className != null && className.length() > 0))
        {
          where += ".";
        }
        where += methodName;
      }
      if (lineNumber != null && lineNumber.length() > 0)
      {
        where += ":" + lineNumber;
      }
    }
    return where;
  }

  /**
   * Utility method for extracting the message information from the given log message and keep the maximum message size restriction in mind.
   *
   * @param message the log message to print (can be null)
   *
   * @return the encoded message. Returns message text "null" for null input.
   */
  protected StringBuilder prepareMessage(LogMessage message)
  {
    if (message == null)
    {
      // A null message prints the literal text "null" rather than failing.
      return new StringBuilder("null");
    }
    StringBuilder msg = prepareMessage(message.getMessageFormat(), message.getMessageArguments());

    int size = getMaxSize();
    // The limit is read once into size, yet the comparison uses the field maxSize; a
    // reconfiguration between the two reads can make them differ. A limit of zero or below turns
    // truncation off.
    if (size > 0 && maxSize < msg.length())
    {
      // With the three-character ellipsis and a limit of 10, a 50-character message becomes its
      // first 7 characters plus "...", 10 in total. At a limit of 3 or less there is no room for
      // the marker, so the text is cut hard to the limit.
      if (size > SHORTED_MESSAGE_TEXT_LENGTH)
      {
        return new StringBuilder(msg.substring(0, size - SHORTED_MESSAGE_TEXT_LENGTH) + SHORTED_MESSAGE_TEXT);
      }
      else
      {
        return new StringBuilder(msg.substring(0, size));
      }
    }
    return msg;
  }

  /**
   * Internal access method to the log config.
   *
   * @return the logConfig
   */
  protected LogConfig getLogConfig()
  {
    return logConfig;
  }

  /**
   * Internal access method.
   *
   * @return the hasMessage
   */
  protected boolean hasMessage()
  {
    return hasMessage;
  }

  /**
   * Internal access method.
   *
   * @return the hasTimeStamp
   */
  protected boolean hasTimeStamp()
  {
    return hasTimeStamp;
  }

  /**
   * Internal access method.
   *
   * @return the hasLogLevel
   */
  protected boolean hasLogLevel()
  {
    return hasLogLevel;
  }

  /**
   * Internal access method.
   *
   * @return the hasThreadId
   */
  protected boolean hasThreadId()
  {
    return hasThreadId;
  }

  /**
   * Internal access method.
   *
   * @return the hasThreadName
   */
  protected boolean hasThreadName()
  {
    return hasThreadName;
  }

  /**
   * Internal access method.
   *
   * @return the hasThreadInfo
   */
  protected boolean hasThreadInfo()
  {
    return hasThreadInfo;
  }

  /**
   * Internal access method.
   *
   * @return the hasPackageName
   */
  protected boolean hasPackageName()
  {
    return hasPackageName;
  }

  /**
   * Internal access method.
   *
   * @return the hasClassName
   */
  protected boolean hasClassName()
  {
    return hasClassName;
  }

  /**
   * Internal access method.
   *
   * @return the hasStackTraceInfo
   */
  protected boolean hasStackTraceInfo()
  {
    return hasStackTraceInfo;
  }

  /**
   * Internal access method.
   *
   * @return the hasLogInfo
   */
  protected boolean hasLogInfo()
  {
    return hasLogInfo;
  }

  /**
   * Internal access method.
   *
   * @return the hasLogVersion
   */
  protected boolean hasLogVersion()
  {
    return hasLogVersion;
  }

  /**
   * Internal access method.
   *
   * @return the hasLogHierarchy
   */
  protected boolean hasLogHierarchy()
  {
    return hasLogHierarchy;
  }

  /**
   * Internal access method.
   *
   * @return the hasExceptionStackTrace
   */
  protected boolean hasExceptionStackTrace()
  {
    return hasExceptionStackTrace;
  }

  /**
   * Return the fill up character.
   *
   * @return the fill up character.
   */
  protected char getFillupChar()
  {
    return fillupChar;
  }

  /**
   * Internal access method.
   *
   * @return the exceptionText
   */
  protected StringBuilder exceptionText()
  {
    return exceptionText;
  }

  /**
   * Internal access method.
   *
   * @return the fillupChar
   */
  protected char fillupChar()
  {
    return fillupChar;
  }

  /**
   * Internal access method to use the results cache - only internal use needed for performance reasons!
   *
   * @param localDateTime the date time to format
   *
   * @return the formatted date time
   */
  protected synchronized String formatTimestamp(LocalDateTime localDateTime)
  {
    // Single-entry cache: consecutive messages with the same timestamp reuse the formatted string.
    // The two cache fields are read and written under this object's lock. A null timestamp throws
    // here.
    String cached = lastLocalDateTimeAsString;
    if (localDateTime.equals(lastLocalDateTime) && cached != null)
    {
      return cached;
    }
    // The string is stored before the timestamp; the cache is only hit when both are set.
    String formatted = localDateTime.format(dateFormatter);
    lastLocalDateTimeAsString = formatted;
    lastLocalDateTime = localDateTime;

    return formatted;
  }

  /**
   * Internal access method.
   *
   * @return the messageSeparator
   */
  protected StringBuilder getMessageSeparator()
  {
    return messageSeparator;
  }

  /**
   * Internal access method.
   *
   * @return the maxSize
   */
  protected int getMaxSize()
  {
    return maxSize;
  }

  /**
   * Internal access method.
   *
   * @return the itemSeparator
   */
  protected StringBuilder getItemSeparator()
  {
    return itemSeparator;
  }

  /**
   * Internal access method.
   *
   * @return the levelWidth
   */
  protected int getLevelWidth()
  {
    return levelWidth;
  }

  /**
   * Internal access method.
   *
   * @return the threadWidth
   */
  protected int getThreadWidth()
  {
    return threadWidth;
  }

  /**
   * Internal access method.
   *
   * @return the hasLeftHandSideAlign
   */
  protected boolean hasLeftHandSideAlign()
  {
    return hasLeftHandSideAlign;
  }

  /**
   * Internal access method.
   *
   * @return the threadInfoSeparator
   */
  protected StringBuilder getThreadInfoSeparator()
  {
    return threadInfoSeparator;
  }

  /**
   * Internal access method.
   *
   * @return the callTraceWidth
   */
  protected int getCallTraceWidth()
  {
    return callTraceWidth;
  }

  /**
   * Internal access method.
   *
   * @return the versionWidth
   */
  protected int getVersionWidth()
  {
    return versionWidth;
  }

  /**
   * Internal access method.
   *
   * @return the logInfoWidth
   */
  protected int getLogInfoWidth()
  {
    return logInfoWidth;
  }

  /**
   * Internal access method.
   *
   * @return the hierarchyWidth
   */
  protected int getHierarchyWidth()
  {
    return hierarchyWidth;
  }

  /**
   * Internal access method.
   *
   * @return the hierarchyStartTag
   */
  protected StringBuilder getHierarchyStartTag()
  {
    return hierarchyStartTag;
  }

  /**
   * Internal access method.
   *
   * @return the hierarchyEndTag
   */
  protected StringBuilder getHierarchyEndTag()
  {
    return hierarchyEndTag;
  }

  /**
   * Internal used init method - is used by the constructor and if the log config changes.
   *
   * @param config the log config object to use.
   */
  protected void init(LogConfig config)
  {
    if (config == null)
    {
      throw new IllegalArgumentException("The given configuration was null!");
    }

    // retrieve internal log config
    this.logConfig = new LogConfig(config);

    // The timestamp cache is cleared because the date format may have changed.
    lastLocalDateTime = null;
    lastLocalDateTimeAsString = null;

    // retrieve frequently used attributes
    String indentStr = logConfig.getProperty("logger.fillupCharacter", " ");
    // Only the first character of the fill-up property is used; an empty value falls back to a
    // blank.
    fillupChar = ' ';
    if (indentStr != null && indentStr.length() > 0)
    {
      fillupChar = indentStr.charAt(0);
    }
    dateFormatter = logConfig.getTimeStampFactory().getDateFormat();
    messageSeparator = new StringBuilder(logConfig.getProperty("logger.messageSeparator", " | "));
    if (messageSeparator.length() == 0)
    {
      // An empty separator is stored as null, so callers must test for null rather than for
      // length.
      messageSeparator = null;
    }
    maxSize = logConfig.getPropertyAsInteger("logger.messageMaxSize", "102400");
    hasMessage = logConfig.getPropertyAsBoolean("logger.enableMessage", "true");
    hasTimeStamp = logConfig.getPropertyAsBoolean("logger.enableTimeStamp", "true");
    hasLogLevel = logConfig.getPropertyAsBoolean("logger.enableLevel", "true");
    hasThreadId = logConfig.getPropertyAsBoolean("logger.enableThreadId", "false");
    hasThreadName = logConfig.getPropertyAsBoolean("logger.enableThreadName", "false");
    // Thread information is shown when either the id or the name is enabled.
    hasThreadInfo = hasThreadId || hasThreadName;
    hasPackageName = logConfig.getPropertyAsBoolean("logger.enablePackageName", "true");
    hasClassName = logConfig.getPropertyAsBoolean("logger.enableClassName", "true");
    hasStackTraceInfo = logConfig.getPropertyAsBoolean("logger.enableStacktraceInfo", "false");
    hasLogInfo = logConfig.getPropertyAsBoolean("logger.enableLogInformation", "false");
    hasLogVersion = logConfig.getPropertyAsBoolean("logger.enableVersion", "false");
    // Hierarchy output in the header needs both the general hierarchy switch and the
    // header-specific switch.
    hasLogHierarchy = logConfig.getPropertyAsBoolean("logger.enableHierarchy", "false") && logConfig.getPropertyAsBoolean("logger.enableHierarchyInHeader", "false");
    hasExceptionStackTrace = logConfig.getPropertyAsBoolean("logger.enableExceptionStackTrace", "true");
    exceptionText = new StringBuilder(logConfig.getProperty("logger.exceptionText", "EXCEPTION: "));
    itemSeparator = new StringBuilder(logConfig.getProperty("logger.itemSeparator", " - "));
    levelWidth = logConfig.getPropertyAsInteger("logger.levelFieldWidth", "1");
    threadWidth = logConfig.getPropertyAsInteger("logger.threadFieldWidth", "10");
    hasLeftHandSideAlign = logConfig.getPropertyAsBoolean("logger.threadFieldLeftHandSideAlign", "false");
    threadInfoSeparator = new StringBuilder(logConfig.getProperty("logger.threadInfoSeparator", ":"));
    callTraceWidth = logConfig.getPropertyAsInteger("logger.callTraceFieldWidth", "40");
    versionWidth = logConfig.getPropertyAsInteger("logger.versionFieldWidth", "4");
    logInfoWidth = logConfig.getPropertyAsInteger("logger.logInformationFieldWidth", "10");
    hierarchyWidth = logConfig.getPropertyAsInteger("logger.hierarchyFieldWidth", "4");
    hierarchyStartTag = new StringBuilder(logConfig.getProperty("logger.hierarchyStartTag", "<"));
    hierarchyEndTag = new StringBuilder(logConfig.getProperty("logger.hierarchyEndTag", ">"));

    // Padded level strings are computed once here so that getHeader can append them without
    // formatting each time; they must be rebuilt whenever levelWidth or fillupChar changes.
    debugLevelStr = new StringBuilder(StringHelper.getFormatedStringWidth(logConfig.convertLevelToString(Level.DEBUG), levelWidth, fillupChar, true));
    infoLevelStr = new StringBuilder(StringHelper.getFormatedStringWidth(logConfig.convertLevelToString(Level.INFO), levelWidth, fillupChar, true));
    warnLevelStr = new StringBuilder(StringHelper.getFormatedStringWidth(logConfig.convertLevelToString(Level.WARN), levelWidth, fillupChar, true));
    errorLevelStr = new StringBuilder(StringHelper.getFormatedStringWidth(logConfig.convertLevelToString(Level.ERROR), levelWidth, fillupChar, true));
    fatalLevelStr = new StringBuilder(StringHelper.getFormatedStringWidth(logConfig.convertLevelToString(Level.FATAL), levelWidth, fillupChar, true));
    profileLevelStr = new StringBuilder(StringHelper.getFormatedStringWidth(logConfig.convertLevelToString(Level.PROFILE), levelWidth, fillupChar, true));
  }
}
