package torvatra.model.oo.impl.transformation.plugin;

import torvatra.logger.LogInformation;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.ModelType;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.IModelTransformatorPlugin;
import torvatra.model.transformation.plugin.PluginConfiguration;

/**
 * Model generator plug-in that hands every read OO model on as a Java output model, so that the
 * configured Java writer writes the model as it was read (e.g. from XMI, PlantUML or Java sources).
 */
public class OOModelCopyTransformationPlugin implements IModelTransformatorPlugin
{
  /** The log information. */
  private LogInformation logInfo;

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose,
    LogInformation logInfo)
  {
    // This logInfo is the one later given to the created repositories, so initialize must run
    // before transform.
    this.logInfo = logInfo;
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEnabled()
  {
    // Always enabled; no plug-in parameter is read.
    return true;
  }

  /**
   * Copies each OO input model into a new Java output model.
   *
   * @see torvatra.model.transformation.plugin.IModelTransformatorPlugin#transform(torvatra.logger.LogInformation,
   *      torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories)
   */
  @Override
  public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter,
    IModelRepositories inputModels, IModelRepositories outputModels)
  {
    for (IModelRepository rep : inputModels.getRepositories())
    {
      // Repositories that are not OO models are skipped.
      if (rep instanceof IOOModelRepository)
      {
        // The output is named after the input plus ".java". For example, "shop" becomes
        // "shop.java".
        IWritableOOModelRepository out = new WritableOOModelRepositoryImpl(this.logInfo,
          new ModelInformationImpl(rep.getName() + ".java", ModelType.JAVA), ".java");
        // The whole input repository is added to the new Java model.
        out.addModelRepository((IOOModelRepository) rep);
        outputModels.addModelRepository(out);
      }
    }
    // No errors are ever recorded here; the result only carries the log information.
    return new ModelTransformationResult(logInfo);
  }
}
