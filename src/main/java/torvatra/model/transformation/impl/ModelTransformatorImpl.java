package torvatra.model.transformation.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.transformation.IModelTransformator;
import torvatra.model.transformation.ModelTransformationException;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.IModelTransformatorPlugin;
import torvatra.util.ProgressMonitor;

/**
 * The model transformator: it runs the transformation plug-ins one after another, in the order of
 * the configuration, and merges their results.
 * 
 */
public class ModelTransformatorImpl implements IModelTransformator
{
	/** The logger */
	private static final Logger	LOG	= Logger.getLogger(ModelTransformatorImpl.class);

	/** The log information */
	private LogInformation	logInfo;

	/** The plug-ins */
	private List<IModelTransformatorPlugin>	plugins;

	/**
	 * Creates a new instance of class <code>ModelTransformatorImpl</code>.
	 * 
	 * @param logInfo the log information
	 */
	public ModelTransformatorImpl(LogInformation logInfo)
	{
		this.logInfo = logInfo;
		this.plugins = new ArrayList<IModelTransformatorPlugin>();
	}

	/**
	 * Sets the log information.
	 * 
	 * @param logInfo the log information
	 */
	public void setLogInformation(LogInformation logInfo)
	{
		this.logInfo = logInfo;
	}

	/**
	 * Takes the (already initialized) plug-ins.
	 * 
	 * @param transformatorImplementation the plug-ins
	 * @return false if no plug-in list is given
	 */
	@Override
	public boolean initialize(List<IModelTransformatorPlugin> transformatorImplementation)
	{
		// A null list leaves the current plug-ins in place.
		if (transformatorImplementation == null)
		{
			LOG.error(logInfo, "No transformation plugins given!");
			return false;
		}
		// The list is copied, so later changes to the caller's list do not alter the plug-ins or
		// their order.
		plugins = new ArrayList<IModelTransformatorPlugin>(transformatorImplementation);
		LOG.debug(logInfo, "Transformation plugins: " + plugins.size());
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ModelTransformationResult transform(IModelFilter sourceFilter, IModelFilter targetFilter, IModelRepositories sourceRepositories, IModelRepositories targetRepositories, ProgressMonitor progressMonitor) throws ModelTransformationException
	{
		ModelTransformationResult result = new ModelTransformationResult(logInfo);
		int counter = 0;
		// All plug-ins get the same filters and repositories, in list order; isEnabled is not
		// consulted here.
		for (IModelTransformatorPlugin plugin : plugins)
		{
			String name = plugin.getClass().getName();
			LOG.info(logInfo, "Run transformation plugin " + name + "...");
			// The finally block below restores the level even when a plug-in throws, so later log
			// output is not indented too deep.
			LOG.increaseHierarchyLevel(logInfo);
			try
			{
				result.addResult(plugin.transform(logInfo, sourceFilter, targetFilter, sourceRepositories, targetRepositories));
			}
			catch (RuntimeException e)
			{
				// Only runtime exceptions are wrapped. The first failing plug-in ends the run, and
				// the results merged so far are not returned.
				throw new ModelTransformationException("Transformation plugin " + name + " failed: " + e.getMessage(), e);
			}
			finally
			{
				LOG.decreaseHierarchyLevel(logInfo);
			}
			// Counts finished plug-ins. With 3 plug-ins the monitor sees 1/3, 2/3 and 3/3, and its
			// flags reflect the merged result so far.
			counter++;
			if (progressMonitor != null)
			{
				progressMonitor.doSpin(counter, plugins.size(), result.hasErrors(ModelGeneratorResult.ErrorType.WARN), result.hasErrors(ModelGeneratorResult.ErrorType.ERROR), false);
			}
		}
		return result;
	}
}
