package torvatra.util.formatter;

import java.io.IOException;

import torvatra.io.FileOutputResult;
import torvatra.logger.LogInformation;
import torvatra.resource.Configuration;
import torvatra.util.ProgressMonitor;

/**
 * A file formatter turns a model into the content of one or more files and writes them.
 *
 * @param <C> the type of the created content
 * @param <R> the type of the model the content is created from
 */
public interface FileFormatter<C, R>
{
  /**
   * Returns the configuration of this formatter.
   *
   * @return the configuration
   */
  Configuration getConfig();

  /**
   * Sets the configuration of this formatter.
   *
   * @param config the configuration
   */
  void setConfig(Configuration config);

  /**
   * Adds the given configuration to the current one.
   *
   * @param config the configuration to add
   */
  void addConfig(Configuration config);

  /**
   * Enables or disables the verbose output.
   *
   * @param verbose <code>true</code> to enable the verbose output
   */
  void setVerbose(boolean verbose);

  /**
   * Returns the log information of this formatter.
   *
   * @return the log information
   */
  LogInformation getLogInformation();

  /**
   * Creates the content of a file.
   *
   * @param filename the name of the file
   * @param model the model
   * @param progressMonitor the progress monitor, may be <code>null</code>
   * @return the content
   */
  C createContent(String filename, R model, ProgressMonitor progressMonitor);

  /**
   * Creates the content of a file and writes it.
   *
   * @param filename the name of the file
   * @param model the model
   * @param progressMonitor the progress monitor, may be <code>null</code>
   * @return the written files and bytes
   * @throws IOException if the file could not be written
   */
  FileOutputResult createFile(String filename, R model, ProgressMonitor progressMonitor) throws IOException;

  /**
   * Creates and writes all files of a model.
   *
   * @param model the model
   * @param progressMonitor the progress monitor, may be <code>null</code>
   * @return the written files and bytes
   * @throws IOException if a file could not be written
   */
  FileOutputResult createFiles(R model, ProgressMonitor progressMonitor) throws IOException;
}
