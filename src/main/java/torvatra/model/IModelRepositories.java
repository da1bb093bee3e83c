package torvatra.model;

import java.util.List;
import java.util.Set;

import torvatra.util.KeyValueHolder;

/**
 * A set of model repositories, held by name, model type and model version.
 */
public interface IModelRepositories
{
  /**
   * Adds a model repository.
   * 
   * @param repository the repository to add
   */
  void addModelRepository(IModelRepository repository);

  /**
   * Removes all repositories with the name of the given repository.
   * 
   * @param repository the repository to remove
   */
  void removeModelRepository(IModelRepository repository);

  /**
   * Returns all repositories.
   * 
   * @return the repositories
   */
  List<IModelRepository> getRepositories();

  /**
   * Returns the model names together with their model types.
   * 
   * @return the pairs of model name and model type
   */
  Set<KeyValueHolder<String, ModelType>> getModelTypes();

  /**
   * Returns a model repository.
   * 
   * @param name the model name, or null for any name
   * @param modelType the model type
   * @param modelVersion the model version, or null for the latest version
   * @return the model repository or null
   */
  IModelRepository getModelRepository(String name, ModelType modelType, IModelVersion modelVersion);

  /**
   * Returns the versions of a model.
   * 
   * @param name the model name
   * @param modelType the model type
   * @return the model versions or null
   */
  List<IModelVersion> getModelVersions(String name, ModelType modelType);

  /**
   * Returns the number of repositories.
   * 
   * @return the number of repositories
   */
  int size();
}
