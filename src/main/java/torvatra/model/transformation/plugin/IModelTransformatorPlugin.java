package torvatra.model.transformation.plugin;

import torvatra.logger.LogInformation;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.transformation.ModelTransformationResult;

/**
 * A model transformation plug-in: it reads the input model repositories and adds its results to
 * the output model repositories.
 * 
 */
public interface IModelTransformatorPlugin
{
	/**
	 * Initializes the plug-in.
	 * 
	 * @param modelConfiguration the model configuration
	 * @param pluginConfiguration the configuration of this plug-in
	 * @param verbose true to log more information
	 * @param logInfo the log information
	 * @return true if the plug-in is initialized
	 */
	public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose, LogInformation logInfo);

	/**
	 * Tells whether the plug-in is enabled.
	 * 
	 * @return true if the plug-in is enabled
	 */
	public boolean isEnabled();

	/**
	 * Transforms the models.
	 * 
	 * @param logInfo the log information
	 * @param inputFilter the filter of the input models
	 * @param outputFilter the filter of the output models
	 * @param inputModels the input model repositories
	 * @param outputModels the output model repositories
	 * @return the transformation result
	 */
	public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels);
}
