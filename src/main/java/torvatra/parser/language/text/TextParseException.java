package torvatra.parser.language.text;

import torvatra.parser.ParseException;

/**
 * This is the text parser exception for any kind of error concerning parsing of a text section
 * which is invalid or not understandable.
 *
 *
 * @see torvatra.parser.language.text.ITextParser
 */
public class TextParseException extends ParseException
{
    /** The serial version UID */
    private static final long serialVersionUID = -5460822817901153688L;

    /**
     * Default constructor
     */
    public TextParseException()
    {
        super();
    }

    /**
     * Constructor with error message
     * @param msg the error message
     */
    public TextParseException(String msg)
    {
        super(msg);
    }

    /**
     * Constructor with error message and cause
     * @param msg the error message
     * @param t the cause of that exception
     */
    public TextParseException(String msg, Throwable t)
    {
        // The cause is passed on, so the underlying error stays reachable through the exception
        // chain.
        super(msg, t);
    }
}
