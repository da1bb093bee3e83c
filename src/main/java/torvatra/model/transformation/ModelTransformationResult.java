package torvatra.model.transformation;

import torvatra.logger.LogInformation;
import torvatra.model.ModelGeneratorResult;

/**
 * The model transformation result data object
 * 
 */
public class ModelTransformationResult extends ModelGeneratorResult
{
	/** define serial version uid */
	private static final long	serialVersionUID	= -6253325354201432759L;

	/**
	 * Creates a new instance of class <code>ModelTransformationResult </code>.
	 * 
	 * @param logInfo the logger information
	 */
	public ModelTransformationResult(LogInformation logInfo)
	{
		// The log information is passed up unchanged. This class adds only its own type to the
		// generator result.
		super(logInfo);
	}
}
