package torvatra.parser.logger;

import java.text.ParsePosition;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;
import java.time.temporal.TemporalAccessor;
import java.util.ArrayList;
import java.util.List;

import torvatra.logger.Level;
import torvatra.logger.LogInformation;
import torvatra.logger.LogMessage;
import torvatra.logger.SimpleLogInformation;
import torvatra.parser.ParseException;

/**
 * Reads one record of a log file back into a {@link LogMessage}. The first line holds the header
 * fields and the message as written by {@link torvatra.logger.layout.TextLayout}; further lines
 * (an exception stack trace or a message with newlines) are added to the message text.
 * <p>
 * The header is split at the item separators, so a field text (e.g. a thread name) must not
 * contain the item separator. A record written with only the class name (no package) gives only
 * the class name as context name.
 * </p>
 */
public class LogLineParser
{
    /** The header fields in the order the layout writes them. */
    private enum Field
    {
        TIMESTAMP, LEVEL, THREAD, TRACE, VERSION, LOGINFO, HIERARCHY
    }

    /** The settings. */
    private final LogParserData data;

    /** The record. */
    private final String record;

    /**
     * Creates the parser.
     *
     * @param data the settings the record was written with.
     * @param record the record: the header line, optionally followed by continuation lines.
     */
    public LogLineParser(LogParserData data, String record)
    {
        this.data = data;
        this.record = record;
    }

    /**
     * Parses the record.
     *
     * @return the message; thread id 0 and thread name null if they were not written.
     * @throws ParseException if the header does not match the settings.
     */
    public LogMessage parse() throws ParseException
    {
        if (record == null)
        {
            throw new ParseException("No log record!");
        }
        String line = record;
        String continuation = null;
        // Only the first newline splits the record. Everything after it is kept as message text,
        // including any later carriage returns.
        int newline = record.indexOf('\n');
        if (newline >= 0)
        {
            line = record.substring(0, newline);
            continuation = record.substring(newline + 1);
        }
        // A CRLF file leaves a carriage return at the end of the header line. It is cut so that it
        // ends up in neither the message nor the last field.
        if (line.endsWith("\r"))
        {
            line = line.substring(0, line.length() - 1);
        }

        LocalDateTime timeStamp = null;
        Level level = null;
        long threadId = 0;
        String threadName = null;
        String contextName = null;
        String methodName = null;
        int lineNumber = 0;
        String version = null;
        LogInformation logInformation = null;
        int hierarchyLevel = 0;

        List<Field> fields = getFields();
        // After each field, pos points just past that field's separator. Fields are read left to
        // right in the order getFields() gives.
        int pos = 0;
        for (int i = 0; i < fields.size(); i++)
        {
            Field field = fields.get(i);
            boolean last = (i == fields.size() - 1);
            if (field == Field.TIMESTAMP)
            {
                // The time stamp is parsed in place rather than cut at the item separator, so a
                // format containing the separator text still works. skipSeparator then checks that
                // the separator follows exactly where the formatter stopped.
                ParsePosition position = new ParsePosition(pos);
                try
                {
                    timeStamp = toLocalDateTime(data.dateFormatter.parse(line, position));
                }
                catch (DateTimeParseException e)
                {
                    throw new ParseException("Invalid time stamp at [" + line + "]: " + e.getMessage());
                }
                pos = skipSeparator(line, position.getIndex(), last);
                continue;
            }
            // For the last field, the end is the message separator, or the end of the line when no
            // message separator applies.
            int end = findEnd(line, pos, last);
            String value = trim(line.substring(pos, end));
            pos = skipSeparator(line, end, last);
            switch (field)
            {
                case LEVEL:
                    level = data.toLevel(value);
                    if (level == null)
                    {
                        throw new ParseException("Unknown level [" + value + "] in [" + line + "]!");
                    }
                    break;
                case THREAD:
                    if (data.hasThreadId)
                    {
                        String id = value;
                        // The value is split only when names are written too. If the separator is
                        // missing, the whole value is parsed as the id and the name stays null.
                        int separator = data.hasThreadName ? value.indexOf(data.threadInfoSeparator) : -1;
                        if (separator >= 0)
                        {
                            id = value.substring(0, separator);
                            threadName = trim(value.substring(separator + data.threadInfoSeparator.length()));
                        }
                        threadId = parseNumber(trim(id), line);
                    }
                    else
                    {
                        threadName = value;
                    }
                    break;
                case TRACE:
                    String trace = value;
                    if (data.hasStackTraceInfo)
                    {
                        int colon = trace.lastIndexOf(':');
                        if ((colon >= 0) && isNumber(trace.substring(colon + 1)))
                        {
                            lineNumber = (int)parseNumber(trace.substring(colon + 1), line);
                            trace = trace.substring(0, colon);
                        }
                        // Without stack trace info, the whole text is the context name. With it, a
                        // class name without package such as "C.run" gives context "C".
                        int dot = trace.lastIndexOf('.');
                        if (dot >= 0)
                        {
                            methodName = trace.substring(dot + 1);
                            trace = trace.substring(0, dot);
                        }
                    }
                    contextName = (trace.length() == 0) ? null : trace;
                    break;
                case VERSION:
                    version = (value.length() == 0) ? null : value;
                    break;
                case LOGINFO:
                    logInformation = (value.length() == 0) ? null : new SimpleLogInformation(value);
                    break;
                case HIERARCHY:
                    String number = value;
                    // The length check keeps overlapping tags from giving a substring end below
                    // its start. With identical one-character tags, a value of just that character
                    // is left as is. With the defaults, "<3>" gives "3".
                    if (number.startsWith(data.hierarchyStartTag) && number.endsWith(data.hierarchyEndTag)
                        && (number.length() >= data.hierarchyStartTag.length() + data.hierarchyEndTag.length()))
                    {
                        number = number.substring(data.hierarchyStartTag.length(), number.length() - data.hierarchyEndTag.length());
                    }
                    // An empty or non-numeric hierarchy value raises a ParseException.
                    hierarchyLevel = (int)parseNumber(number, line);
                    break;
                default:
                    break;
            }
        }

        String message = null;
        if (data.hasMessage)
        {
            // With an empty message separator, the last field runs to the line end and the message
            // is empty.
            message = line.substring(Math.min(pos, line.length()));
            if (data.hasHierarchyIndent)
            {
                if (!data.hasLogHierarchy)
                {
                    // the level is only known from the indentation
                    int count = 0;
                    // Two fill characters make one level. Example: six leading fill characters
                    // give level 3. Five give level 2, and one fill character stays in the
                    // message.
                    while ((count < message.length()) && (message.charAt(count) == data.fillupChar))
                    {
                        count++;
                    }
                    hierarchyLevel = count / 2;
                }
                // The minimum keeps a header level larger than the actual indent from cutting past
                // the end of the message.
                int indent = Math.min(hierarchyLevel * 2, message.length());
                message = message.substring(indent);
            }
        }
        if (continuation != null)
        {
            // Continuation lines are returned even when no message is written. A record ending in
            // a newline gives the message plus a trailing "\n".
            message = ((message == null) ? "" : message + "\n") + continuation;
        }
        // The exception argument is always null here, so a stack trace stays part of the message
        // text.
        return new LogMessage(timeStamp, level, threadId, threadName, contextName, methodName, lineNumber, version, logInformation, message, null,
                              hierarchyLevel, null);
    }

    /**
     * @return the header fields the settings give, in the order they are written.
     */
    private List<Field> getFields()
    {
        List<Field> fields = new ArrayList<Field>();
        if (data.hasTimeStamp)
        {
            fields.add(Field.TIMESTAMP);
        }
        if (data.hasLogLevel)
        {
            fields.add(Field.LEVEL);
        }
        if (data.hasThreadId || data.hasThreadName)
        {
            fields.add(Field.THREAD);
        }
        if (data.hasClassName || data.hasPackageName)
        {
            fields.add(Field.TRACE);
            // The version is written only with the class name, so records with only the package
            // name have no version field.
            if (data.hasLogVersion && data.hasClassName)
            {
                fields.add(Field.VERSION);
            }
        }
        if (data.hasLogInfo)
        {
            fields.add(Field.LOGINFO);
        }
        if (data.hasLogHierarchy)
        {
            fields.add(Field.HIERARCHY);
        }
        return fields;
    }

    /**
     * Finds the end of a header field.
     *
     * @param line the line.
     * @param pos the start of the field.
     * @param last true for the last header field (it ends at the message separator).
     * @return the end of the field.
     * @throws ParseException if the separator after the field is missing.
     */
    private int findEnd(String line, int pos, boolean last) throws ParseException
    {
        String separator = getSeparator(last);
        if (separator == null)
        {
            return line.length();
        }
        // The first separator from pos ends the field. A field text containing the separator is
        // cut short, and the rest shifts into the next field.
        int end = line.indexOf(separator, pos);
        if (end < 0)
        {
            throw new ParseException("Missing separator [" + separator + "] in [" + line + "]!");
        }
        return end;
    }

    /**
     * Steps over the separator after a header field.
     *
     * @param line the line.
     * @param pos the end of the field.
     * @param last true for the last header field.
     * @return the position after the separator.
     * @throws ParseException if the separator is not at the position.
     */
    private int skipSeparator(String line, int pos, boolean last) throws ParseException
    {
        String separator = getSeparator(last);
        if (separator == null)
        {
            return pos;
        }
        // This is the only check that the time stamp is followed directly by its separator.
        if (!line.startsWith(separator, pos))
        {
            throw new ParseException("Missing separator [" + separator + "] at position " + pos + " in [" + line + "]!");
        }
        return pos + separator.length();
    }

    /**
     * @param last true for the last header field.
     * @return the separator after a header field, null if nothing follows the last one.
     */
    private String getSeparator(boolean last)
    {
        if (!last)
        {
            return data.itemSeparator;
        }
        if (data.hasMessage)
        {
            return data.messageSeparator;
        }
        return null;
    }

    /**
     * Removes the fill up characters (and blanks) around a field.
     *
     * @param value the field text.
     * @return the text without padding.
     */
    private String trim(String value)
    {
        int start = 0;
        int end = value.length();
        while ((start < end) && isPadding(value.charAt(start)))
        {
            start++;
        }
        while ((end > start) && isPadding(value.charAt(end - 1)))
        {
            end--;
        }
        return value.substring(start, end);
    }

    /**
     * @param ch a character.
     * @return true for the fill up character or a blank.
     */
    private boolean isPadding(char ch)
    {
        // A blank always counts as padding, even with another fill character, so parsed values
        // never keep leading or trailing blanks.
        return (ch == data.fillupChar) || (ch == ' ');
    }

    /**
     * @param text a text.
     * @return true if it is a non-empty sequence of digits.
     */
    private static boolean isNumber(String text)
    {
        if (text.length() == 0)
        {
            return false;
        }
        for (int i = 0; i < text.length(); i++)
        {
            // The run of digits is not bounded. Digits beyond the long range pass here and then
            // make parseNumber throw.
            if (!Character.isDigit(text.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * @param text a number.
     * @param line the line, for the error message.
     * @return the number.
     * @throws ParseException if the text is no number.
     */
    private static long parseNumber(String text, String line) throws ParseException
    {
        try
        {
            // Values beyond the int range are cut down by the int casts at the callers.
            return Long.parseLong(text.trim());
        }
        catch (NumberFormatException e)
        {
            throw new ParseException("Invalid number [" + text + "] in [" + line + "]!");
        }
    }

    /**
     * Builds the time stamp; a format without date gives today, one without time gives midnight.
     *
     * @param parsed the parsed time stamp fields.
     * @return the time stamp.
     */
    private static LocalDateTime toLocalDateTime(TemporalAccessor parsed)
    {
        // A format without a full date takes the date from the system clock. A time-only format
        // therefore puts records from earlier days on today's date.
        LocalDate date = parsed.isSupported(ChronoField.EPOCH_DAY) ? LocalDate.from(parsed) : LocalDate.now();
        // A date-only format gives midnight.
        LocalTime time = parsed.isSupported(ChronoField.NANO_OF_DAY) ? LocalTime.from(parsed) : LocalTime.MIDNIGHT;
        return LocalDateTime.of(date, time);
    }
}
