package torvatra.parser;

import torvatra.util.ByteArray;

/**
 * Parser which reads a text line by line; lines end with a newline (LF).
 */
public class LineParser extends Parser
{
    private static final long serialVersionUID = -4302817795521834470L;

    private static final byte CR = (byte)'\r';

    private final boolean ignoreEmptyLines;

    private final boolean trimLines;

    private final boolean removeCarriageReturn;

    /**
     * Creates the parser; call init before reading.
     *
     * @param ignoreEmptyLines true to skip empty lines (after trimming).
     * @param trimLines true to remove leading and trailing white space from each line.
     * @param removeCarriageReturn true to drop a CR before the newline (CR LF line ends).
     */
    public LineParser(final boolean ignoreEmptyLines, final boolean trimLines, final boolean removeCarriageReturn)
    {
        super();
        this.ignoreEmptyLines = ignoreEmptyLines;
        this.trimLines = trimLines;
        this.removeCarriageReturn = removeCarriageReturn;
    }

    /**
     * Starts parsing the given text.
     *
     * @param data the text, null is parsed as empty text.
     */
    public void init(final String data)
    {
        if (data == null)
        {
            init((ByteArray)null);
        }
        else
        {
            init(new ByteArray(data));
        }
    }

    /**
     * The newline is the only stop byte.
     */
    @Override
    protected void afterInit()
    {
        // The newline is the only stop byte, so a CR stays in the line unless removeCarriageReturn
        // is set.
        addStopBytes(ByteArray.NL);
    }

    /**
     * Reads the next line; the newline is consumed but not returned.
     *
     * @return the line (empty at the end of the data).
     */
    public ByteArray readLine()
    {
        ByteArray line = readOneLine();
        // Empty lines are skipped only up to EOL, so the last call can still return an empty line;
        // callers check isEOL. With trimLines, a line of blanks counts as empty.
        while (ignoreEmptyLines && (line.length() == 0) && !isEOL())
        {
            line = readOneLine();
        }
        return line;
    }

    /**
     * Reads one line and applies the CR and trim settings.
     *
     * @return the line.
     */
    private ByteArray readOneLine()
    {
        ByteArray line = readBytes(getStopBytes());
        if (!isEOL())
        {
            // readNext throws when the newline was the last byte. By then the position is already
            // past it, so the exception is ignored.
            try
            {
                // skips the newline
                readNext();
            }
            catch (EOLException e)
            {
                // the newline was the last byte
            }
        }
        // A line is counted on every read, also for the final read at EOL.
        addLine();
        // Only one CR is removed: "a\r\r\n" still ends in one CR.
        if (removeCarriageReturn && (line.length() > 0) && (line.get(line.length() - 1) == CR))
        {
            line.chopRight(1);
        }
        if (trimLines)
        {
            String text = line.toString();
            String trimmed = text.trim();
            // A new array is built only when trimming actually removed something.
            if (trimmed.length() != text.length())
            {
                line = new ByteArray(trimmed);
            }
        }
        return line;
    }
}
