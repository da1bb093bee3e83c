package torvatra.generator;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.model.IModelFilter;
import torvatra.model.impl.ModelFilterImpl;
import torvatra.parser.ParameterParser;
import torvatra.util.ConsoleProgressMonitor;
import torvatra.util.ParameterExecutionHolder;
import torvatra.util.ProgressMonitor;
import torvatra.util.application.AbstractApplication;

/**
 * Base class of a generator started from the command line by the
 * {@link torvatra.util.application.GenericApplicationStarter}:<br>
 * <code>-out &lt;output path&gt; [-verbose] [generator parameters]
 * &lt;input file&gt; ...</code><br>
 * The input files are the arguments that follow no parameter key. After the parameters are set, the generator
 * builds the four model filters (each selects everything) and a console progress monitor and calls
 * {@link #processModeling(List, IModelFilter, IModelFilter, IModelFilter, IModelFilter, String, ProgressMonitor)}.
 * A run that ends with errors throws a {@link ModelGeneratorException}, so the starter ends with an error status.
 */
public abstract class AbstractConsoleGenerator extends AbstractApplication
{
  /**
   * Subclasses add their own keys to the list returned by initParameters.
   */
  protected static final String OUTPUT_PATH_PARAMETER = "-out";
  protected static final String VERBOSE_PARAMETER = "-verbose";

  /** The output path. */
  private String outputPath = null;

  /**
   * Constructor.
   * @param logInfo the log information, can be null
   */
  protected AbstractConsoleGenerator(LogInformation logInfo)
  {
    super();
    setLogInformation(logInfo);
  }

  /**
   * Sets the output path.
   * @param outputPath the output path
   */
  public void setOutputPath(String outputPath)
  {
    this.outputPath = outputPath;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<ParameterExecutionHolder> initParameters()
  {
    List<ParameterExecutionHolder> list = new ArrayList<ParameterExecutionHolder>();
    list.add(new ParameterExecutionHolder(OUTPUT_PATH_PARAMETER, this, "setOutputPath", null, "Sets the output path."));
    // -verbose passes the fixed argument TRUE to setVerbose.
    list.add(new ParameterExecutionHolder(VERBOSE_PARAMETER, this, "setVerbose", new Object[] { Boolean.TRUE },
        "Sets the verbose mode.", true));
    return list;
  }

  /**
   * Sets the parameters and runs the generator with the input files.
   * @param parameterHolders the valid parameters
   * @param parameterParser the parsed arguments
   * @throws Exception if a parameter could not be set, input files or the output path are missing, or the run
   *           ended with errors
   */
  @Override
  protected void executeCalls(List<ParameterExecutionHolder> parameterHolders, ParameterParser parameterParser) throws Exception
  {
    // The parameters are set first, so outputPath holds the -out value before it is checked.
    super.executeCalls(parameterHolders, parameterParser);

    List<String> files = parameterParser.getRestParameters();
    // The help is printed before throwing, so the user sees the usage together with the error.
    if ((files == null) || files.isEmpty() || (outputPath == null))
    {
      printHelp(false);
      throw new ModelGeneratorException("Missing input file(s) or output path (" + OUTPUT_PATH_PARAMETER + ")!");
    }

    // Each of the four filters is a new ModelFilterImpl of its own. A true result means the run
    // ended with errors.
    if (processModeling(files, new ModelFilterImpl(), new ModelFilterImpl(), new ModelFilterImpl(), new ModelFilterImpl(), outputPath,
        new ConsoleProgressMonitor()))
    {
      // Throwing, rather than returning, makes the starter end with an error status.
      throw new ModelGeneratorException(getClass().getSimpleName() + " ended with errors!");
    }
  }

  /**
   * Processes the input files.
   * @param files the input files
   * @param inputFilter the filter of the input
   * @param inputTransformFilter the filter of the transformation input
   * @param outputTransformFilter the filter of the transformation output
   * @param outputFilter the filter of the output
   * @param outputPath the output path
   * @param progressMonitor the progress monitor
   * @return true if the processing ended with errors
   * @throws ModelGeneratorException if the processing could not be done
   */
  protected abstract boolean processModeling(List<String> files, IModelFilter inputFilter, IModelFilter inputTransformFilter,
      IModelFilter outputTransformFilter, IModelFilter outputFilter, String outputPath, ProgressMonitor progressMonitor)
      throws ModelGeneratorException;
}
