package torvatra.net;

/**
 * Thrown when a server can not be accessed: the connection is refused, the redirect limit is
 * reached or any other error occurs while talking to it.
 */
public class CommunicationAccessException extends CommunicationException
{
    /** Serial version id */
    private static final long serialVersionUID = 2914398521476312405L;

    /**
     * Constructor.
     *
     * @param message the error message
     */
    public CommunicationAccessException(String message)
    {
        // This is a subclass of CommunicationException, so a handler for that type catches this
        // one too.
        super(message);
    }
}
