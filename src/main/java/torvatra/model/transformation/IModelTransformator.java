package torvatra.model.transformation;

import java.util.List;

import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.transformation.plugin.IModelTransformatorPlugin;
import torvatra.util.ProgressMonitor;

/**
 * A model transformator
 * 
 */
public interface IModelTransformator
{
	/**
	 * Initialize the model transformation
	 * @param transformatorImplementation the implementing transformator plugins
	 * @return true if all plugins are correctly initialized
	 */
	public boolean initialize(List<IModelTransformatorPlugin> transformatorImplementation);
	
	/**
	 * Start the model transformation
	 * @param sourceFilter the source filter
	 * @param targetFilter the target filter
	 * @param sourceRepositories the source repositories
	 * @param targetRepositories the target repositories
	 * @param progressMonitor the progress monitor (can be null)
	 * @return the model transformation result
	 * @throws ModelTransformationException throws in case of an transformation error
	 */
	public ModelTransformationResult transform(IModelFilter sourceFilter, IModelFilter targetFilter, IModelRepositories sourceRepositories, IModelRepositories targetRepositories, ProgressMonitor progressMonitor) throws ModelTransformationException;

}
