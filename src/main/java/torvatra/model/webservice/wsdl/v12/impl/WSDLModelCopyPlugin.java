package torvatra.model.webservice.wsdl.v12.impl;

import torvatra.logger.LogInformation;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.IModelTransformatorPlugin;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.webservice.IWSModelRepository;
import torvatra.model.webservice.IWritableWSModelRepository;

/**
 * Model generator plug-in that passes every read WSDL model to the output, so that the configured WSDL
 * writer writes it again.
 */
public class WSDLModelCopyPlugin implements IModelTransformatorPlugin
{
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose, LogInformation logInfo)
  {
    // No configuration is read, so initialization always succeeds.
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean isEnabled()
  {
    // The plug-in is always enabled and cannot be switched off by configuration.
    return true;
  }

  /**
   * Passes each WSDL input model on as an output model.
   *
   * @see torvatra.model.transformation.plugin.IModelTransformatorPlugin#transform(torvatra.logger.LogInformation,
   *      torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories)
   */
  @Override
  public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
    IModelRepositories outputModels)
  {
    // Only repositories that implement IWSModelRepository are passed on. Any other input
    // repository is skipped and has no output.
    for (IModelRepository rep : inputModels.getRepositories())
    {
      if (rep instanceof IWSModelRepository)
      {
        // The output repository takes the input's model information, so the WSDL writer sees the
        // same model identity as the reader produced.
        IWritableWSModelRepository out = new WritableWSModelRepositoryImpl(logInfo, rep.getModelInformation());
        out.setDefinition(((IWSModelRepository)rep).getDefinition());
        outputModels.addModelRepository(out);
      }
    }
    // The result is always created without errors, because nothing in this loop can fail on its
    // own.
    return new ModelTransformationResult(logInfo);
  }
}
