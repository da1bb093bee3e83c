package torvatra.parser.language.oo.plugin;

import java.util.ArrayList;
import java.util.List;

import torvatra.logger.LogInformation;

/**
 * Base class of the plugins: it holds the name, the log information and the parameters the plugin was
 * initialized with.
 */
public abstract class AbstractPlugin implements TorvaTraPlugin
{
  /** The plugin name. */
  private String name;

  /** The log information. */
  private LogInformation logInformation;

  /** The parameters of the plugin. */
  private List<String> parameters;

  /**
   * Constructor.
   */
  protected AbstractPlugin()
  {
    // Until setName is called, the name is the fully qualified class name.
    name = getClass().getName();
    logInformation = null;
    parameters = new ArrayList<String>();
  }

  /**
   * Initializes the plugin with its parameters; a null list leaves no parameters.
   *
   * @param parameters the parameters, any plugin specific option and value
   */
  public void initialize(List<String> parameters)
  {
    // The list is copied, so later changes to the caller's list do not reach the plugin; a second
    // call replaces the parameters rather than adding to them.
    this.parameters = new ArrayList<String>();
    if (parameters != null)
    {
      this.parameters.addAll(parameters);
    }
  }

  /**
   * Gets the parameters the plugin was initialized with.
   *
   * @return the parameters, never null
   */
  protected List<String> getParameters()
  {
    return parameters;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getName()
  {
    return name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setName(String name)
  {
    this.name = name;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LogInformation getLogInformation()
  {
    return logInformation;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setLogInformation(LogInformation logInformation)
  {
    this.logInformation = logInformation;
  }
}
