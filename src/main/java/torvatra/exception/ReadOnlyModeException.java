package torvatra.exception;

/**
 * Thrown when an object in read only mode is about to be changed.
 */
public class ReadOnlyModeException extends IllegalStateException
{
    /** The serial version id */
    private static final long serialVersionUID = -1857304297015284711L;

    /**
     * Constructor.
     */
    public ReadOnlyModeException()
    {
        // As an IllegalStateException, this exception is unchecked and need not be declared by the
        // methods that throw it.
        super();
    }

    /**
     * Constructor.
     * 
     * @param message the message
     */
    public ReadOnlyModeException(String message)
    {
        super(message);
    }
}
