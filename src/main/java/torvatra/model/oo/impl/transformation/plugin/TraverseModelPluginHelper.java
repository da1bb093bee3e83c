package torvatra.model.oo.impl.transformation.plugin;

import java.io.IOException;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelReader;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.impl.ModelRepositoriesImpl;
import torvatra.model.transformation.plugin.PluginConfiguration;

/**
 * Reads the models a plug-in traverses instead of its input (or output) models: the plug-in
 * parameter <code>traverseModel</code> names them (separated by commas); each is read with the
 * reader the model configuration gives for it.
 */
public final class TraverseModelPluginHelper
{
  /** The plug-in parameter naming the models to traverse. */
  public static final String TRAVERSE_MODEL = "traverseModel";

  /** The logger. */
  private static final Logger LOG = Logger.getLogger(TraverseModelPluginHelper.class);

  /** The instance. */
  private static final TraverseModelPluginHelper INSTANCE = new TraverseModelPluginHelper();

  /**
   * Hidden constructor.
   */
  private TraverseModelPluginHelper()
  {
  }

  /**
   * Returns the instance.
   *
   * @return the instance
   */
  public static TraverseModelPluginHelper getInstance()
  {
    return INSTANCE;
  }

  /**
   * Reads the models named by the plug-in parameter <code>traverseModel</code>.
   *
   * @param logInfo the log information
   * @param modelConfig the model configuration, which gives the readers
   * @param pluginConfig the plug-in configuration
   * @return the read (read only) models, or null if no model is configured or none could be read
   */
  public IModelRepositories getTraverseModel(LogInformation logInfo, IModelConfiguration modelConfig, PluginConfiguration pluginConfig)
  {
    // A missing plug-in configuration yields no names. The default "" sends an absent parameter
    // into the blank check below, like an empty value.
    String names = (pluginConfig == null) ? null : pluginConfig.getProperty(TRAVERSE_MODEL, "");
    if (names == null || names.trim().isEmpty() || modelConfig == null)
    {
      return null;
    }
    IModelRepositories result = new ModelRepositoriesImpl();
    // A list such as "a, ,b" skips the blank entry. A name given twice is read twice, and its
    // repositories are added twice.
    for (String name : names.split(","))
    {
      String modelName = name.trim();
      if (modelName.isEmpty())
      {
        continue;
      }
      IModelReader reader = modelConfig.getReader(modelName);
      if (reader == null)
      {
        // A name without a reader is skipped with a warning, and the other names are still read.
        LOG.warn(logInfo, "No reader found for the traverse model " + modelName + "!");
        continue;
      }
      try
      {
        List<? extends IModelRepository> models = reader.read(modelName, new ModelGeneratorResult(logInfo), null);
        if (models != null)
        {
          for (IModelRepository rep : models)
          {
            // Repositories are marked read only before they are added, so the traversal gets only
            // read only models.
            rep.readOnly();
            result.addModelRepository(rep);
          }
        }
        LOG.debug(logInfo, "Read traverse model " + modelName + ".");
      }
      catch (IOException e)
      {
        // Only an IOException is caught here; that model is skipped and the remaining names are
        // still read.
        LOG.warn(logInfo, "Could not read the traverse model " + modelName + ": " + e.getMessage(), e);
      }
    }
    // Null, not an empty container, when nothing was read, so callers test for null only.
    return (result.size() == 0) ? null : result;
  }
}
