package torvatra.util.formatter;

import java.util.Properties;

/**
 * Config object with configuration parameters for formatting a typescript object.
 */
public class TypescriptFileFormatterConfig extends JavaFileFormatterConfig 
{
  /** we need a serializable id. */
  private static final long serialVersionUID = -8681072286843490870L;


  /**
   * Init constructor with default parameters.
   */
  public TypescriptFileFormatterConfig()
  {
    // this is our default config!
  }

  /**
   * Init constructor with given parameters.
   * @param props the properties
   */
  public TypescriptFileFormatterConfig(Properties props)
  {
    super(props);
  }  
  
  /**
   * Copy constructor.
   * @param config the config to copy
   */
  public TypescriptFileFormatterConfig(TypescriptFileFormatterConfig config)
  {
    // The typescript config adds no settings of its own; every option comes from the Java
    // formatter config.
    super(config);
  }
}
