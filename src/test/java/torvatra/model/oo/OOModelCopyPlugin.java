package torvatra.model.oo;

import torvatra.logger.LogInformation;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.ModelType;
import torvatra.model.impl.ModelInformationImpl;
import torvatra.model.oo.impl.WritableOOModelRepositoryImpl;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.IModelTransformatorPlugin;
import torvatra.model.transformation.plugin.PluginConfiguration;

/**
 * Test plug-in for the model generator: copies every read OO model into a Java output model, so that
 * the configured Java writer writes it.
 */
public class OOModelCopyPlugin implements IModelTransformatorPlugin
{
  /** The log information. */
  private LogInformation logInfo;

  @Override
  public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose,
    LogInformation logInfo)
  {
    this.logInfo = logInfo;
    return true;
  }

  @Override
  public boolean isEnabled()
  {
    return true;
  }

  @Override
  public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter,
    IModelRepositories inputModels, IModelRepositories outputModels)
  {
    for (IModelRepository rep : inputModels.getRepositories())
    {
      if (rep instanceof IOOModelRepository)
      {
        IWritableOOModelRepository out = new WritableOOModelRepositoryImpl(this.logInfo,
          new ModelInformationImpl(rep.getName() + ".java", ModelType.JAVA), ".java");
        out.addModelRepository((IOOModelRepository) rep);
        outputModels.addModelRepository(out);
      }
    }
    return new ModelTransformationResult(logInfo);
  }
}
