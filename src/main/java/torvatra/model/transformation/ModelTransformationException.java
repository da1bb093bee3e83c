package torvatra.model.transformation;

/**
 * Thrown if a model transformation fails.
 * 
 */
public class ModelTransformationException extends Exception
{
	/** define serial version uid */
	private static final long	serialVersionUID	= 2094758834601837765L;

	/**
	 * Creates a new instance of class <code>ModelTransformationException</code>.
	 * 
	 * @param message the message
	 */
	public ModelTransformationException(String message)
	{
		super(message);
	}

	/**
	 * Creates a new instance of class <code>ModelTransformationException</code>.
	 * 
	 * @param message the message
	 * @param cause the cause
	 */
	public ModelTransformationException(String message, Throwable cause)
	{
		// Keeps the cause, so the runtime exception of a failed plug-in stays in the stack trace
		// of the wrapping exception.
		super(message, cause);
	}
}
