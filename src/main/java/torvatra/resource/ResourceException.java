package torvatra.resource;

/**
 * A resource could not be accessed.
 *
 */
public class ResourceException extends Exception
{
    /** serial id */
    private static final long serialVersionUID = 4283172460375118362L;

    /**
     * Creates the exception.
     *
     * @param message the message
     */
    public ResourceException(String message)
    {
        // Carries only a message; no cause is attached to this exception.
        super(message);
    }
}
