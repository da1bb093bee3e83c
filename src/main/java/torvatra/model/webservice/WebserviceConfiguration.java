package torvatra.model.webservice;

import java.util.Map;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.resource.Configuration;
import torvatra.resource.Configurator;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * This class holds generator specific configuration data.
 *
 */
public class WebserviceConfiguration
{
  /** The logger */
  private final static Logger log = Logger.getLogger(WebserviceConfiguration.class);

  /** Standard log information */
  private LogInformation logInfo;

  /** the configuration */
  private Configuration config = new Configuration();

  /** The wsType */
  private Configuration wsType;

  /** The java type */
  private Configuration javaType;

  // supported configuration parameters
  private boolean isCaseSensitive = true;

  /**
   * Constructor.
   * @param logInfo the standard log info tag
   */
  public WebserviceConfiguration(final LogInformation logInfo)
  {
    this.logInfo = logInfo;
    // Both maps stay null until initialize() has run, and the resolve methods read them.
    wsType = null;
    javaType = null;
  }

  /**
   * To initialize the properties.
   *
   * @param c the configuration to set.
   */
  public void initialize(final Configuration c)
  {
    config = c;
    // Case sensitivity defaults to true when the property is absent.
    isCaseSensitive = c.getPropertyAsBoolean("isCaseSensitive", "true");
    // The mapping comes from the "webserviceType." sub-configuration. It maps a Java type name to
    // a webservice type name.
    wsType = new Configuration(Configurator.getSubConfig(config.getProperties(), "webserviceType.", true));
    javaType = new Configuration();
    // build the reverse mapping: webservice type -> java type
    for (Map.Entry<Object, Object> entry : wsType.getProperties().entrySet())
    {
      String key = null;
      String value = ""; // no type is invalid!
      if (entry.getValue() != null)
      {
        // Key and value are swapped. Example: java.lang.String=xsd:string becomes
        // xsd:string=java.lang.String. When several Java types map to one webservice type, the
        // entry iterated last wins.
        key = "" + entry.getValue();
      }
      if (entry.getKey() != null)
      {
        value = "" + entry.getKey();
      }
      javaType.setProperty(key, value);
    }
    log.debug(logInfo, "Mapped ws / java types: " + wsType);
    log.debug(logInfo, "Case sensitive is: " + (isCaseSensitive ? "enabled" : "disabled"));
  }

  /**
   * To check if case sensitive is required.
   * @return true if case sensitive is required, else false
   */
  public boolean isCaseSensitive()
  {
    return isCaseSensitive;
  }

  /**
   * Adds the properties to the current one.
   *
   * @param prop the properties to set.
   */
  public void addProperties(final Configuration prop)
  {
    config.addProperties(prop);
    // Re-running initialize() rebuilds both type maps and the case flag from the merged
    // configuration.
    initialize(config);
  }

  /**
   * Returns the configuration.
   *
   * @return the configuration.
   */
  public Configuration getConfig()
  {
    return config;
  }

  /**
   * Resolve the webservice type from the given type.
   * @param type the given type
   * @return the webservice type or null
   */
  public String resolveWebserviceType(final IDeclarationType type)
  {
    if (type == null)
    {
      return null;
    }
    return resolveWebserviceType(type.getType());
  }

  /**
   * Resolve the webservice type from the given type.
   * @param type the given type
   * @return the webservice type or null
   */
  public String resolveWebserviceType(final String type)
  {
    if (type == null)
    {
      return null;
    }
    String inputType = type;
    log.debug(logInfo, "Resolve webservice type from object " + inputType + "...");
    String webserviceType = wsType.getProperty(inputType);
    if (webserviceType != null && webserviceType.trim().length() > 0)
    {
      log.debug(logInfo, "Resolved webservice type from object " + inputType + " => " + webserviceType);
      return webserviceType;
    }

    // An unqualified name is retried as a java.lang type. Example: "String" is looked up again as
    // "java.lang.String".
    int idx = inputType.indexOf('.');
    if (idx < 0)
    {
      inputType = "java.lang." + inputType;
      webserviceType = wsType.getProperty(inputType);
      if (webserviceType != null && webserviceType.trim().length() > 0)
      {
        log.debug(logInfo, "Resolved webservice type from object " + inputType + " => " + webserviceType);
        return webserviceType;
      }
    }

    // Unmapped types fall back to FileGeneratorUtil.cutPackageName, applied to the name as given,
    // not to the java.lang form.
    return FileGeneratorUtil.cutPackageName(type);
  }

  /**
   * Resolve the java type from the given webservice type.
   * @param type the webservice type
   * @return the java type or the given one type
   */
  public String resolveJavaType(final String type)
  {
    if (type == null)
    {
      return null;
    }
    String inputType = type;
    log.debug(logInfo, "Resolve java type from ws type " + inputType + "...");
    String objectType = javaType.getProperty(inputType);
    if (objectType != null && objectType.trim().length() > 0)
    {
      log.debug(logInfo, "Resolved java type from ws type " + inputType + " => " + objectType);
      return objectType;
    }

    // Unmapped webservice types are returned unchanged.
    return type;
  }

}
