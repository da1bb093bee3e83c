package torvatra.model.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.script.ScriptEngine;

import torvatra.cache.strategy.CacheStrategyFactory;
import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.util.ClassInstance;
import torvatra.util.EnvironmentHelper;
import torvatra.util.StringHelper;

/**
 * This class is to ease the interaction with a script engine.
 */
public class ScriptModelHelper
{

  /** The logger */
  private static final Logger log = Logger.getLogger(ScriptModelHelper.class);

  /** Standard activation name */
  public static final String GENERATOR = "generator";

  /** Standard import name. */
  public static final String IMPORT = "import";

  /** Standard import schema mapping name */
  public static final String IMPORT_SCHEMA_MAPPING = "importSchemaMapping";

  /** Read only flag name */
  public static final String READ_ONLY = "readOnly";

  /** Dynamic query flag name */
  public static final String DYNAMIC_QUERY = "dynamicQuery";

  /** primary key name */
  public static final String PRIMARY_KEY = "primaryKey";

  /**
   * Special flag to control the read all operation. Supported parameters: keys, full or none.
   */
  public static final String CREATE_READ_ALL = "createReadAll";

  /** Temporality flag name */
  public static final String TEMPORALITY = "temporality";

  /** The attribute type */
  public static final String TYPE = "type";

  /** To specify an output name */
  public static final String OUTPUT_NAME = "outputName";

  /** The image list */
  public static final String IMAGES = "images";

  /** To specify a template name */
  public static final String TEMPLATE_NAME = "templateName";

  /**
   * Cached helper instances, keyed by their script context name rather than by class name. The
   * cache is LRU and sized by initialize().
   */
  private IMapCacheImpl<String, Object> cache;

  /** instance*/
  private static ScriptModelHelper instance;

  /** Standard log info tag */
  private static LogInformation logInfo;

  /**
   * Private default constructor.
   */
  private ScriptModelHelper()
  {
    // Starts with 100 entries. Calling initialize() again replaces the cache, so every helper
    // instance cached so far is dropped.
    initialize(100);
  }

  /**
   * Returns the current instance of this ScriptModelHelper.
   *
   * @return the current instance
   */
  public synchronized static ScriptModelHelper getInstance()
  {
    // The method is synchronized, so concurrent first calls still create only one instance.
    if (instance == null)
    {
      instance = new ScriptModelHelper();
    }
    return instance;
  }

  /**
   * Initialize the helper.
   *
   * @param cacheSize the internal cache size
   */
  public void initialize(final int cacheSize)
  {
    cache = CacheStrategyFactory.getInstance().createNewMapCache(CacheStrategyFactory.MapCacheType.LRU, cacheSize, true);
  }

  /**
   * Set the standard log information.
   * Use this tag in any log information.
   *
   * @param logInfo the log information
   */
  public static void setLogInformation(final LogInformation logInfo)
  {
    // This is static and shared by every caller. Until it is set, all log calls here pass null.
    ScriptModelHelper.logInfo = logInfo;
  }

  /**
   * To get the template name.
   *
   * @param modelArtefactName the modelArtefactName
   * @param metaDataRef the model meta reference
   * @param path the base path
   * @param defaultPath the default path if no path is defined
   * @param defaultExtentsion the default extension for the template file
   *
   * @return the template name
   */
  public String getTemplateName(final String modelArtefactName, final IMetaDataReferences metaDataRef,
                                final String path, final String defaultPath, final String defaultExtentsion)
  {
    if (modelArtefactName == null)
    {
      throw new IllegalArgumentException("Invalid model artefact name!");
    }

    String basePath;
    // A blank path adds nothing; otherwise a trailing slash is ensured. Example: path "tpl",
    // defaultPath "java", extension "vm" and name "Order" give "tpl/java/Order.vm".
    if (path == null || path.trim().length() == 0)
    {
      basePath = "";
    }
    else if (!path.endsWith("/"))
    {
      basePath = path + "/";
    }
    else
    {
      basePath = path;
    }

    String templatePath;
    if (defaultPath == null || defaultPath.trim().length() == 0)
    {
      templatePath = "";
    }
    else if (!defaultPath.endsWith("/"))
    {
      templatePath = defaultPath + "/";
    }
    else
    {
      templatePath = defaultPath;
    }

    templatePath = basePath + templatePath;

    // A null extension still keeps the dot, so the default becomes "Order.".
    String templateExtension = defaultExtentsion;
    if (templateExtension == null)
    {
      templateExtension = "";
    }

    String defaultTemplateName = templatePath + modelArtefactName + "." + templateExtension;

    String templateName = null;
    if (metaDataRef != null && metaDataRef.hasMetaData(TEMPLATE_NAME))
    {
      IMetaDataReference ref = metaDataRef.getMetaDataReference(TEMPLATE_NAME);
      if (ref != null && !ref.isEmpty())
      {
        Map<String, List<String>> params = ref.getParameters();
        if (params != null && params.size() > 0)
        {
          // Only the first parameter key is used, in the key set's iteration order. The key is
          // prefixed with base path plus default path, so it names a file inside that folder.
          templateName = templatePath + new ArrayList<String>(params.keySet()).get(0);
        }
      }
    }

    // A missing, empty or blank templateName tag falls back to the default name.
    if (templateName == null || templateName.trim().length() == 0)
    {
      templateName = EnvironmentHelper.getInstance().replaceEnvironmentNames(defaultTemplateName);
      log.debug(logInfo, "Set default template name: " + templateName);
    }
    else
    {
      templateName = EnvironmentHelper.getInstance().replaceEnvironmentNames(templateName);
    }
    log.debug(logInfo, "Selected template path: " + templateName);
    return templateName;
  }

  /**
   * Returns true if a particular output name is defined
   *
   * @param metaDataRef the model meta reference
   *
   * @return true if a particular output name is defined
   */
  public boolean hasOutputName(final IMetaDataReferences metaDataRef)
  {
    if (metaDataRef == null)
    {
      return false;
    }
    return metaDataRef.hasMetaData(OUTPUT_NAME);
  }

  /**
   * Returns true if a particular template name is defined
   *
   * @param metaDataRef the model meta reference
   *
   * @return true if a particular template name is defined
   */
  public boolean hasTemplateName(final IMetaDataReferences metaDataRef)
  {
    if (metaDataRef == null)
    {
      return false;
    }
    return metaDataRef.hasMetaData(TEMPLATE_NAME);
  }

  /**
   * Get the output name - the name might specify a tag which is replaced within this method.
   * The %name% and %NAME% will be replaced with the model artefact name!
   *
   * @param modelArtefactName the modelArtefactName
   * @param metaDataRef the model meta reference
   * @param defaultPath the default path if no path is defined
   * @param defaultExtentsion the default extension for the output file
   *
   * @return the output name
   */
  public String getOutputName(final String modelArtefactName, final IMetaDataReferences metaDataRef,
                              final String defaultPath, final String defaultExtentsion)
  {
    if (modelArtefactName == null)
    {
      throw new IllegalArgumentException("Invalid model artefact name!");
    }

    String outputPath = defaultPath;
    // Only null means no path. Any other value gets a trailing slash, unlike getTemplateName,
    // which also treats blank as no path.
    if (outputPath == null)
    {
      outputPath = "";
    }
    else if (!outputPath.endsWith("/"))
    {
      outputPath += "/";
    }

    String outputExtension = defaultExtentsion;
    if (outputExtension == null)
    {
      outputExtension = "";
    }

    String defaultOutputName = outputPath + modelArtefactName + "." + outputExtension;

    String outputName = null;
    if (metaDataRef != null && metaDataRef.hasMetaData(OUTPUT_NAME))
    {
      IMetaDataReference ref = metaDataRef.getMetaDataReference(OUTPUT_NAME);
      if (ref != null && !ref.isEmpty())
      {
        Map<String, List<String>> params = ref.getParameters();
        if (params != null && params.size() > 0)
        {
          String templateOutputName = new ArrayList<String>(params.keySet()).get(0);
          // %name% is checked before %NAME%, and only the tag found first is replaced. A value
          // with neither tag is ignored, and the default name is used. Example: "%name%Impl.java"
          // with path "src" and name "Order" gives "src/OrderImpl.java".
          if (templateOutputName != null && templateOutputName.indexOf("%name%") >= 0)
          {
            outputName = outputPath + StringHelper.replace(templateOutputName, "%name%", modelArtefactName);
          }
          else if (templateOutputName != null && templateOutputName.indexOf("%NAME%") >= 0)
          {
            outputName = outputPath + StringHelper.replace(templateOutputName, "%NAME%", modelArtefactName);
          }
        }
      }
    }

    if (outputName == null || outputName.trim().length() == 0)
    {
      // Environment names are replaced on both branches, so tags from the model may contain them
      // too.
      outputName = EnvironmentHelper.getInstance().replaceEnvironmentNames(defaultOutputName);
      log.debug(logInfo, "Set default output name: " + outputName);
    }
    else
    {
      outputName = EnvironmentHelper.getInstance().replaceEnvironmentNames(outputName);
    }
    log.debug(logInfo, "Selected output path: " + outputName);
    return outputName;
  }

  /**
   * To check if a model object is active - so we should generate code for. The generator tag
   * must be defined; a "disable" parameter deactivates it. Read only artefacts are only processed
   * if the plugin configuration enables processReadOnlyEntity.
   *
   * @param pluginConfig the plugin configuration
   * @param metaDataRef the model meta reference
   * @return true if active or false if not or the tag does not exist
   */
  public boolean isGeneratorArtefact(final PluginConfiguration pluginConfig, final IMetaDataReferences metaDataRef)
  {
    if (metaDataRef == null)
    {
      return false;
    }

    // we do nothing - the entity should be ignored!
    if (!metaDataRef.hasMetaData(GENERATOR))
    {
      return false;
    }

    IMetaDataReference ref = metaDataRef.getMetaDataReference(GENERATOR);
    // A "disable" parameter on the generator tag wins over every other setting.
    if (ref != null && !ref.isEmpty() && ref.containsKey("disable"))
    {
      return false;
    }

    if (isReadOnlyArtefact(metaDataRef))
    {
      // Read-only artefacts need processReadOnlyEntity set to true. Both a null configuration and
      // a missing property count as false.
      return pluginConfig != null && pluginConfig.getPropertyAsBoolean("processReadOnlyEntity", "false");
    }
    return true;
  }

  /**
   * Returns true if the specified meta reference is for a ReadOnly state.
   *
   * @param metaDataRef the model meta reference
   *
   * @return true if the specified meta reference is for a ReadOnly state
   */
  public boolean isReadOnlyArtefact(final IMetaDataReferences metaDataRef)
  {
    if (metaDataRef == null)
    {
      return false;
    }
    if (metaDataRef.hasMetaData(READ_ONLY))
    {
      IMetaDataReference ref = metaDataRef.getMetaDataReference(READ_ONLY);
      if (ref != null)
      {
        // The tag alone marks the artefact read-only. Only an explicit "false" parameter turns it
        // off, so a tag without parameters counts as true.
        return !ref.containsKey("false");
      }
    }
    return false;
  }

  /**
   * Returns true if the specified meta reference is for a Dynamic Query.
   *
   * @param metaDataRef the model meta reference
   *
   * @return true or false if not
   */
  public boolean hasDynamicQuery(final IMetaDataReferences metaDataRef)
  {
    if (metaDataRef == null)
    {
      return false;
    }
    if (metaDataRef.hasMetaData(DYNAMIC_QUERY))
    {
      IMetaDataReference ref = metaDataRef.getMetaDataReference(DYNAMIC_QUERY);
      if (ref != null)
      {
        // This follows the same rule as readOnly: the tag means true unless it carries a "false"
        // parameter.
        return !ref.containsKey("false");
      }
    }
    return false;
  }

  /**
   * Returns a set of primary key attributes for a role.
   *
   * @param metaDataRef the model meta reference
   *
   * @return a set of primary key attributes for a role. The name of the primary key attribute is defined by the
   *          metaDataRef's values!
   */
  public Set<String> getPrimaryKeyAttributeNames(final IMetaDataReferences metaDataRef)
  {
    if (metaDataRef == null)
    {
      // Returns null, not an empty set, when there is no reference or no primaryKey tag.
      return null;
    }
    if (metaDataRef.hasMetaData(PRIMARY_KEY))
    {
      IMetaDataReference ref = metaDataRef.getMetaDataReference(PRIMARY_KEY);
      if (ref != null)
      {
        // The parameter names of the primaryKey tag are the attribute names.
        return ref.getParameters().keySet();
      }
    }
    return null;
  }

  /**
   * To get the create read all type - to create the query for read all.
   *
   * @param metaDataRef the model meta reference
   *
   * @return the create read all type
   */
  public CreateReadAllType getCreateReadAllType(final IMetaDataReferences metaDataRef)
  {
    if (metaDataRef == null)
    {
      return CreateReadAllType.NONE;
    }
    if (metaDataRef.hasMetaData(CREATE_READ_ALL))
    {
      IMetaDataReference ref = metaDataRef.getMetaDataReference(CREATE_READ_ALL);
      if (ref != null)
      {
        // Precedence is keys, then full, then none. A tag with none of these yields FULL, while a
        // missing tag yields NONE.
        if (ref.containsKey("keys"))
        {
          return CreateReadAllType.KEYS;
        }
        else if (ref.containsKey("full"))
        {
          return CreateReadAllType.FULL;
        }
        else if (ref.containsKey("none"))
        {
          return CreateReadAllType.NONE;
        }
        return CreateReadAllType.FULL;
      }
    }
    return CreateReadAllType.NONE;
  }

  /**
   * Returns true if the specified entity has a temporality artefact
   *
   * @param metaDataRef the model meta reference
   *
   * @return true if the specified entity has a temporality artefact
   */
  public boolean isTemporalityArtefact(final IMetaDataReferences metaDataRef)
  {
    if (metaDataRef == null)
    {
      return false;
    }
    if (metaDataRef.hasMetaData(TEMPORALITY))
    {
      IMetaDataReference ref = metaDataRef.getMetaDataReference(TEMPORALITY);
      if (ref != null && ref.getParameters() != null)
      {
        Map<String, List<String>> values = ref.getParameters();
        // Any temporality tag with parameters counts, unless it has a "none" parameter. A tag
        // whose parameters are null does not count.
        if (values.containsKey("none"))
        {
          return false;
        }
        return true;
      }
    }
    return false;
  }

  /**
   * Add the meta data reference to the current script context.
   * All name value pair which are defined will be added to the context.
   *
   * @param engine the script engine where to set the context
   * @param references the meta data reference
   */
  public void addContext(final ScriptEngine engine, final IMetaDataReferences references)
  {
    if (references == null || engine == null)
    {
      return;
    }
    if (log.isDebugEnabled())
    {
      log.debug(logInfo, "Adding meta data references to script context:");
    }
    // This pairs with decreaseHierarchyLevel after the loop, so the per-key debug lines are nested
    // under the heading.
    log.increaseHierarchyLevel(logInfo);
    for (IMetaDataReference ref : references.getMetaDataReferences())
    {
      if (ref == null || ref.isEmpty())
      {
        continue;
      }
      Map<String, List<String>> params = ref.getParameters();
      if (params != null && params.size() > 0)
      {
        // Each reference is bound under its own name to its first parameter key, as a String.
        // References sharing a name overwrite each other in loop order.
        String value = new ArrayList<String>(params.keySet()).get(0);
        if (log.isDebugEnabled())
        {
          log.debug(logInfo, "Key: [" + ref.getName() + "], Value: [" + value + "]");
        }
        engine.put(ref.getName(), value);
      }
    }
    log.decreaseHierarchyLevel(logInfo);
  }

  /**
   * Add the given name helper class to the current script context.
   * All name value pair which are defined will be added to the context.
   *
   * @param engine the script engine where to set the context
   * @param nameHelperClassMap the name helper class map to add to the context
   */
  public void addContext(final ScriptEngine engine, final Map<String, String> nameHelperClassMap)
  {
    // The map goes from script context name to helper class name.
    for (String name : nameHelperClassMap.keySet())
    {
      String value = null;
      try
      {
        Object i = null;
        // The lookup is by context name only. If a name is later mapped to another class, the
        // instance cached for that name is still used. A cached null is treated as a miss.
        if (cache.containsKey(name))
        {
          i = cache.get(name);
        }
        value = nameHelperClassMap.get(name);
        if (i == null)
        {
          log.debug(logInfo, "Create new helper class instance " + value + ".");
          i = ClassInstance.getInstance(value);
          // One instance per name is shared by every engine that receives it, for as long as it
          // stays in the LRU cache.
          cache.put(name, i);
        }
        if (log.isDebugEnabled())
        {
          log.debug(logInfo, "Add helper class " + value + " to context with reference name " + name);
        }
        engine.put(name, i);
      }
      catch (ClassNotFoundException ex)
      {
        log.error(logInfo, "Could not find the helper class: " + value + ", the " + name + " is not available in the script context!");
      }
      catch (Exception e)
      {
        log.error(logInfo, "Could not initialize helper class " + value, e);
      }
    }
  }

  /**
   * To set the create read all type.
   */
  public enum CreateReadAllType
  {
    /** No Create read all method */
    NONE,

    /** Use the keys for create read all */
    KEYS,

    /** Use the full persistent attributes in create read all */
    FULL
  }

}
