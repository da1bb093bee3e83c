package torvatra.parser;

/**
 * Thrown when a parser or iterator reads past the end of its data (end of line).
 */
public class EOLException extends ParseException
{
    private static final long serialVersionUID = -2736016935846375437L;

    /**
     * Creates the exception.
     */
    public EOLException()
    {
        // The message is fixed and carries no position, so the catcher has to know where the read
        // stopped.
        super("End of line reached!");
    }
}
