package torvatra.util.application;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import torvatra.resource.Configurator;
import torvatra.util.ClassInstance;

/**
 * Starts a program by its class name:<br>
 * <code>GenericApplicationStarter -type &lt;class&gt; [-torvatraConfig &lt;file&gt;] [program arguments]</code><br>
 * The configuration file is loaded into the global configuration of the {@link Configurator}, the
 * class (an {@link AbstractApplication}) is created and started with the arguments that remain
 * after the starter's own two keys are removed.
 */
public final class GenericApplicationStarter
{
  /** The key of the program class. */
  public static final String TYPE_PARAMETER = "-type";

  /** The key of the configuration file. */
  public static final String CONFIG_PARAMETER = "-torvatraConfig";

  /**
   * Constructor.
   */
  private GenericApplicationStarter()
  {
  }

  /**
   * Starts the program.
   *
   * @param args <code>-type &lt;class&gt; [-torvatraConfig &lt;file&gt;] [program arguments]</code>
   */
  public static void main(String[] args)
  {
    String type = null;
    String configFile = null;
    List<String> programArgs = new ArrayList<String>();
    // The starter keys are taken wherever they stand, and all other arguments keep their order.
    // For example, "-x 1 -type a.B" gives the type a.B and the program arguments "-x 1". A key in
    // last place, with no value after it, is passed to the program. A repeated key keeps its last
    // value.
    for (int i = 0; args != null && i < args.length; i++)
    {
      if (TYPE_PARAMETER.equals(args[i]) && i + 1 < args.length)
      {
        type = args[++i];
      }
      else if (CONFIG_PARAMETER.equals(args[i]) && i + 1 < args.length)
      {
        configFile = args[++i];
      }
      else
      {
        programArgs.add(args[i]);
      }
    }

    if (type == null)
    {
      System.out.println("Usage: " + GenericApplicationStarter.class.getName() + " " + TYPE_PARAMETER + " <class> ["
          + CONFIG_PARAMETER + " <file>] [program arguments]");
      return;
    }

    if (configFile != null)
    {
      // The configuration is loaded before the class is created, so its constructor already sees
      // it.
      loadConfiguration(configFile);
    }

    try
    {
      Object instance = ClassInstance.getInstance(type);
      if (!(instance instanceof AbstractApplication))
      {
        System.err.println("The class " + type + " is no " + AbstractApplication.class.getSimpleName() + "!");
        return;
      }
      ((AbstractApplication) instance).start(programArgs.toArray(new String[programArgs.size()]));
    }
    catch (Exception e)
    {
      Throwable cause = e;
      // A failure inside a constructor reached by reflection arrives wrapped. Its cause is
      // reported instead, but only one level is unwrapped.
      if (e instanceof InvocationTargetException && e.getCause() != null)
      {
        cause = e.getCause();
      }
      System.err.println("Could not run " + type + ": " + cause);
      // Only an exception gives exit code 1. The usage text and a class of the wrong type end
      // normally.
      System.exit(1);
    }
  }

  /**
   * Loads the configuration file into the global configuration; a file that cannot be read is
   * reported and the program runs with the defaults.
   *
   * @param configFile the configuration file
   */
  private static void loadConfiguration(String configFile)
  {
    Properties properties = new Properties();
    try (InputStream input = new FileInputStream(configFile))
    {
      properties.load(input);
    }
    catch (IOException e)
    {
      // An unreadable file is only reported, and the program still starts.
      System.err.println("Could not read the configuration " + configFile + ": " + e.getMessage());
      return;
    }
    // Keys from the file are added to the global configuration with putAll.
    Configurator.getInstance().getConfig().putAll(properties);
  }
}
