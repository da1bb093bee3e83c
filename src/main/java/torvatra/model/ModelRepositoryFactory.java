package torvatra.model;

import java.util.Date;

import torvatra.logger.LogInformation;
import torvatra.model.impl.FileModelRepository;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.impl.ModelVersionImpl;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.util.version.Version;

/**
 * Gives the transformation plug-ins their output model repositories: an existing repository of the
 * output is returned, a missing one is created and added to the output.
 */
public final class ModelRepositoryFactory
{
  /** The instance. */
  private static final ModelRepositoryFactory INSTANCE = new ModelRepositoryFactory();

  /**
   * Creates the factory.
   */
  private ModelRepositoryFactory()
  {
  }

  /**
   * Returns the instance.
   * 
   * @return the instance
   */
  public static ModelRepositoryFactory getInstance()
  {
    return INSTANCE;
  }

  /**
   * Returns the file model repository of the output; if it does not exist, it is created and added.
   * 
   * @param <T> the content type of the files
   * @param modelName the model name
   * @param fileName the file name of the model or null to use the model name
   * @param models the output model repositories
   * @param modelType the model type
   * @param version the model version or null (the latest one; a new model gets version 1.0.0)
   * @return the file model repository
   */
  @SuppressWarnings("unchecked")
  public synchronized <T> FileModelRepository<T> getFileModelRepository(String modelName, String fileName, IModelRepositories models, ModelType modelType, IModelVersion version)
  {
    // The method is synchronized so that look-up and add act as one step on the singleton; two
    // callers asking for the same missing model get the same repository. Repositories are found
    // and named by the file name; the model name only goes into the information of a new
    // repository.
    String name = (fileName == null) ? modelName : fileName;
    // Model types are equal by file extension, so a repository of any type with the same extension
    // is found here.
    IModelRepository rep = models.getModelRepository(name, modelType, version);
    if (rep != null)
    {
      // A repository found under this name and type that is not a FileModelRepository fails here
      // with a ClassCastException; T itself is never checked.
      return (FileModelRepository<T>)rep;
    }
    FileModelRepository<T> result = new FileModelRepository<T>(createModelInformation(modelName, name, modelType, version));
    models.addModelRepository(result);
    return result;
  }

  /**
   * Returns the writable object oriented model repository of the output; if it does not exist, it
   * is created (with the file extension of the model type as default file suffix) and added.
   * 
   * @param logInfo the log information
   * @param models the output model repositories
   * @param modelName the model name
   * @param fileName the file name of the model or null to use the model name
   * @param modelType the model type
   * @param version the model version or null (the latest one; a new model gets version 1.0.0)
   * @return the object oriented model repository
   */
  public synchronized IWritableOOModelRepository getWritableOOModelRepository(LogInformation logInfo, IModelRepositories models, String modelName, String fileName, ModelType modelType, IModelVersion version)
  {
    String name = (fileName == null) ? modelName : fileName;
    IModelRepository rep = models.getModelRepository(name, modelType, version);
    if (rep != null)
    {
      return (IWritableOOModelRepository)rep;
    }
    // The file extension of the model type becomes the default file suffix of the new repository.
    IWritableOOModelRepository result = new WritableOOModelRepositoryImpl(logInfo, createModelInformation(modelName, name, modelType, version), modelType.getFileExtension());
    models.addModelRepository(result);
    return result;
  }

  /**
   * Creates the information of a new model.
   * 
   * @param modelName the model name
   * @param fileName the file name
   * @param modelType the model type
   * @param version the model version or null for version 1.0.0
   * @return the model information
   */
  private IModelInformation createModelInformation(String modelName, String fileName, ModelType modelType, IModelVersion version)
  {
    Date now = new Date();
    IModelVersion v = version;
    if (v == null)
    {
      // A new model without a given version starts at 1.0.0, marked as created now.
      v = new ModelVersionImpl(new Version(1, 0, 0), "created", now, "", "");
    }
    // Creation and modification time are the same instant; the user.name system property is passed
    // as text.
    return new ModelInformationImpl(modelName, fileName, null, "" + System.getProperty("user.name"), null, now, now, modelType, v);
  }
}
