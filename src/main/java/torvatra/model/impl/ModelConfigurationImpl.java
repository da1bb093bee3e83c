/*
 * Holds the work configuration loaded from property files and builds, on demand, the model
 * readers, writers and transformation plugins named in it. readConfig replaces the properties,
 * while readAdditionalConfig and addConfig merge more in, and each of them calls init to rebuild
 * the keyword map used by prepareName. getReader and getWriter instantiate every class listed
 * under model.modelReader. or model.modelWriter. by reflection, index each instance by its
 * supported model types in priority sets, and hand out a clone of the first entry for the
 * requested type. The plugin list is built once and reused, so configuration has to be loaded
 * before the first lookup.
 */
package torvatra.model.impl;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import torvatra.cache.strategy.CacheStrategyFactory;
import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelInformation;
import torvatra.model.IModelReader;
import torvatra.model.IModelWriter;
import torvatra.model.ModelType;
import torvatra.model.transformation.plugin.IModelTransformatorPlugin;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.resource.BootManager;
import torvatra.resource.Configuration;
import torvatra.resource.Configurator;
import torvatra.resource.FileManager;
import torvatra.resource.PropertiesManager;
import torvatra.resource.ResourceManager;
import torvatra.resource.WorkConfiguration;
import torvatra.util.ClassInstance;
import torvatra.util.NaturalOrderMap;
import torvatra.util.PrioritySet;
import torvatra.util.StringHelper;

/**
 * The model configuration implementation.
 */
public class ModelConfigurationImpl implements IModelConfiguration, Serializable
{
  /** The serial version ID. */
  private static final long serialVersionUID = -4647335344333819906L;

  // -----------------------------------------------------------------------------------

  /** The logger */
  private static final Logger log = Logger.getLogger(ModelConfigurationImpl.class);

  // -----------------------------------------------------------------------------------

  /** indicates if the reader or writer should print much information or not. */
  private boolean verbose = false;

  /** The work configuration. */
  private WorkConfiguration config;

  /** The transformation plugins to use */
  private List<IModelTransformatorPlugin> plugins;

  /** The model readers */
  private Map<ModelType, PrioritySet<IModelReader>> modelReaderMap;

  /** The model writers */
  private Map<ModelType, PrioritySet<IModelWriter>> modelWriterMap;

  /** the formatter configuration of each model */
  private Map<ModelType[], Configuration> modelFormatterConfigMap;

  /** The log information configuration. */
  private LogInformation logInfo;

  /** The author that start a test. */
  private String author;

  /** In this path the model(s) to read can be found. */
  private String baseInputModelPath;

  /** The output path of the generated model(s). */
  private String outputModelPath;

  /** The key word mapping used to prepare names. */
  private Properties keywordMap;

  /** The key word cache */
  private IMapCacheImpl<String, String> keyWordCache;

  // -----------------------------------------------------------------------------------

  /**
   * The constructor.
   */
  public ModelConfigurationImpl(LogInformation logInfo)
  {
    this.logInfo = logInfo;
    // Starts empty; readConfig, readAdditionalConfig and addConfig fill it, and every reader,
    // writer and plugin specification is taken from it.
    this.config = new WorkConfiguration();
    // Null marks the plugin list as not built yet; getTransformationPlugins builds it on its first
    // call and returns the same list afterwards.
    plugins = null;
    // Readers and writers start unregistered; getReader and getWriter fill these maps the first
    // time they need them.
    modelReaderMap = new NaturalOrderMap<ModelType, PrioritySet<IModelReader>>();
    modelWriterMap = new NaturalOrderMap<ModelType, PrioritySet<IModelWriter>>();
    modelFormatterConfigMap = new NaturalOrderMap<ModelType[], Configuration>();

    Properties prop = System.getProperties();
    // Concatenating with "" turns a missing user.name property into the text "null" instead of a
    // null reference.
    author = "" + prop.getProperty("user.name");
    baseInputModelPath = "";
    outputModelPath = "";

    // Holds the results of prepareName so that a repeated name skips the keyword scan.
    keyWordCache = CacheStrategyFactory.getInstance().createNewMapCache(CacheStrategyFactory.MapCacheType.MRU, 2000L, true);
  }

  // -----------------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVerbose(boolean verbose)
  {
    // The stored flag is passed to readers and writers created later; the loops below update the
    // instances that already exist.
    this.verbose = verbose;

    // set the verbose readers and writers (if already initialized)
    for (PrioritySet<IModelReader> set : modelReaderMap.values())
    {
      for (IModelReader r : set.getAll())
      {
        r.setVerbose(verbose);
      }
    }
    for (PrioritySet<IModelWriter> set : modelWriterMap.values())
    {
      for (IModelWriter r : set.getAll())
      {
        r.setVerbose(verbose);
      }
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getBaseInputModelPath()
  {
    return baseInputModelPath;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setBaseInputModelPath(String baseInputModelPath)
  {
    this.baseInputModelPath = baseInputModelPath;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getOutputModelPath()
  {
    return outputModelPath;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setOutputModelPath(String outputModelPath)
  {
    this.outputModelPath = outputModelPath;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IModelReader getReader(String resourceName)
  {
    // The resource name is mapped through ResourceManager before the model type is parsed from it,
    // so the type comes from the mapped name.
    String name = ResourceManager.getInstance().getMappedResourceName(resourceName);

    // A null type means the name matches no known model type, and the method returns null after a
    // warning.
    ModelType modelType = ModelTypeHelper.getInstance().parseModelType(getLogInformation(), name);
    if (modelType == null)
    {
      log.warn(logInfo, "Could not found a valid model reader of model " + name);
      return null;
    }
    log.debug(getLogInformation(), "Get model reader of model " + name + " (" + modelType + ").");

    // get the readers of given model type
    PrioritySet<IModelReader> modelReaderSet = modelReaderMap.get(modelType);
    // The block runs only when the requested type has no set yet; one pass registers every reader
    // under every type it supports, so later calls for those types go straight to the lookup
    // below.
    if (modelReaderSet == null)
    {
      // create and initialize all model readers (only when first model is read)
      log.debug(getLogInformation(), "Initialize model readers...");
      log.increaseHierarchyLevel(getLogInformation());

      // Each value under model.modelReader. is a specification of the form CLASSNAME [NAME]
      // (parameters), split by ModelConfigurationNameParser.
      Map<String, String> prop = Configurator.getCountSubConfig(config.getProperties(), "model.modelReader.", false);
      if (prop == null || prop.size() <= 0)
      {
        // With no reader configured there is nothing to register or return.
        return null;
      }

      // initialize the model readers
      ModelConfigurationNameParser parser = new ModelConfigurationNameParser();
      for( String key : prop.keySet())
      {
        // The class name picks the implementation, and the optional name selects the named
        // settings that getSubConfiguration extracts for it.
        ModelConfigurationNameParser.ModelConfigurationNameParserResult result = parser.parse(prop.get(key));

        try
        {
          // Reflective creation; a bad class name, a failed cast or an error thrown by initialize
          // is caught below, logged, and only this entry is skipped.
          IModelReader reader = (IModelReader) ClassInstance.getInstance(result.getClassName());
          log.debug(logInfo, "Initialized model reader " + reader.getClass().getName() + ":");
          log.increaseHierarchyLevel(getLogInformation());

          // initialize the model reader
          reader.setVerbose(verbose);
          reader.setLogInformation(logInfo);
          // The reader receives this configuration object together with its own sub-configuration
          // built from the model.* properties.
          reader.initialize(this, getSubConfiguration(result));

          // now get all supported model types and sort the readers by there order
          ModelType[] types = reader.getSupportedModelTypes();
          if (types != null && types.length > 0)
          {
            log.increaseHierarchyLevel();
            // The priority is the position in the reader's own type list: a reader declaring [A,
            // B] is added with priority 1 under A and priority 2 under B.
            for (int i = 0; i < types.length; i++)
            {
              log.debug(logInfo, "Initialized model reader mapping " + types[i] + "...");
              // A type seen for the first time gets a new set, which is stored in the map before
              // the reader is added.
              modelReaderSet = modelReaderMap.get(types[i]);
              if (modelReaderSet == null)
              {
                modelReaderSet = new PrioritySet<IModelReader>();
                modelReaderMap.put(types[i], modelReaderSet);
              }
              log.debug(logInfo, "Add reader of type " + types[i] + " with prio " + (i + 1) + " (" + result.getClassName() + ").");
              modelReaderSet.addLast(reader, (i + 1));
            }
            log.decreaseHierarchyLevel();
          }
          log.decreaseHierarchyLevel(getLogInformation());
        }
        catch(Exception e)
        {
          log.error(logInfo, "Could not instantiate the model reader class '" + result.getClassName() + "'!", e);
        }
      }
      log.decreaseHierarchyLevel(getLogInformation());
    }

    // The variable is looked up again because, after the loop, it may still point at the set of
    // the last type processed rather than the requested one.
    modelReaderSet = modelReaderMap.get(modelType);
    if (modelReaderSet != null && !modelReaderSet.isEmpty())
    {
      // peekFirst selects the reader that the priority set holds first, and the caller receives
      // reader.clone() instead of the instance stored in the map.
      IModelReader reader = modelReaderSet.peekFirst();
      // now clone the reader and return the cloned instance
      log.debug(logInfo, "Reader found for model type " + modelType + ": " + reader.getClass().getName() + " for '" + resourceName + "'.");
      return reader.clone();
    }
    log.debug(logInfo, "No reader found for model type " + modelType);
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IModelWriter getWriter(IModelInformation modelInfo, String path)
  {
    // Both a null model and a model without a type are rejected with an exception rather than a
    // null result.
    if (modelInfo == null || modelInfo.getModelType() == null)
    {
      throw new IllegalArgumentException("Invalid model");
    }
    ModelType modelType = modelInfo.getModelType();

    if (modelType == null)
    {
      log.warn(logInfo, "Could not found a valid model writer of " + modelInfo.getFileName());
      return null;
    }
    log.debug(getLogInformation(), "Get model writer of model " + modelInfo.getFileName() + " (" + modelType + ").");

    // get the writers of given model type
    PrioritySet<IModelWriter> modelWriterSet = modelWriterMap.get(modelType);
    // Writers are registered with the same lazy scheme as readers in getReader, keyed by the types
    // that each writer declares.
    if (modelWriterSet == null)
    {
      // create and initialize all model writers (only when first model is written)
      log.debug(getLogInformation(), "Initialize model writers...");
      log.increaseHierarchyLevel(getLogInformation());

      Map<String, String> prop = Configurator.getCountSubConfig(config.getProperties(), "model.modelWriter.", false);
      if (prop == null || prop.size() <= 0)
      {
        return null;
      }

      ModelConfigurationNameParser parser = new ModelConfigurationNameParser();
      for( String key : prop.keySet())
      {
        ModelConfigurationNameParser.ModelConfigurationNameParserResult result = parser.parse(prop.get(key));

        try
        {
          IModelWriter writer = (IModelWriter) ClassInstance.getInstance(result.getClassName());

          // The writer's settings are assembled from a fresh Properties object: first the
          // formatter settings for its supported types, then its own sub-configuration on top.
          Configuration writerConfig = new Configuration(new Properties());
          // getFormatterConfig caches its result per type array, so calling it here also fills
          // that cache.
          writerConfig.addProperties(getFormatterConfig(writer.getSupportedModelTypes()));
          writerConfig.addProperties(getSubConfiguration(result));

          // at first initialize the model writer
          writer.setVerbose(verbose);
          writer.setLogInformation(getLogInformation());
          // Unlike a reader, a writer's initialize takes only the assembled configuration;
          // verbosity and log information must be set before it.
          writer.initialize(writerConfig);
          log.debug(logInfo, "Initialized model writer " + writer.getClass().getName() + ":");
          log.increaseHierarchyLevel(getLogInformation());

          // now get all supported model types and sort the writers by there order
          ModelType[] types = writer.getSupportedModelTypes();
          if (types != null && types.length > 0)
          {
            // As for readers, the priority is the type's position in the writer's own list,
            // starting at 1.
            for (int i = 0; i < types.length; i++)
            {
              log.debug(logInfo, "Initialized model writer mapping: " + types[i]);
              modelWriterSet = modelWriterMap.get(types[i]);
              if (modelWriterSet == null)
              {
                modelWriterSet = new PrioritySet<IModelWriter>();
                modelWriterMap.put(types[i], modelWriterSet);
              }
              log.debug(logInfo, "Add writer of type " + types[i] + " with prio " + (i + 1) + " (" + result.getClassName() + ").");
              modelWriterSet.addLast(writer, (i + 1));
            }
          }

          // An extension setting also registers the writer under a ModelType of kind FileType
          // built from that extension, and addFirst with priority 1 puts it at the front of that
          // set, so writers can be found by file extension as well.
          String extension = writerConfig.getProperty("extension");
          if (extension != null && extension.length() > 0)
          {
            ModelType t = new ModelType(null, "FileType", extension);
            log.debug(logInfo, "Initialized model writer mapping: " + t);
            modelWriterSet = modelWriterMap.get(t);
            if (modelWriterSet == null)
            {
              modelWriterSet = new PrioritySet<IModelWriter>();
              modelWriterMap.put(t, modelWriterSet);
            }
            log.debug(logInfo, "Add writer of type " + t + " with prio 1 (" + result.getClassName() + ").");
            modelWriterSet.addFirst(writer, 1);
          }

          // print the writer configuration
          if (verbose && log.isDebugEnabled())
          {
            log.debug(getLogInformation(), "Writer configuration: " + writerConfig);
          }

          log.decreaseHierarchyLevel(getLogInformation());
        }
        catch(Exception e)
        {
          log.error(logInfo, "Could not instantiate the model writer class '" + result.getClassName() + "'!", e);
        }
      }
      log.decreaseHierarchyLevel(getLogInformation());
    }
    // The set for the requested type is read again, since the variable may hold the set of the
    // last registered type.
    modelWriterSet = modelWriterMap.get(modelType);
    if (modelWriterSet != null && !modelWriterSet.isEmpty())
    {
      IModelWriter writer = modelWriterSet.peekFirst();
      // now clone the writer and return the cloned instance
      log.debug(logInfo, "Writer found for model type " + modelType + ": " + writer.getClass().getName());
      return writer.clone();
    }
    log.debug(logInfo, "No writer found for model type " + modelType);
    return null;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void readConfig(String name)
  {
    // BootManager wraps a PropertiesManager, and the object it returns is cast to Properties
    // below.
    FileManager manager = new BootManager(new PropertiesManager());

    try
    {
      // Verbose mode raises the loading message from debug to info level.
      if (verbose)
      {
        log.info(logInfo, "Load general configuration from file '" + name + "'...");
      }
      else
      {
        log.debug(logInfo, "Load general configuration from file '" + name + "'...");
      }
      String mappedName = ResourceManager.getInstance().getMappedResourceName(name);
      Properties prop = (Properties) manager.getFile(mappedName);
      // A null result leaves the current configuration and keyword map unchanged.
      if (prop != null)
      {
        // setProperties replaces the whole configuration, whereas addConfig merges into it;
        // readers, writers and plugins built earlier are not rebuilt.
        config.setProperties(prop);
        init();
      }
    }
    catch(FileNotFoundException e)
    {
      // FileNotFoundException is a subclass of IOException, so it has to be caught first; a
      // missing file is logged without a stack trace.
      log.error(logInfo, "Could not found the configuration file '" + name + "'!");
    }
    catch(IOException e)
    {
      log.error(logInfo, "Could not read the configuration file '" + name + "'!", e);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void readAdditionalConfig(String name)
  {
    FileManager manager = new BootManager(new PropertiesManager());

    try
    {
      if (verbose)
      {
        log.info(logInfo, "Load project specific configuration from file '" + name + "'...");
      }
      else
      {
        log.debug(logInfo, "Load project specific configuration from file '" + name + "'...");
      }
      String mappedName = ResourceManager.getInstance().getMappedResourceName(name);
      // The loaded properties go through addConfig, which ignores a null result and otherwise
      // merges them and rebuilds the keyword map.
      addConfig((Properties) manager.getFile(mappedName));
    }
    catch(FileNotFoundException e)
    {
      log.error(logInfo, "Could not found the configuration file '" + name + "'!");
    }
    catch(IOException e)
    {
      log.error(logInfo, "Could not read the configuration file '" + name + "'!", e);
    }
  }

  /**
   * Adds configuration.
   * 
   * @param prop
   *          the configuraiton to add.
   */
  public void addConfig(Properties prop)
  {
    if (prop != null)
    {
      // Properties are merged into the existing configuration, and init runs so that new
      // model.keyword. entries reach prepareName.
      config.addProperties(prop);
      init();
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelTransformatorPlugin> getTransformationPlugins()
  {
    // Later calls return the cached list, even after more configuration has been added.
    if (plugins != null)
    {
      return plugins;
    }

    if (log.isDebugEnabled())
    {
      log.debug(logInfo, "Initialize the model transformation plugins...");
    }

    // The list is assigned before the configuration is checked, so an empty configuration caches
    // an empty list and is not scanned again.
    plugins = new ArrayList<IModelTransformatorPlugin>();
    Map<String, String> prop = Configurator.getCountSubConfig(config.getProperties(), "model.modelTransformationPlugin.", false);
    if (prop == null || prop.size() <= 0)
    {
      return plugins;
    }

    log.increaseHierarchyLevel(logInfo);
    // initialize the plugins
    ModelConfigurationNameParser parser = new ModelConfigurationNameParser();
    String pluginClassName;
    for( String key : prop.keySet())
    {
      pluginClassName = prop.get(key);
      ModelConfigurationNameParser.ModelConfigurationNameParserResult result = parser.parse(pluginClassName);

      try
      {
        IModelTransformatorPlugin plugin = (IModelTransformatorPlugin) ClassInstance.getInstance(result.getClassName());
        if (log.isDebugEnabled())
        {
          String msg = "Adding model transformation plugins: '" + result.getClassName() + "'";
          if (result.getName() != null && result.getName().length() > 0)
          {
            msg += " (" + result.getName() + ")";
          }
          if (result.getParameters() != null && result.getParameters().size() > 0)
          {
            msg += ": " + result.getParameters() + "";
          }
          log.debug(logInfo, msg);
        }
        log.increaseHierarchyLevel(logInfo);

        // The plugin receives the formatter settings taken from the model.formatter. entries,
        // built in the same way as the base configuration in getFormatterConfig.
        Configuration c = new Configuration(Configurator.getSubConfig(Configurator.getSubConfig(config.getProperties(), "model.formatter.", false), "model.", true));
        // PluginConfiguration bundles the plugin's name, the input and output paths, the author,
        // the plugin's own sub-configuration and the formatter settings.
        plugin.initialize(this, new PluginConfiguration(logInfo,
                                                        result.getName(),
                                                        baseInputModelPath,
                                                        outputModelPath,
                                                        author,
                                                        getSubConfiguration(result),
                                                        c), verbose, logInfo);

        // A plugin is initialized before its enabled flag is read; a disabled one is dropped from
        // the list after initialization.
        if (plugin.isEnabled())
        {
          plugins.add(plugin);
        }
        else
        {
          log.debug(logInfo, "Ignore disabled plugin '" + result.getClassName() + "' (" + result.getName() + ")");
        }
        log.decreaseHierarchyLevel(logInfo);
      }
      catch(ClassNotFoundException ex)
      {
        log.error(logInfo, "Could not found the class '" + result.getClassName() + "'!", ex);
      }
      catch(InstantiationException ex)
      {
        log.error(logInfo, "Could not instantiate the class '" + result.getClassName() + "'!", ex);
      }
      catch(IllegalAccessException ex)
      {
        log.error(logInfo, "Could not access the class '" + result.getClassName() + "'!", ex);
      }
      catch(Exception e)
      {
        log.error(logInfo, "Could not load the plugin class '" + result.getClassName() + "'!", e);
      }
    }
    log.decreaseHierarchyLevel(logInfo);
    return plugins;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Configuration getFormatterConfig(ModelType[] modelTypes)
  {
    // The configuration is built once for each array passed in and reused afterwards.
    if (!modelFormatterConfigMap.containsKey(modelTypes))
    {
      // The base holds the general formatter settings that the type-specific entries below can
      // override.
      Configuration c = new Configuration(Configurator.getSubConfig(Configurator.getSubConfig(config.getProperties(), "model.formatter.", false), "model.", true));
      for (int i = 0; i < modelTypes.length; i++)
      {
        ModelType modelType = modelTypes[i];
        // Leading dots are removed from the extension, so an extension written as .xml looks up
        // entries under model.formatter.xml.
        String ext = StringHelper.trimLeft(modelType.getFileExtension(), '.');
        if (ext != null && ext.length() > 0)
        {
          Properties prop = Configurator.getSubConfig(config.getProperties(), "model.formatter." + ext + ".", true);

          // The types are processed in array order. Each entry found is stored as formatter.<key>,
          // and the type-specific key formatter.<ext>.<key> is removed from c: for extension xml
          // and key indent, formatter.xml.indent is removed and formatter.indent is set.
          Enumeration e = prop.keys();
          while (e.hasMoreElements())
          {
            String key = (String) e.nextElement();
            String v = prop.getProperty(key);

            if (v != null)
            {
              String newKey = "formatter." + key;

              // delete the old properties to overwrite the original properties
              c.remove("formatter." + ext + "." + key);
              c.setProperty(newKey, v);
            }
          }
        }
      }

      modelFormatterConfigMap.put(modelTypes, c);
    }

    return modelFormatterConfigMap.get(modelTypes);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String prepareName(String name)
  {
    // Before any configuration has been loaded, init has not run and names pass through unchanged;
    // null or blank names are also returned as given.
    if (keywordMap == null)
    {
      return name;
    }

    if ((name == null) || (name.trim().length() == 0))
    {
      return name;
    }

    // The lookup uses the trimmed name, so names that differ only in surrounding blanks share a
    // lookup.
    String newName = keyWordCache.get(name.trim());
    if (newName != null)
    {
      return newName;
    }
    newName = name.trim();

    int index;
    Iterator< ? > it = keywordMap.keySet().iterator();
    // Each keyword is replaced at its first occurrence only, in the order the key set yields the
    // keywords, and later keywords see the result of earlier ones. With a mapping from class to
    // clazz, "class" becomes "clazz" and "myclass" becomes "my" + "clazz" = "myclazz".
    while (it.hasNext())
    {
      String key = (String) it.next();
      String value = keywordMap.getProperty(key);

      // Passt der Schlüssel auf den Namen?
      index = newName.indexOf(key);
      if (index >= 0)
      {
        // Ersetzen
        if (key.length() == newName.length())
        {
          newName = value;
        }
        else
        {
          newName = newName.substring(0, index) + value + newName.substring(index + key.length());
        }
      }
    }
    keyWordCache.put(name, newName);

    // debug information
    if (verbose && log.isDebugEnabled())
    {
      log.debug(getLogInformation(), "Prepare name [" + name + "] to [" + newName + "]");
    }
    return newName;
  }

  /**
   * Gets the author that start a test.
   * 
   * @return Returns the author.
   */
  @Override
  public String getAuthor()
  {
    return author;
  }

  /**
   * gets a configuration parameter as boolean.
   * 
   * @param key the key of the parameter
   * @param defaultValue the default value (is used if key is not found)
   * @return the result
   */
  public boolean getPropertyAsBoolean(String key, String defaultValue)
  {
    // Delegates to the work configuration, which applies the default value when the key is absent.
    return config.getPropertyAsBoolean(key, defaultValue);
  }

  /**
   * gets a configuration parameter as string.
   * 
   * @param key the key of the parameter
   * @param defaultValue the default value (is used if key is not found)
   * @return the result
   */
  public String getProperty(String key, String defaultValue)
  {
    return config.getProperty(key, defaultValue);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * Sets the log information.
   * 
   * @param logInfo
   *          the new log information.
   */
  @Override
  public void setLogInformation(LogInformation logInfo)
  {
    this.logInfo = logInfo;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return config.toString();
  }

  /**
   * Gets the sub configuration for the given parser result.
   * 
   * @param result the parsed result.
   * @return the sub configuration.
   */
  private Configuration getSubConfiguration(ModelConfigurationNameParser.ModelConfigurationNameParserResult result)
  {
    // Builds a flat configuration for one reader, writer or plugin from the model.* properties,
    // with the matching prefixes removed.
    WorkConfiguration conf = new WorkConfiguration(false, false);
    // After "model." is removed, keys starting with the spec's name and a dot lose that prefix,
    // keys without any dot are kept as they are, and all other dotted keys are skipped. For the
    // name java, model.java.indent=4 becomes indent=4, model.verbose=true stays verbose=true, and
    // model.formatter.xml.indent is dropped.
    for (Object k : config.getProperties().keySet())
    {
      String key = (String) k;
      if (key.startsWith("model."))
      {
        // set the new key without prefix "model."
        String value = config.getProperty(key);
        key = key.substring("model.".length());

        // check now, if this is a named property
        String nameKey = result.getName() + ".";
        if (key.startsWith(nameKey))
        {
          // if the named key is found, then the key is set without prefix
          key = key.substring(nameKey.length());
          if (value != null)
          {
            conf.setProperty(key, value);
          }
        }
        else
        {
          // we take also direct set properties without hierarchy
          int idx = key.indexOf('.');
          if (idx < 0 && value != null)
          {
            conf.setProperty(key, value);
          }
        }
      }
    }
    return conf;
  }

  /**
   * Initialize the model configuration data.
   */
  private void init()
  {
    // The keyword map is rebuilt from model.keyword. entries after every load.
    keywordMap = Configurator.getSubConfig(config.getProperties(), "model.keyword.", true);
  }
}
