package torvatra.generator;

import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.IModelFilter;
import torvatra.util.ParameterExecutionHolder;
import torvatra.util.ProgressMonitor;

/**
 * Starts the {@link ModelGenerator} from the command line:<br>
 * <code>GenericApplicationStarter -type torvatra.generator.ConsoleModelGenerator -config &lt;model configuration&gt;
 * [-inPath &lt;base input path&gt;] -out &lt;output path&gt; [-include &lt;pattern&gt;] [-ignore &lt;pattern&gt;]
 * [-verbose] &lt;input model&gt; ...</code>
 */
public class ConsoleModelGenerator extends AbstractConsoleGenerator
{
  private static final Logger LOG = Logger.getLogger(ConsoleModelGenerator.class);

  protected static final String CONFIG_PARAMETER = "-config";
  protected static final String INPUT_PATH_PARAMETER = "-inPath";

  /** The name of the model configuration. */
  private String modelConfiguration = null;

  /** The base input path of the models. */
  private String inputPath = null;

  /**
   * Constructor.
   */
  public ConsoleModelGenerator()
  {
    // This generator runs without log information.
    super(null);
  }

  /**
   * Sets the name of the model configuration (a properties file).
   * @param modelConfiguration the name of the model configuration
   */
  public void setModelConfiguration(String modelConfiguration)
  {
    this.modelConfiguration = modelConfiguration;
  }

  /**
   * Sets the base input path, which prefixes the input models.
   * @param inputPath the base input path
   */
  public void setInputPath(String inputPath)
  {
    this.inputPath = inputPath;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected Logger getLogger()
  {
    // The base class logs through this logger, so its messages appear under this class.
    return LOG;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected List<ParameterExecutionHolder> initParameters()
  {
    List<ParameterExecutionHolder> list = super.initParameters();
    list.add(new ParameterExecutionHolder(CONFIG_PARAMETER, this, "setModelConfiguration", null, "Sets the model configuration."));
    list.add(new ParameterExecutionHolder(INPUT_PATH_PARAMETER, this, "setInputPath", null,
        "Sets the base input path of the models.", true));
    return list;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected boolean processModeling(List<String> files, IModelFilter inputFilter, IModelFilter inputTransformFilter,
      IModelFilter outputTransformFilter, IModelFilter outputFilter, String outputPath, ProgressMonitor progressMonitor)
      throws ModelGeneratorException
  {
    // A missing configuration is reported as an error result rather than thrown. executeCalls then
    // turns it into "ended with errors".
    if (modelConfiguration == null)
    {
      LOG.warn(getLogInformation(), "No model configuration given (" + CONFIG_PARAMETER + ")!");
      return true;
    }

    LOG.info(getLogInformation(), "Model configuration: " + modelConfiguration);
    // Without -inPath, the input path is logged as empty and passed on as null.
    LOG.info(getLogInformation(), "Input path         : " + ((inputPath == null) ? "" : inputPath));
    LOG.info(getLogInformation(), "Output path        : " + outputPath);
    LOG.info(getLogInformation(), "Input model(s)     : " + files);

    ModelGenerator modelGenerator = new ModelGenerator();
    modelGenerator.setVerbose(isVerbose());
    // The configuration is read after verbose is set and before the input and output paths are
    // set.
    modelGenerator.readModelConfiguration(modelConfiguration);
    modelGenerator.setBaseInputModelPath(inputPath);
    modelGenerator.setOutputModelPath(outputPath);
    return modelGenerator.processModeling(files, inputFilter, inputTransformFilter, outputTransformFilter, outputFilter,
        progressMonitor);
  }
}
