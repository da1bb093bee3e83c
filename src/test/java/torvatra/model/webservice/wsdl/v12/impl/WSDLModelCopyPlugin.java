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
 * Test plug-in for the model generator: passes every read WSDL model to the output, so that the
 * configured WSDL writer writes it again.
 */
public class WSDLModelCopyPlugin implements IModelTransformatorPlugin
{
  @Override
  public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose, LogInformation logInfo)
  {
    return true;
  }

  @Override
  public boolean isEnabled()
  {
    return true;
  }

  @Override
  public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
    IModelRepositories outputModels)
  {
    for (IModelRepository rep : inputModels.getRepositories())
    {
      if (rep instanceof IWSModelRepository)
      {
        IWritableWSModelRepository out = new WritableWSModelRepositoryImpl(logInfo, rep.getModelInformation());
        out.setDefinition(((IWSModelRepository)rep).getDefinition());
        outputModels.addModelRepository(out);
      }
    }
    return new ModelTransformationResult(logInfo);
  }
}
