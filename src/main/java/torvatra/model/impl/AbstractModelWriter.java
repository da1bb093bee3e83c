package torvatra.model.impl;

import java.util.Properties;

import torvatra.io.FileOutputResult;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelWriter;
import torvatra.resource.Configuration;

/**
 * This abstract implementation of a model writer keeps the configuration, the log information and
 * the verbose mode of the concrete model writers.
 */
public abstract class AbstractModelWriter implements IModelWriter, Cloneable
{
  /** The configuration. */
  private Configuration config;

  /** The log information. */
  private LogInformation logInfo;

  /** The verbose mode. */
  private boolean verbose;

  /**
   * Default constructor.
   */
  protected AbstractModelWriter()
  {
    // A fresh configuration keeps getConfig non-null until initialize is called.
    config = new Configuration();
    logInfo = null;
    verbose = false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void initialize(Configuration c)
  {
    this.config = c;
  }

  /**
   * @return the configuration
   */
  protected Configuration getConfig()
  {
    return config;
  }

  /**
   * @return the log information
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLogInformation(LogInformation logInfo)
  {
    this.logInfo = logInfo;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVerbose(boolean verbose)
  {
    this.verbose = verbose;
  }

  /**
   * @return true if the verbose mode is enabled
   */
  public boolean isVerbose()
  {
    return verbose;
  }

  /**
   * Returns the user name of the system.
   * 
   * @return the user name of the system
   */
  protected String getSystemAuthor()
  {
    Properties prop = System.getProperties();
    // If user.name is not set, the concatenation yields the text "null" rather than null.
    return "" + prop.getProperty("user.name");
  }

  /**
   * Logs the numbers of written files and bytes.
   * 
   * @param result the writer result
   */
  protected void logModelWriterResult(IModelWriterResult result)
  {
    if (result == null)
    {
      return;
    }
    getLogger().debug(getLogInformation(), "Wrote " + result.getNumberOfWrittenFiles() + " file(s) (" + result.getNumberOfWrittenBytes() + " bytes).");
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AbstractModelWriter clone()
  {
    try
    {
      // Object.clone is shallow: the copy shares the configuration and the log information objects
      // with the original.
      return (AbstractModelWriter)super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // This class implements Cloneable, so this branch is not expected. It is turned into an
      // InternalError that keeps the original stack trace.
      InternalError ex = new InternalError("Could not clone object " + getClass().getName() + ": " + e.getMessage());
      ex.setStackTrace(e.getStackTrace());
      throw ex;
    }
  }

  /**
   * @return returns the logger
   */
  protected abstract Logger getLogger();

  /**
   * The numbers of written files and bytes of a model writer.
   */
  public static class ModelWriterResult implements IModelWriterResult
  {
    /** The number of written files. */
    private int numberOfWrittenFiles;

    /** The number of written bytes. */
    private long numberOfWrittenBytes;

    /**
     * Creates an empty result.
     */
    public ModelWriterResult()
    {
      numberOfWrittenFiles = 0;
      numberOfWrittenBytes = 0;
    }

    /**
     * Creates the result of a file output.
     * 
     * @param result the file output result, may be null
     */
    public ModelWriterResult(FileOutputResult result)
    {
      // A null file output result keeps both counters at zero.
      this();
      if (result != null)
      {
        numberOfWrittenFiles = result.getNumberOfWrittenFiles();
        numberOfWrittenBytes = result.getNumberOfWrittenBytes();
      }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getNumberOfWrittenFiles()
    {
      return numberOfWrittenFiles;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getNumberOfWrittenBytes()
    {
      return numberOfWrittenBytes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNumberOfWrittenFiles(int numberOfFiles)
    {
      numberOfWrittenFiles += numberOfFiles;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addNumberOfWrittenBytes(long numberOfBytes)
    {
      numberOfWrittenBytes += numberOfBytes;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
      return "ModelWriterResult [files=" + numberOfWrittenFiles + ", bytes=" + numberOfWrittenBytes + "]";
    }
  }
}
