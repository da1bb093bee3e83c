package torvatra.parser;

import torvatra.util.ByteArray;

/**
 * Parser for text: reads words, identifiers and blanks between the configured stop sequences.
 */
public class StringParser extends Parser
{
    private static final long serialVersionUID = 2381409467203934415L;

    /**
     * Creates the parser; call {@link #init(String)} before reading.
     */
    public StringParser()
    {
        super();
    }

    /**
     * Starts parsing the given text.
     *
     * @param data the text, null is parsed as empty text.
     */
    public void init(final String data)
    {
        // Null is parsed as empty data, so isEOL is true at once.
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
     * Reads until the next stop sequence (or the end).
     *
     * @return the bytes before the stop sequence, never null.
     */
    public ByteArray readBytes()
    {
        return readBytes(getStopBytes());
    }

    /**
     * Reads until the next stop sequence (or the end).
     *
     * @return the text before the stop sequence, never null.
     */
    public String readText()
    {
        return readBytes().toString();
    }

    /**
     * Reads a word: all bytes up to the next stop sequence or white space.
     *
     * @return the word, empty if the current byte is a stop byte or white space.
     */
    public String readId()
    {
        ByteArray data = new ByteArray();
        try
        {
            while (!isEOL())
            {
                byte b = getCurrentByte();
                // A byte above 127 casts to a char of U+FF80 or higher, which is not white space,
                // so such bytes stay in the word. The control bytes 0x1C to 0x1F count as white
                // space.
                if (Character.isWhitespace((char)b) || (isPartOf(getStopBytes(), b) != null))
                {
                    break;
                }
                data.append(b);
                // readNext throws EOLException after it steps past the last byte. The catch below
                // then ends the word with the bytes collected so far.
                readNext();
            }
        }
        catch (EOLException e)
        {
            // the word ends with the data
        }
        return data.toString();
    }

    /**
     * Skips all white space (blanks, tabs and line ends) at the current position.
     *
     * @return the number of skipped bytes.
     */
    public int readBlanks()
    {
        int count = 0;
        try
        {
            // This stops at the first non-blank byte without consuming it, so the next read starts
            // on it.
            while (!isEOL() && Character.isWhitespace((char)getCurrentByte()))
            {
                count++;
                readNext();
            }
        }
        catch (EOLException e)
        {
            // only blanks up to the end
        }
        return count;
    }

    /**
     * Logs a parse error with the data near the current position and throws it.
     *
     * @param method the method name.
     * @param message the error message.
     * @throws ParseException always.
     */
    @Override
    public void logParseError(final String method, final String message) throws ParseException
    {
        super.logParseError(method, message);
    }
}
