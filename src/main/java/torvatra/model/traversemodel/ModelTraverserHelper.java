package torvatra.model.traversemodel;

import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.ModelType;
import torvatra.model.transformation.ModelTransformationResult;

/**
 * Helps the transformation plug-ins to find the model repositories they traverse.
 */
public final class ModelTraverserHelper
{
  /** The instance. */
  private static final ModelTraverserHelper INSTANCE = new ModelTraverserHelper();

  /**
   * Creates the helper.
   */
  private ModelTraverserHelper()
  {
  }

  /**
   * Returns the instance.
   * 
   * @return the instance
   */
  public static ModelTraverserHelper getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns the latest version of a model repository; a missing repository is reported as an
   * error of the result.
   * 
   * @param result the transformation result
   * @param models the model repositories
   * @param name the model name, or null for any name
   * @param modelType the model type
   * @return the model repository or null
   */
  public IModelRepository getModelRepository(ModelTransformationResult result, IModelRepositories models, String name, ModelType modelType)
  {
    IModelRepository rep = null;
    if (models != null)
    {
      // A null models collection leaves rep null and counts as a miss below.
      rep = models.getModelRepository(name, modelType, null);
    }
    // A miss is recorded as an error only when a result is given; null is returned in both cases.
    // A null name shows as "null" in the message.
    if (rep == null && result != null)
    {
      result.addError("Could not find the model " + name + " (" + modelType + ")!");
    }
    return rep;
  }
}
