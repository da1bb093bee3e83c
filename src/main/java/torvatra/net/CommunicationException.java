package torvatra.net;

/**
 * Thrown when a communication with a server fails, e.g. when no response is available.
 */
public class CommunicationException extends Exception
{
    /** Serial version id */
    private static final long serialVersionUID = -4216518004567730893L;

    /**
     * Constructor.
     *
     * @param message the error message
     */
    public CommunicationException(String message)
    {
        // This is a checked exception, so callers must declare or handle it.
        super(message);
    }
}
