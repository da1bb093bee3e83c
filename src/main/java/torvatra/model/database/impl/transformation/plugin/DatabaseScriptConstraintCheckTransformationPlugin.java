package torvatra.model.database.impl.transformation.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.model.IMetaDataReference;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IEntity;
import torvatra.model.database.ITable;
import torvatra.model.database.IView;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.util.ScriptModelHelper;

/**
 * Plugin for checking the db-model.<br>
 * This plugin checks some constraints which have to be fulfilled in order to generate proper script artefacts.<br>
 * 
 * @see torvatra.model.database.impl.transformation.plugin.IDatabaseTransformationModelPlugin
 */
public class DatabaseScriptConstraintCheckTransformationPlugin extends AbstractDatabaseTransformationModelPlugin
    implements ScriptTransformationPluginConfigKey
{
  
  /**
   * @see AbstractDatabaseTransformationModelPlugin#visitView(LogInformation, IModelFilter, IModelFilter, IModelRepositories, IModelRepositories, IDatabaseRepository, IView, ModelTransformationResult)
   * @see IDatabaseTransformationModelPlugin
   */
  @Override
  public boolean visitView(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IDatabaseRepository currentInputModel, IView view, ModelTransformationResult modelTransformationResult)
  {
    // Runs unless "processView" is explicitly false; the method always returns false.
    if (getPluginConfiguration().getPropertyAsBoolean("processView", "true") == true)
    {
      checkConstraints(view, "view", modelTransformationResult);
    }
    return false;
  }
  
  /**
   * @see AbstractDatabaseTransformationModelPlugin#visitTable(LogInformation, IModelFilter, IModelFilter, IModelRepositories, IModelRepositories, IDatabaseRepository, ITable, ModelTransformationResult)
   */
  @Override
  public boolean visitTable(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IDatabaseRepository currentInputModel, ITable table, ModelTransformationResult modelTransformationResult)
  {
    // Runs unless "processTable" is explicitly false; the method always returns false.
    if (getPluginConfiguration().getPropertyAsBoolean("processTable", "true") == true)
    {
      checkConstraints(table, "table", modelTransformationResult);
    }
    return false;
  }

  /**
   * Check for outputName and templateName given as parameters and containing the correct token
   * 
   * @param entity the entity which might miss parameters
   * @param entityType the type of entity (prefix of error message)
   * @param result the output results
   */
  protected void checkConstraints(IEntity entity, String entityType, ModelTransformationResult result)
  {
    if (entity.getMetaDataReferences() == null)
    {
      return;
    }

    // Only entities that ScriptModelHelper marks as generator artefacts are checked; every other
    // entity passes without a warning.
    if (ScriptModelHelper.getInstance().isGeneratorArtefact(getPluginConfiguration(), entity.getMetaDataReferences()) == false)
    {
      return;
    }

    // These flags are set but never read after the loop, so they have no effect on the result.
    boolean hasGenTag = false;
    boolean hasReadOnlyTag = false;
    boolean hasTemporalityTag = false;
    List<String> unknownMetaData = new ArrayList<String>();

    List<IMetaDataReference> metaDataReferences = entity.getMetaDataReferences().getMetaDataReferences();
    for (IMetaDataReference metaDataReference : metaDataReferences)
    {
      if ("generator".equals(metaDataReference.getName()))
      {
        hasGenTag = true;
      }
      else if ("readOnly".equals(metaDataReference.getName()))
      {
        hasReadOnlyTag = true;
        // just a failsafe token - no checks at all.
      }
      else if ("type".equals(metaDataReference.getName()))
      {
        // just a failsafe token - no checks at all.
      }
      else if ("temporality".equals(metaDataReference.getName()))
      {
        hasTemporalityTag = true;
        // A temporality tag needs at least one parameter; the parameter values themselves are not
        // checked.
        if (metaDataReference.getParameters().keySet() == null || metaDataReference.getParameters().keySet().size() <= 0)
        {
          result.addWarn("(DB-MODEL) Metadata on " + entityType + " '" + entity.getName() + "' provides wrong number of params for '"
              + "temporality" + "'-tag within metadata.");
        }
      }
      else if ("outputName".equals(metaDataReference.getName()))
      {
        // The suffix key is built from entityType, for example "tableOutputNameSuffix". If the key
        // is missing, the suffix defaults to "", and every non-null name contains "".
        checkParameterConstraint(entity, entityType, getPluginConfiguration().getProperty(entityType + "OutputNameSuffix", ""), "outputName",
            result, metaDataReference.getParameters().keySet());
      }
      else if ("templateName".equals(metaDataReference.getName()))
      {
        checkParameterConstraint(entity, entityType, getPluginConfiguration().getProperty(entityType + "TemplateNameSuffix", ""), "templateName",
            result, metaDataReference.getParameters().keySet());
      }
      else if (metaDataReference.getName().startsWith("MODEL_") == true)
      {
        // just a failsafe token - no checks at all.
      }
      else
      {
        // All unknown tags are collected so they can be reported together in a single warning per
        // entity.
        unknownMetaData.add(metaDataReference.toString());
      }
    }
    
    if (unknownMetaData.size() > 0)
    {
      result.addWarn("(DB-MODEL) " + entityType + " '" + entity.getName() + "' has unknown metadata:\n" + unknownMetaData);
    }
  }

  /**
   * Check if the given params contain a parameter and check if it does contain the required suffix.
   *
   * @param entity the entity which might miss parameters
   * @param entityType the type of entity (prefix of error message)
   * @param suffix the suffix expected at the given parameter
   * @param parameterName the name of the parameter
   * @param modelTransformationResult the output results
   * @param params the current parameter list of the metadata
   */
  private void checkParameterConstraint(IEntity entity, String entityType, String suffix, String parameterName,
      ModelTransformationResult modelTransformationResult, Set<String> params)
  {
    // Exactly one parameter is required; zero or several give the same wrong-count warning.
    if ((params == null) || (params.size() != 1))
    {
      modelTransformationResult.addWarn("(DB-MODEL) Metadata on " + entityType + " '" + entity.getName() + "' provides wrong number of params for '"
          + parameterName + "'-tag within metadata.");
    }
    else
    {
      for (String p : params)
      {
        // This is a substring check, not a suffix check: for a suffix of "_v", both "x_v" and
        // "a_vb" pass.
        if ((p != null) && (p.contains(suffix) == true))
        {
          continue;
        }
  
        modelTransformationResult.addWarn("(DB-MODEL) Metadata on " + entityType + " '" + entity.getName() + "' must provide a name containing '"
            + suffix + "' within the '" + parameterName + "' metadata-tag.");
      }
    }
  }
}
