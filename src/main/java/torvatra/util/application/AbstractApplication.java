package torvatra.util.application;

import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.ParameterParser;
import torvatra.util.ParameterExecutionHolder;

/**
 * Base class of a program started by the {@link GenericApplicationStarter}.<br>
 * {@link #start(String[])} runs the program: it takes the parameters of {@link #initParameters()},
 * parses the arguments, prints the help and stops on an unknown parameter, calls the setter of each
 * given parameter ({@link #executeCalls(List, ParameterParser)}), runs the console of an
 * {@link AbstractConsoleApplication} and shuts down.
 */
public abstract class AbstractApplication
{
  /** The default version number. */
  private static final String DEFAULT_VERSION_NUMBER = "1.0";

  /** The verbose mode. */
  private boolean verbose;

  /** True after the application was shut down. */
  private boolean shutdownDone;

  /** The log information. */
  private LogInformation logInformation;

  /**
   * Constructor.
   */
  protected AbstractApplication()
  {
    verbose = false;
    shutdownDone = false;
    logInformation = null;
  }

  /**
   * Runs the application with the given arguments.
   *
   * @param args the program arguments (without the starter's own keys)
   * @throws Exception if the parameters could not be parsed or a setter or the program fails
   */
  public void start(String[] args) throws Exception
  {
    List<ParameterExecutionHolder> parameterHolders = initParameters();
    ParameterParser parameterParser = new ParameterParser(args);

    // Every key is checked before any setter runs. An unknown key therefore stops the run before
    // any setter has changed the application.
    for (String key : parameterParser.keySet())
    {
      // With a null parameter list every given key counts as unknown.
      if (findParameter(parameterHolders, key) == null)
      {
        logToConsole("Invalid parameter " + key + "!", true);
        // printHelp(true) calls shutdown(), so the application is also shut down on this early
        // return.
        printHelp(true);
        return;
      }
    }

    // Setters run in the order of initParameters(), not in the order of the command line.
    executeCalls(parameterHolders, parameterParser);
    // A setter may call shutdown() itself. The console is then skipped and shutdown() is not
    // called a second time.
    if (shutdownDone)
    {
      // a setter has already shut the application down
      return;
    }

    if (this instanceof AbstractConsoleApplication)
    {
      ((AbstractConsoleApplication) this).startConsole();
    }

    shutdown();
  }

  /**
   * Defines the parameters of the application.
   *
   * @return the list of valid parameters
   */
  protected abstract List<ParameterExecutionHolder> initParameters();

  /**
   * Gets the logger of the application.
   *
   * @return the logger
   */
  protected abstract Logger getLogger();

  /**
   * Calls the setter of each parameter whose key is given.
   *
   * @param parameterHolders the valid parameters
   * @param parameterParser the parsed arguments
   * @throws Exception if a setter could not be called or failed
   */
  protected void executeCalls(List<ParameterExecutionHolder> parameterHolders, ParameterParser parameterParser) throws Exception
  {
    if (parameterHolders == null)
    {
      return;
    }
    for (ParameterExecutionHolder holder : parameterHolders)
    {
      if (parameterParser.exist(holder.getKey()))
      {
        if (getLogger().isDebugEnabled())
        {
          getLogger().debug(getLogInformation(), "Execute parameter " + holder.getKey() + "...");
        }
        holder.execute(parameterParser.get(holder.getKey()));
      }
    }
  }

  /**
   * Gets the log information.
   *
   * @return the log information
   */
  public LogInformation getLogInformation()
  {
    return logInformation;
  }

  /**
   * Sets the log information.
   *
   * @param logInformation the log information
   */
  protected void setLogInformation(LogInformation logInformation)
  {
    this.logInformation = logInformation;
  }

  /**
   * Writes a message to the console.
   *
   * @param message the message
   * @param newLine true to end the line
   */
  protected void logToConsole(String message, boolean newLine)
  {
    if (newLine)
    {
      System.out.println(message);
    }
    else
    {
      // Without a line end the text may stay in the buffer. The flush shows a prompt before the
      // console blocks on input.
      System.out.print(message);
      System.out.flush();
    }
  }

  /**
   * Prints the version and the parameters of the application.
   *
   * @param shutdownAfterwards true to shut the application down after printing
   */
  protected void printHelp(boolean shutdownAfterwards)
  {
    StringBuilder help = new StringBuilder();
    help.append(getClass().getSimpleName()).append(" ").append(getVersionNumber());
    String additionalText = getAdditionalVersionText();
    if (additionalText != null && additionalText.length() > 0)
    {
      help.append(" - ").append(additionalText);
    }
    help.append("\nParameters:");

    // initParameters() is called again for the help, so it should build the same list each time it
    // is called.
    List<ParameterExecutionHolder> parameterHolders = initParameters();
    if (parameterHolders == null || parameterHolders.isEmpty())
    {
      help.append(" none");
    }
    else
    {
      for (ParameterExecutionHolder holder : parameterHolders)
      {
        String parameter = holder.getKey();
        // For example, an optional key "-file" that takes a value is listed as "[-file <value>]".
        if (holder.hasValue())
        {
          parameter += " <value>";
        }
        if (holder.isOptional())
        {
          parameter = "[" + parameter + "]";
        }
        help.append("\n  ").append(parameter).append("\t").append(holder.getHelpText());
      }
    }
    logToConsole(help.toString(), true);

    if (shutdownAfterwards)
    {
      shutdown();
    }
  }

  /**
   * Shuts the application down; it is called at the end of {@link #start(String[])}, unless it was
   * called before (e.g. by a setter), which ends the run.
   */
  protected void shutdown()
  {
    shutdownDone = true;
    // Nothing here stops a second call. start() checks the flag so that it does not call this
    // again after a setter or the help did.
    getLogger().debug(getLogInformation(), "Shutdown " + getClass().getName());
  }

  /**
   * Tells if the application was shut down (e.g. by a setter that refused its value).
   *
   * @return true after {@link #shutdown()}
   */
  protected boolean isShutdown()
  {
    return shutdownDone;
  }

  /**
   * Tells if the verbose mode is on.
   *
   * @return true in verbose mode
   */
  public boolean isVerbose()
  {
    return verbose;
  }

  /**
   * Sets the verbose mode; called by reflection with a Boolean.
   *
   * @param verbose the verbose mode
   */
  public void setVerbose(Boolean verbose)
  {
    // A null value switches verbose mode off.
    this.verbose = (verbose != null) && verbose.booleanValue();
  }

  /**
   * Gets the version number of the application.
   *
   * @return the version number
   */
  public String getVersionNumber()
  {
    return DEFAULT_VERSION_NUMBER;
  }

  /**
   * Gets a text shown after the version number.
   *
   * @return the text, or an empty string
   */
  protected String getAdditionalVersionText()
  {
    return "";
  }

  /**
   * Finds the parameter with the given key.
   *
   * @param parameterHolders the valid parameters
   * @param key the key
   * @return the parameter, or null if the key is not valid
   */
  private ParameterExecutionHolder findParameter(List<ParameterExecutionHolder> parameterHolders, String key)
  {
    if (parameterHolders != null)
    {
      for (ParameterExecutionHolder holder : parameterHolders)
      {
        // Keys must match exactly, including case. A holder with a null key never matches.
        if (key.equals(holder.getKey()))
        {
          return holder;
        }
      }
    }
    return null;
  }
}
