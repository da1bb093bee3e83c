package torvatra.model.oo.configuration;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Properties;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelInformation;
import torvatra.model.impl.StringFileModelRepository;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.impl.transformation.plugin.OOPluginHelper;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.resource.Configuration;
import torvatra.xml.XMLConfig;

/**
 * This helper class is used to create spring (XML) encoded configurations and create ContextDependencies based on annotations.
 * <p>
 * The spring
 * configuration will be created, if at least the property {@link PluginSpringHelper#SPRING_CONFIG} is declared for the plugin (e.g. a spring-configuration.xml). The context dependencies will be based on
 * annotations in case, the property {@link PluginSpringHelper#SPRING_ANNOTATIONS} (e.g. <i>@Autowired</i>) has been declared for the plugin.
 *
 * <p>To add the interface implementation, use the method {@link #addClassToConfiguration(IModelInformation, PluginConfiguration, String, SpringConfiguration, IClass)}.
 * Otherwise use the methods {@link #getSpringAnnotations(LogInformation, PluginConfiguration, List)} and {@link #addSpringDependency(LogInformation, IModelInformation, PluginConfiguration, ICompilationUnit,
 * IClass, SpringConfiguration, IMetaDataReferences)} to add suitable spring tags, if a property should be injected with the implementation of an interface.
 *
 * <p>Without spring annotations the bean is written into the XML application-context:
 * <pre>
 *   &lt;bean id="anInterfaceName" class="anImplementationName"&gt;
 *     &lt;property name="objectForAnInterface" ref="anObject"/&gt;
 *   &lt;/bean&gt;
 * </pre>
 * </p>
 */
public final class PluginSpringHelper
{
  /** Property definition 'supportHashId'. */
  private final static String SUPPORT_HASH_ID = "supportHashId";

  /** Property definition 'supportFullQualifiedId'. */
  private final static String SUPPORT_FULL_QUALIFIED_ID = "supportFullQualifiedId";

  /** Property definition 'springIdAppendix'. */
  private final static String SUPPORT_ID_APPENDIX = "springIdAppendix";
  
  /** Plugin property (default value="singleton"): <i>defines the spring scope</i>. */
  public final static String SPRING_SCOPE = "springScope";

  /** Plugin property (default value=""): <i>defines the spring parent bean</i>. */
  public final static String SPRING_PARENT = "springParent";

  /** Plugin property (default value=null): <i>enables spring support and creates the spring XML configuration.</i>. */
  public final static String SPRING_CONFIG = "springConfig";

  /** Plugin property (default value=null): <i>enables spring support and creates the validation XML configuration.</i>. */
  public final static String SPRING_VALIDATION_CONFIG = "springValidationConfig";

  /** Plugin property (default value=null): <i>defines the name of a spring annotation tags (e.g. javax.annotations.Resource)</i>. */
  public final static String SPRING_ANNOTATIONS = "springAnnotations";

  /** Plugin property (default value=null): <i>defines the spring bean property as name and optional reference, separated by a comma</i>. */
  public final static String SPRING_PROPERTIES = "springProperties";

  /** The logger. */
  private static final Logger log = Logger.getLogger(PluginSpringHelper.class);

  /** The singleton instance reference. */
  private static Reference<PluginSpringHelper> ref = null;

  /**
   * Private constructor.
   */
  private PluginSpringHelper()
  {
    super();
  }

  /**
   * Gets a singleton instance of this class.
   *
   * @return the instance
   */
  public static synchronized PluginSpringHelper getInstance()
  {
    PluginSpringHelper instance = null;

    // The instance is only weakly held, so it can be collected between calls and a later call then
    // creates a fresh one; the helper holds no state, so callers see no difference.
    if (ref != null)
    {
      instance = ref.get();
    }
    if (instance == null)
    {
      instance = new PluginSpringHelper();
      ref = new WeakReference<PluginSpringHelper>(instance);
    }
    return instance;
  }

  /**
   * Create the spring configuration (to be used as parameter for all other methodes).
   *
   * @param xmlConfig the XML configuration for the documentation to be injected
   * @param config the plugin configuration
   * @param comment the XML comment
   * @return the spring configuration or null
   */
  public SpringConfiguration getSpringConfiguration(XMLConfig xmlConfig, PluginConfiguration config, String comment)
  {
    SpringConfiguration springConfig = null;

    // An absent or empty springConfig property disables the feature and the method returns null;
    // all other methods accept that null and do nothing.
    if (config.getProperty(PluginSpringHelper.SPRING_CONFIG, "").length() > 0)
    {
      try
      {
        StringBuilder commentBuffer = new StringBuilder();

        if (comment != null)
        {
          commentBuffer.append(comment);
          // Makes sure the generated notice starts on its own line after a blank line, whatever
          // the caller's comment ends with.
          if (!comment.endsWith("\n") && !comment.endsWith("\r\n"))
          {
            commentBuffer.append("\n");  
          }
          
        }
        else
        {
          commentBuffer.append("Spring configuration file.\n");
        }
        
        commentBuffer.append("\nThis element is automatically generated by torvaTra, do not modify!");

        // Both id options default to false, so unless configured the bean id is the
        // interface-based simple name.
        springConfig = new SpringConfiguration(xmlConfig, commentBuffer.toString(), config.getPropertyAsBoolean(PluginSpringHelper.SUPPORT_FULL_QUALIFIED_ID, "false"), config.getPropertyAsBoolean(PluginSpringHelper.SUPPORT_HASH_ID, "false"));
        springConfig.setIdAppendix(config.getProperty(PluginSpringHelper.SUPPORT_ID_APPENDIX, "")); 
      }
      catch (Exception e)
      {
        log.error("Could not create XML document for spring configuration!", e);
      }
    }
    return springConfig;
  }

  /**
   * Create the spring validation configuration (to be used as parameter for all other methodes).
   *
   * @param xmlConfig the XML configuration for the documentation to be injected
   * @param config the plugin configuration
   * @param comment the XML comment
   * @return the spring validation configuration or null
   */
  public SpringValidationConfiguration getSpringValidationConfiguration(XMLConfig xmlConfig, PluginConfiguration config, String comment)
  {
    SpringValidationConfiguration springConfig = null;

    // Enabled independently of the bean configuration: only the springValidationConfig property
    // decides.
    if (config.getProperty(PluginSpringHelper.SPRING_VALIDATION_CONFIG, "").length() > 0)
    {
      try
      {
        StringBuilder commentBuffer = new StringBuilder();

        if (comment != null)
        {
          commentBuffer.append(comment);
          if (!comment.endsWith("\n") && !comment.endsWith("\r\n"))
          {
            commentBuffer.append("\n");  
          }
          
        }
        else
        {
          commentBuffer.append("Spring validation configuration file.\n");
        }
        
        commentBuffer.append("\nThis element is automatically generated by torvaTra, do not modify!");

        springConfig = new SpringValidationConfiguration(xmlConfig, commentBuffer.toString());
      }
      catch (Exception e)
      {
        log.error("Could not create XML document for spring configuration!", e);
      }
    }
    return springConfig;
  }

  /**
   * This will add a class to the spring configuration.
   *
   * @param modelInformation the model information
   * @param configuration the plugin configuration
   * @param type the configuration type
   * @param springConfig the current spring configurations
   * @param clazz the class
   */
  public void addClassToConfiguration(IModelInformation modelInformation, PluginConfiguration configuration, String type, SpringConfiguration springConfig, IClass clazz)
  {
    // A null configuration means spring output is disabled, so the class is silently skipped.
    if (springConfig != null)
    {
      Properties springProperties = getSpringProperties(type, configuration.getProperties());
      // Scope defaults to singleton; an empty parent is later dropped by createBeanSection instead
      // of writing an empty attribute.
      springConfig.createBeanSection(modelInformation, clazz, configuration.getProperty(PluginSpringHelper.SPRING_SCOPE, "singleton"), configuration.getProperty(PluginSpringHelper.SPRING_PARENT, ""), springProperties, null);
    }
  }

  /**
   * This will add a class to the spring configuration.
   *
   * @param modelInformation the model information
   * @param configuration the plugin configuration
   * @param type the configuration type
   * @param springConfig the current spring configurations
   * @param clazz the class
   */
  public void addClassToConfiguration(IModelInformation modelInformation, Configuration configuration, String type, SpringConfiguration springConfig, IClass clazz)
  {
    if (springConfig != null)
    {
      Properties springProperties = getSpringProperties(type, configuration.getProperties());
      springConfig.createBeanSection(modelInformation, clazz, configuration.getProperty(PluginSpringHelper.SPRING_SCOPE, "singleton"), configuration.getProperty(PluginSpringHelper.SPRING_PARENT, ""), springProperties, null);
    }
  }

  /**
   * Reads the spring bean properties (name and optional reference, separated by a comma).
   *
   * @param type the plugin type, might be <code>null</code>
   * @param config the property configuration
   * @return the properties or null
   */
  private Properties getSpringProperties(String type, Properties config)
  {
    Properties springProperties = null;
    String key = PluginSpringHelper.SPRING_PROPERTIES;
    // A type prefixes the key, e.g. type "dao" reads "dao.springProperties"; a null or empty type
    // reads the plain key.
    if (type != null && type.length() > 0)
    {
      key = type + "." + key;
    }
    String springProp = config.getProperty(key, "");
    if (springProp != null && springProp.length() > 0)
    {
      springProperties = new Properties();
      int idx = springProp.indexOf(',');
      // A value of "service, myRef" gives name "service" and ref "myRef". A comma at position 0 is
      // not treated as a separator, so the whole string becomes the name.
      if (idx > 0)
      {
        springProperties.setProperty(springProp.substring(0, idx).trim(), springProp.substring(idx + 1).trim());
      }
      else
      {
        // no reference: Properties does not accept null values
        springProperties.setProperty(springProp, "");
      }
    }
    return springProperties;
  }

  /**
   * This will create a spring configuration.
   *
   * @param configRep the configuration model repository
   * @param pluginConfig the plugin configuration
   * @param springConfig the spring configuration
   */
  public void createConfig(StringFileModelRepository configRep, PluginConfiguration pluginConfig, SpringConfiguration springConfig)
  {
    // Checks the property again because the file name comes from it; without content nothing is
    // added, so no empty file is written.
    if (springConfig != null && pluginConfig.getProperty(PluginSpringHelper.SPRING_CONFIG, null) != null)
    {
      String content = springConfig.getContent();
      if (content != null)
      {
        // The configured property value is used as the file name in the repository.
        configRep.add("" + pluginConfig.getProperty(PluginSpringHelper.SPRING_CONFIG, ""), content);
      }
    }
  }

  /**
   * This will create a spring validation configuration.
   *
   * @param configRep the configuration model repository
   * @param pluginConfig the plugin configuration
   * @param springConfig the spring validation configuration
   */
  public void createValidationConfig(StringFileModelRepository configRep, PluginConfiguration pluginConfig, SpringValidationConfiguration springConfig)
  {
    if (springConfig != null && pluginConfig.getProperty(PluginSpringHelper.SPRING_VALIDATION_CONFIG, null) != null)
    {
      String content = springConfig.getContent();
      if (content != null)
      {
        configRep.add("" + pluginConfig.getProperty(PluginSpringHelper.SPRING_VALIDATION_CONFIG, ""), content);
      }
    }
  }

  /**
   * A helper method to get the configured spring annotations.
   *
   * @param logInfo the log information
   * @param config the configuration
   * @param importAnnotationsNames returns the names which should be imported (in case we are using Java)
   * @return the meta data reference or <code>null</code>
   */
  public IMetaDataReferences getSpringAnnotations(LogInformation logInfo, Configuration config, List<String> importAnnotationsNames)
  {
    return OOPluginHelper.getInstance().getAnnotations(logInfo, config.getProperty(PluginSpringHelper.SPRING_ANNOTATIONS, ""), importAnnotationsNames);
  }

  /**
   * A helper method to get the configured spring annotations.
   *
   * @param logInfo the log information
   * @param config the configuration
   * @param importAnnotationsNames returns the names which should be imported (in case we are using Java)
   * @return the meta data reference or <code>null</code>
   */
  public IMetaDataReferences getSpringAnnotations(LogInformation logInfo, PluginConfiguration config, List<String> importAnnotationsNames)
  {
    return OOPluginHelper.getInstance().getAnnotations(logInfo, config.getProperty(PluginSpringHelper.SPRING_ANNOTATIONS, ""), importAnnotationsNames);
  }

  /**
   * Adds the spring annotations to the class if they have been declared, otherwise adds the class to the spring configuration.
   *
   * @param logInfo the logging information
   * @param modelInformation the model information
   * @param config the plugin configuration
   * @param classSym the class symbol
   * @param declaredObj the declared object
   * @param springConfig the spring configuration
   * @param springAnnotations the declared spring annotation
   */
  public void addSpringDependency(LogInformation logInfo, IModelInformation modelInformation, PluginConfiguration config, ICompilationUnit classSym, IClass declaredObj, SpringConfiguration springConfig, IMetaDataReferences springAnnotations)
  {
    // Annotations and XML beans are alternatives: with annotations the class is not written to the
    // XML configuration.
    if (springAnnotations != null)
    {
    	// Annotations are merged into existing metadata instead of replacing it.
    	if(declaredObj.getMetaDataReferences() == null)
    	{
    		declaredObj.setMetaDataReferences(springAnnotations);
    	}
    	else
    	{
    		declaredObj.getMetaDataReferences().addMetaDataReferences(springAnnotations);
    	}
    }
    else
    {
      // Uses no type prefix, so only the plain springProperties key applies here.
      addClassToConfiguration(modelInformation,config, null, springConfig, declaredObj);
    }
  }
}
