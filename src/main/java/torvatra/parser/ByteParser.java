package torvatra.parser;

import torvatra.util.ByteArray;

/**
 * Parser which returns the read parts as {@link ByteArray}.
 */
public class ByteParser extends Parser
{
    private static final long serialVersionUID = -6461262913830870641L;

    /**
     * Creates the parser; call {@link #init(ByteArray)} before reading.
     */
    public ByteParser()
    {
        super();
    }

    /**
     * Reads until the next stop sequence (or the end).
     *
     * @return the bytes before the stop sequence, never null.
     */
    public ByteArray readBytes()
    {
        // This reads with the stop bytes configured on this parser. Which bytes end the read is
        // set by the caller, not here.
        return readBytes(getStopBytes());
    }
}
