package torvatra.model;

import java.io.IOException;

import torvatra.logger.LogInformation;
import torvatra.resource.Configuration;
import torvatra.util.ProgressMonitor;

/**
 * A model writer writes a model repository into files. The configured writers are prototypes:
 * callers work on a clone.
 */
public interface IModelWriter
{
  /**
   * Initializes the writer.
   * 
   * @param config the configuration of this writer
   */
  void initialize(Configuration config);

  /**
   * Sets the verbose mode.
   * 
   * @param verbose true to log more information
   */
  void setVerbose(boolean verbose);

  /**
   * Sets the log information.
   * 
   * @param logInfo the log information
   */
  void setLogInformation(LogInformation logInfo);

  /**
   * Returns the model types this writer writes, the first with the highest priority.
   * 
   * @return the supported model types
   */
  ModelType[] getSupportedModelTypes();

  /**
   * Writes the model repository.
   * 
   * @param outputPath the output path
   * @param rep the model repository to write
   * @param filter the output filter
   * @param result the result which collects the messages
   * @param progressMonitor the progress monitor
   * @return the numbers of written files and bytes
   * @throws IOException if the model could not be written
   */
  IModelWriterResult write(String outputPath, IModelRepository rep, IModelFilter filter, ModelGeneratorResult result, ProgressMonitor progressMonitor) throws IOException;

  /**
   * Clones the writer.
   * 
   * @return the cloned writer
   */
  IModelWriter clone();

  /**
   * The result of a model writer: the numbers of written files and bytes.
   */
  interface IModelWriterResult
  {
    /**
     * Returns the number of written files.
     * 
     * @return the number of written files
     */
    int getNumberOfWrittenFiles();

    /**
     * Returns the number of written bytes.
     * 
     * @return the number of written bytes
     */
    long getNumberOfWrittenBytes();

    /**
     * Adds written files.
     * 
     * @param numberOfFiles the number of files to add
     */
    void addNumberOfWrittenFiles(int numberOfFiles);

    /**
     * Adds written bytes.
     * 
     * @param numberOfBytes the number of bytes to add
     */
    void addNumberOfWrittenBytes(long numberOfBytes);
  }
}
