package torvatra.model;

import java.io.IOException;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.resource.Configuration;
import torvatra.util.ProgressMonitor;

/**
 * A model reader reads a model resource (a file, a directory or an archive) into model
 * repositories. The configured readers are prototypes: callers work on a clone.
 */
public interface IModelReader
{
  /**
   * Initializes the reader.
   * 
   * @param modelConfig the model configuration
   * @param config the configuration of this reader
   */
  void initialize(IModelConfiguration modelConfig, Configuration config);

  /**
   * Sets the verbose mode.
   * 
   * @param verbose true to log more information
   */
  void setVerbose(boolean verbose);

  /**
   * Returns the log information.
   * 
   * @return the log information
   */
  LogInformation getLogInformation();

  /**
   * Sets the log information.
   * 
   * @param logInfo the log information
   */
  void setLogInformation(LogInformation logInfo);

  /**
   * Returns the base path of the input models.
   * 
   * @return the base path
   */
  String getBaseInputModelPath();

  /**
   * Sets the base path of the input models.
   * 
   * @param basePath the base path
   */
  void setBaseInputModelPath(String basePath);

  /**
   * Returns the model types this reader reads, the first with the highest priority.
   * 
   * @return the supported model types
   */
  ModelType[] getSupportedModelTypes();

  /**
   * Reads the model.
   * 
   * @param name the name of the model resource
   * @param result the result which collects the messages
   * @param progressMonitor the progress monitor
   * @return the read model repositories
   * @throws IOException if the model could not be read
   */
  List<? extends IModelRepository> read(String name, ModelGeneratorResult result, ProgressMonitor progressMonitor) throws IOException;

  /**
   * Clones the reader.
   * 
   * @return the cloned reader
   */
  IModelReader clone();
}
