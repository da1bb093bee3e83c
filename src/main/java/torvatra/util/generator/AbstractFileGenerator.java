package torvatra.util.generator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import torvatra.parser.ParameterParser;
import torvatra.resource.Configuration;
import torvatra.resource.Configurator;
import torvatra.util.ParameterExecutionHolder;
import torvatra.util.application.AbstractApplication;

/**
 * Base class of the generators that read source files and write generated files, started by the
 * {@link torvatra.util.application.GenericApplicationStarter}:<br>
 * <code>[-config &lt;properties&gt;] [-out &lt;output path&gt;] [-author &lt;author&gt;] [-verbose] [generator parameters]
 * &lt;input file or directory&gt; [file ...]</code><br>
 * The first argument that follows no parameter key is the input file ({@link #getInputFile()}); the others
 * are the rest parameters ({@link #getRestParameters()}), e.g. the files below an input directory. Without
 * <code>-config</code> the generator takes the global settings (<code>-torvatraConfig</code> of the starter).
 * After the parameters are set, {@link #execute()} runs and then {@link #terminate()}.
 */
public abstract class AbstractFileGenerator extends AbstractApplication
{
  /** Parameter of the configuration file. */
  protected static final String CONFIG_PARAMETER = "-config";

  /** Parameter of the output path. */
  protected static final String OUTPUT_PATH_PARAMETER = "-out";

  /** Parameter of the author. */
  protected static final String AUTHOR_PARAMETER = "-author";

  /** Parameter of the verbose mode. */
  protected static final String VERBOSE_PARAMETER = "-verbose";

  /** The extension of the files taken from an input directory. */
  private static final String JAVA_FILE_EXTENSION = ".java";

  /** The author. */
  private String author;

  /** The output path. */
  private String outputPath;

  /** The input file or directory. */
  private String inputFile;

  /** The arguments after the input file. */
  private List<String> restParameters;

  /** The start time of the execution. */
  private long startTime;

  /**
   * Constructor.
   */
  protected AbstractFileGenerator()
  {
    // The start time is set here so that getRuntime() gives a value before the execution. It is
    // set again just before execute().
    super();
    author = null;
    outputPath = null;
    inputFile = null;
    restParameters = new ArrayList<String>();
    startTime = System.currentTimeMillis();
  }

  /**
   * Runs the generation.
   *
   * @throws Exception if the generation fails
   */
  public abstract void execute() throws Exception;

  /**
   * Gets the configuration of the generator.
   *
   * @return the configuration
   */
  public abstract Configuration getConfig();

  /**
   * Sets the configuration values; {@link #setConfigFile(String)} and the start call it.
   *
   * @param prop the configuration values
   */
  public abstract void setConfig(Properties prop);

  /**
   * Adds configuration values to the existing ones.
   *
   * @param prop the additional configuration values
   */
  public abstract void addConfig(Properties prop);

  /**
   * Reads the configuration values from a properties file and sets them.
   *
   * @param fileName the properties file
   * @throws IOException if the file cannot be read
   */
  public void setConfigFile(String fileName) throws IOException
  {
    Properties prop = new Properties();
    // The stream is closed even when loading fails. setConfig is reached only after a complete
    // read, so a failed read keeps the earlier configuration.
    try (InputStream in = new FileInputStream(fileName))
    {
      prop.load(in);
    }
    setConfig(prop);
  }

  /**
   * Ends the program after the execution; nothing to do by default.
   */
  protected void terminate()
  {
    // nothing to do
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<ParameterExecutionHolder> initParameters()
  {
    List<ParameterExecutionHolder> list = new ArrayList<ParameterExecutionHolder>();
    // The method names refer to the setters of this class. -verbose passes a fixed TRUE argument
    // instead of a value.
    list.add(new ParameterExecutionHolder(CONFIG_PARAMETER, this, "setConfigFile", null,
        "Sets the configuration (properties file); default: the global settings.", true));
    list.add(new ParameterExecutionHolder(OUTPUT_PATH_PARAMETER, this, "setOutputPath", null, "Sets the output path.", true));
    list.add(new ParameterExecutionHolder(AUTHOR_PARAMETER, this, "setAuthor", null, "Sets the author.", true));
    list.add(new ParameterExecutionHolder(VERBOSE_PARAMETER, this, "setVerbose", new Object[] { Boolean.TRUE },
        "Sets the verbose mode.", true));
    return list;
  }

  /**
   * Sets the parameters, takes the input file and the rest parameters, and runs {@link #execute()} and
   * {@link #terminate()}.
   *
   * @param parameterHolders the valid parameters
   * @param parameterParser the parsed arguments
   * @throws Exception if a parameter cannot be set or the execution fails
   */
  @Override
  protected void executeCalls(List<ParameterExecutionHolder> parameterHolders, ParameterParser parameterParser) throws Exception
  {
    // The global settings are applied before the parameters run. When -config is given, its file
    // is set while the parameters are executed instead.
    if (!parameterParser.exist(CONFIG_PARAMETER))
    {
      setConfig(Configurator.getInstance().getConfig());
    }
    super.executeCalls(parameterHolders, parameterParser);

    List<String> rest = parameterParser.getRestParameters();
    // The list is replaced on each call, so arguments from an earlier call are not kept.
    restParameters = new ArrayList<String>();
    if (rest != null && !rest.isEmpty())
    {
      // For example, "src A.java B.java" gives the input file "src" and the rest parameters
      // [A.java, B.java].
      inputFile = rest.get(0);
      restParameters.addAll(rest.subList(1, rest.size()));
    }
    // The start time is set again here, so getRuntime() measures the generation and not the
    // parameter handling.
    startTime = System.currentTimeMillis();
    try
    {
      execute();
    }
    finally
    {
      // terminate() runs even when execute() throws, and the exception is still passed on.
      terminate();
    }
  }

  /**
   * Creates the list of files to process: each name (relative to the base path, if given) is taken; a
   * directory gives the Java files below it, sorted by name.
   *
   * @param files the file or directory names
   * @param basePath the base path of the names or null
   * @return the file names
   */
  protected List<String> createFilelist(List<String> files, String basePath)
  {
    List<String> result = new ArrayList<String>();
    // A null list gives an empty list.
    if (files == null)
    {
      return result;
    }
    for (String name : files)
    {
      // Without a base path, the name is taken as it is, relative to the working directory.
      File file = (basePath == null) ? new File(name) : new File(basePath, name);
      addFiles(file, result);
    }
    return result;
  }

  /**
   * Adds a file, or the Java files below a directory.
   *
   * @param file the file or directory
   * @param result the file names
   */
  private void addFiles(File file, List<String> result)
  {
    if (!file.isDirectory())
    {
      // Anything that is not a directory is added as it is, including missing files and files with
      // other extensions.
      result.add(file.getPath());
      return;
    }
    File[] children = file.listFiles();
    // listFiles returns null when the directory cannot be read. That directory is skipped without
    // a message.
    if (children == null)
    {
      return;
    }
    List<File> list = new ArrayList<File>();
    Collections.addAll(list, children);
    // Sorting by path gives a fixed order. Whether case matters in that order depends on the
    // platform's File comparison.
    Collections.sort(list);
    for (File child : list)
    {
      // Subdirectories are always searched. Inside directories only names ending in ".java" are
      // taken, and that match is case-sensitive.
      if (child.isDirectory() || child.getName().endsWith(JAVA_FILE_EXTENSION))
      {
        addFiles(child, result);
      }
    }
  }

  /**
   * Gets the input file or directory: the first argument that follows no parameter key.
   *
   * @return the input file or null
   */
  public String getInputFile()
  {
    return inputFile;
  }

  /**
   * Gets a copy of the arguments after the input file.
   *
   * @return the rest parameters, never null
   */
  public List<String> getRestParameters()
  {
    // A copy is returned, so callers cannot change the stored list.
    return new ArrayList<String>(restParameters);
  }

  /**
   * Gets the author.
   *
   * @return the author or null
   */
  public String getAuthor()
  {
    return author;
  }

  /**
   * Sets the author.
   *
   * @param author the author
   */
  public void setAuthor(String author)
  {
    this.author = author;
  }

  /**
   * Gets the output path.
   *
   * @return the output path or null
   */
  public String getOutputPath()
  {
    return outputPath;
  }

  /**
   * Sets the output path.
   *
   * @param outputPath the output path
   */
  public void setOutputPath(String outputPath)
  {
    this.outputPath = outputPath;
  }

  /**
   * Gets the time since the execution started.
   *
   * @return the runtime in milliseconds
   */
  public long getRuntime()
  {
    // The runtime is measured from the last start of executeCalls, or from construction before
    // that.
    return System.currentTimeMillis() - startTime;
  }

  /**
   * Gets the version of the generator.
   *
   * @return the version
   */
  public String getVersion()
  {
    return getVersionNumber();
  }
}
