package torvatra.generator;

/**
 * An exception for model generator.
 */
public class ModelGeneratorException extends Exception
{
    /**
     * The serial versionUID.
     */
    private static final long serialVersionUID = 4451658237660282261L;

    /**
     * Constructor.
     * 
     * @param message the message.
     */
    public ModelGeneratorException(String message)
    {
        // Used where no underlying exception exists, such as failed transformator initialization
        // or a missing writer.
        super(message);
    }
    
    /**
     * Constructor.
     * 
     * @param message the message.
     * @param cause the cause.
     */
    public ModelGeneratorException(String message, Throwable cause)
    {
        // Keeps the IOException or other cause so the original stack trace is available to
        // callers.
        super(message, cause);
    }
}
