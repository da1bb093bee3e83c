package torvatra.parser.logger;

import java.time.format.DateTimeFormatter;

import torvatra.logger.Level;
import torvatra.logger.LogConfig;

/**
 * The layout settings a log file was written with, read from the same <code>logger.*</code> keys
 * and defaults as {@link torvatra.logger.layout.AbstractLayout}. The {@link LogLineParser} uses
 * them to split a written line into its fields.
 */
public class LogParserData
{
    /** The log configuration. */
    private final LogConfig config;

    /** The fill up character. */
    final char fillupChar;

    /** The time stamp format. */
    final DateTimeFormatter dateFormatter;

    /** The separator between header and message, null if none. */
    final String messageSeparator;

    /** The separator between the header fields. */
    final String itemSeparator;

    /** The separator between thread id and thread name. */
    final String threadInfoSeparator;

    /** The hierarchy start tag. */
    final String hierarchyStartTag;

    /** The hierarchy end tag. */
    final String hierarchyEndTag;

    /** Flags of the written fields. */
    final boolean hasMessage;
    final boolean hasTimeStamp;
    final boolean hasLogLevel;
    final boolean hasThreadId;
    final boolean hasThreadName;
    final boolean hasPackageName;
    final boolean hasClassName;
    final boolean hasStackTraceInfo;
    final boolean hasLogInfo;
    final boolean hasLogVersion;
    final boolean hasLogHierarchy;

    /** Flag: the message is indented by two fill up characters per hierarchy level. */
    final boolean hasHierarchyIndent;

    /**
     * Reads the settings.
     *
     * @param config the log configuration the file was written with.
     */
    public LogParserData(LogConfig config)
    {
        this.config = new LogConfig(config);
        String fillup = this.config.getProperty("logger.fillupCharacter", " ");
        // Only the first character of the setting is used; an empty setting falls back to a blank.
        fillupChar = ((fillup != null) && (fillup.length() > 0)) ? fillup.charAt(0) : ' ';
        dateFormatter = this.config.getTimeStampFactory().getDateFormat();
        String separator = this.config.getProperty("logger.messageSeparator", " | ");
        // An empty message separator counts as none. The parser then lets the last header field
        // run to the line end and returns an empty message.
        messageSeparator = ((separator == null) || (separator.length() == 0)) ? null : separator;
        itemSeparator = this.config.getProperty("logger.itemSeparator", " - ");
        threadInfoSeparator = this.config.getProperty("logger.threadInfoSeparator", ":");
        hierarchyStartTag = this.config.getProperty("logger.hierarchyStartTag", "<");
        hierarchyEndTag = this.config.getProperty("logger.hierarchyEndTag", ">");
        hasMessage = this.config.getPropertyAsBoolean("logger.enableMessage", "true");
        hasTimeStamp = this.config.getPropertyAsBoolean("logger.enableTimeStamp", "true");
        hasLogLevel = this.config.getPropertyAsBoolean("logger.enableLevel", "true");
        hasThreadId = this.config.getPropertyAsBoolean("logger.enableThreadId", "false");
        hasThreadName = this.config.getPropertyAsBoolean("logger.enableThreadName", "false");
        hasPackageName = this.config.getPropertyAsBoolean("logger.enablePackageName", "true");
        hasClassName = this.config.getPropertyAsBoolean("logger.enableClassName", "true");
        hasStackTraceInfo = this.config.getPropertyAsBoolean("logger.enableStacktraceInfo", "false");
        hasLogInfo = this.config.getPropertyAsBoolean("logger.enableLogInformation", "false");
        hasLogVersion = this.config.getPropertyAsBoolean("logger.enableVersion", "false");
        boolean hierarchy = this.config.getPropertyAsBoolean("logger.enableHierarchy", "false");
        // The level appears in the header only when both keys are set. The indent follows
        // enableHierarchy alone, so without the header field the parser derives the level from the
        // indent.
        hasLogHierarchy = hierarchy && this.config.getPropertyAsBoolean("logger.enableHierarchyInHeader", "false");
        hasHierarchyIndent = hierarchy;
    }

    /**
     * Finds the level written as the given text.
     *
     * @param text the level text without padding.
     * @return the level, null if no level is written so.
     */
    Level toLevel(String text)
    {
        // The first level whose written text matches exactly, case included, wins. The text has
        // already lost its padding.
        for (Level level : Level.values())
        {
            if (config.convertLevelToString(level).equals(text))
            {
                return level;
            }
        }
        return null;
    }
}
