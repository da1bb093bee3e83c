package torvatra.model;

import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.model.transformation.plugin.IModelTransformatorPlugin;
import torvatra.resource.Configuration;

/**
 * The configuration of a model generator run: the readers, transformation plug-ins and writers,
 * the paths and the formatter settings.
 */
public interface IModelConfiguration
{
  /**
   * Sets the verbose mode of the configuration and of its readers and writers.
   * 
   * @param verbose true to log more information
   */
  void setVerbose(boolean verbose);

  /**
   * Returns the base path of the input models.
   * 
   * @return the base path
   */
  String getBaseInputModelPath();

  /**
   * Sets the base path of the input models.
   * 
   * @param baseInputModelPath the base path
   */
  void setBaseInputModelPath(String baseInputModelPath);

  /**
   * Returns the output path.
   * 
   * @return the output path
   */
  String getOutputModelPath();

  /**
   * Sets the output path.
   * 
   * @param outputModelPath the output path
   */
  void setOutputModelPath(String outputModelPath);

  /**
   * Returns a reader of the given model resource.
   * 
   * @param resourceName the name of the model resource
   * @return a reader or null if no reader fits
   */
  IModelReader getReader(String resourceName);

  /**
   * Returns a writer of the given model.
   * 
   * @param modelInfo the model information
   * @param path the output path
   * @return a writer or null if no writer fits
   */
  IModelWriter getWriter(IModelInformation modelInfo, String path);

  /**
   * Reads the configuration.
   * 
   * @param name the name of the configuration resource
   */
  void readConfig(String name);

  /**
   * Reads an additional configuration which adds to or overrides the read one.
   * 
   * @param name the name of the configuration resource
   */
  void readAdditionalConfig(String name);

  /**
   * Returns the enabled transformation plug-ins.
   * 
   * @return the transformation plug-ins
   */
  List<IModelTransformatorPlugin> getTransformationPlugins();

  /**
   * Returns the formatter configuration of the given model types.
   * 
   * @param modelTypes the model types
   * @return the formatter configuration
   */
  Configuration getFormatterConfig(ModelType[] modelTypes);

  /**
   * Prepares a name with the configured keyword mapping.
   * 
   * @param name the name
   * @return the prepared name
   */
  String prepareName(String name);

  /**
   * Returns the author.
   * 
   * @return the author
   */
  String getAuthor();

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
}
