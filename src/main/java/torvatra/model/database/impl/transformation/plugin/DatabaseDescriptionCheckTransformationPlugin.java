package torvatra.model.database.impl.transformation.plugin;

import torvatra.logger.LogInformation;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.ITable;
import torvatra.model.database.IView;
import torvatra.model.transformation.ModelTransformationResult;

/**
 * Simple plugin to check the db-model.<br>
 * This plugin checks, if the description of all views, tables and table attributes is set.
 * If not, a warning is added to the transformation result.
 * 
 * @see torvatra.model.database.impl.transformation.plugin.IDatabaseTransformationModelPlugin
 */
public class DatabaseDescriptionCheckTransformationPlugin extends AbstractDatabaseTransformationModelPlugin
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
    // The view check runs unless the "processView" property is explicitly false; a missing
    // property defaults to "true".
    if (getPluginConfiguration().getPropertyAsBoolean("processView", "true") == true)
    {
      // check description
      if (view.getDescription() == null || view.getDescription().trim().length() == 0)
      {
        // Null, empty and whitespace-only descriptions count as empty; the result only gets a
        // warning, so the transformation goes on.
        String msg = "(DB-MODEL) Empty description of view " + view.getSchemaDotName() + "!";
        modelTransformationResult.addWarn(msg);
      }
    }
    // Returns false in every case, including when the view was skipped or warned about.
    return false;
  }

  /**
   * @see AbstractDatabaseTransformationModelPlugin#visitTable(LogInformation, IModelFilter, IModelFilter, IModelRepositories, IModelRepositories, IDatabaseRepository, ITable, ModelTransformationResult)
   */
  @Override
  public boolean visitTable(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IDatabaseRepository currentInputModel, ITable table, ModelTransformationResult modelTransformationResult)
  {
    // Table and attribute checks both depend on "processTable"; turning it off also silences the
    // attribute warnings.
    if (getPluginConfiguration().getPropertyAsBoolean("processTable", "true") == true)
    {
      // check description
      if (table.getDescription() == null || table.getDescription().trim().length() == 0)
      {
        String msg = "(DB-MODEL) Empty description of table " + table.getSchemaDotName() + "!";
        modelTransformationResult.addWarn(msg);
      }

      // check attributes
      if (table.getAttributes() != null)
      {
        // Each attribute with a missing or blank description adds its own warning, so one table
        // can add several.
        for (IDBAttribute dbAttr : table.getAttributes())
        {
          if (dbAttr.getDescription() == null || dbAttr.getDescription().trim().length() == 0)
          {
            String msg = "(DB-MODEL) Empty description of attribute " + dbAttr.getParentDotAttributeName() + "!";
            modelTransformationResult.addWarn(msg);
          }
        }
      }
    }
    // Returns false in every case, as visitView does.
    return false;
  }
}
