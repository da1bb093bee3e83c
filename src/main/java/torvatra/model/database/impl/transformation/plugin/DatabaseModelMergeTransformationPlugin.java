/*
 * Merges the database models named in a model's "import" metadata into each writable database
 * input model. transform walks every input model type, keeps only the database repositories and
 * hands each one to mergeModel. mergeModel copies the "importSchemaMapping" reference into the
 * PLSQL repository's metadata. It then resolves each import name to files, reads the first match
 * with the configured reader, and merges database results into the current model and SQL file
 * results into the PLSQL repository. Every problem is recorded on the shared result as an error or
 * warning, and processing moves on to the next import or model.
 */
package torvatra.model.database.impl.transformation.plugin;

import java.io.IOException;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelReader;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.ModelType;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IWritableDBModelRepository;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.impl.SQLFileModelRepository;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.traversemodel.ModelTraverserHelper;
import torvatra.resource.FileSearchUtil;
import torvatra.util.EnvironmentHelper;
import torvatra.util.KeyValueHolder;

/**
 * Plugin to merge multiple database models into one. <br>
 * 
 * @see IDatabaseTransformationModelPlugin
 * @see ITransformationPlugin
 */
public class DatabaseModelMergeTransformationPlugin extends AbstractDatabaseTransformationPlugin
    implements ScriptTransformationPluginConfigKey
{
  /** The logger instance to use. */
  private static final Logger log = Logger.getLogger(DatabaseModelMergeTransformationPlugin.class);

  /**
   * @see ITransformationPlugin#transform(LogInformation, IModelFilter, IModelFilter, IModelRepositories, IModelRepositories)
   */
  @Override
  public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter,
      IModelRepositories inputModels, IModelRepositories outputModels)
  {
    // The result is created before the initialization check, so an uninitialized plugin returns an
    // empty result rather than null.
    ModelTransformationResult result = new ModelTransformationResult(logInfo);

    if (isInitialized() == false)
    {
      return result;
    }

    if (isVerbose() == true)
    {
      log.debug(getLogInformation(), "Plugin configuration: " + getPluginConfiguration());
    }

    // Each entry pairs a model name (key) with its model type, and the repository lookup needs
    // both.
    for (KeyValueHolder<String, ModelType> namedModelType : inputModels.getModelTypes())
    {
      IModelRepository rep = ModelTraverserHelper.getInstance().getModelRepository(result, inputModels, namedModelType.getKey(),
          namedModelType.getValue());
      // Repositories that are not database repositories are skipped without any message.
      if (rep instanceof IDatabaseRepository)
      {
        IDatabaseRepository currentInputModel = (IDatabaseRepository) rep;
        IModelInformation modelInfo = rep.getModelInformation();

        log.debug(getLogInformation(), "Process " + namedModelType.getKey() + " model \n"
            + modelInfo.prepareFormatedString(null, 80, false));

        // Merge the model
        mergeModel(inputFilter, outputFilter, inputModels, outputModels, currentInputModel, result);
      }

    }

    return result;
  }

  /**
   * Merge the database model of the current scope.
   *
   * @param inputFilter the current input filter
   * @param outputFilter the current output filter
   * @param inputModels the got input models
   * @param outputModels the requested output models
   * @param currentInputModel the current input model
   * @param modelTransformationResult the transformation result
   */
  public void mergeModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IDatabaseRepository currentInputModel, ModelTransformationResult modelTransformationResult)
  {
    IModelInformation modelInfo = currentInputModel.getModelInformation();
    // Merging only happens when the model has a version carrying a description; otherwise the
    // method returns without adding anything to the result.
    if ((modelInfo != null) && (modelInfo.getVersion() != null) && (modelInfo.getVersion().getDescription() != null))
    {
      // Only writable models can receive merged content; a read-only model gets the warning in the
      // else branch at the end instead.
      if (currentInputModel instanceof IWritableDBModelRepository)
      {
        IMetaDataReferences sqlModelMetaDataReferences = null;
        // The PLSQL repository is looked up with no name and no filter and may be null, in which
        // case SQL file imports are not merged.
        SQLFileModelRepository sqlFileModelRepository = (SQLFileModelRepository) inputModels.getModelRepository(null, ModelType.PLSQL,
            null);

        // get the meta data references from the SQLFileModelRepository
        if (sqlFileModelRepository != null)
        {
          sqlModelMetaDataReferences = sqlFileModelRepository.getModelInformation().getMetaDataReferences();
        }

        IMetaDataReferences modelMetaDataReferences = modelInfo.getMetaDataReferences();
        // A model with version information but no metadata references has no imports and no
        // import schema mapping.
        IMetaDataReference importSchemaList = (modelMetaDataReferences == null) ? null : modelMetaDataReferences.getMetaDataReference("import");
        IMetaDataReference importSchemaMapping = (modelMetaDataReferences == null) ? null
            : modelMetaDataReferences.getMetaDataReference("importSchemaMapping");

        // Add import schema mapping
        if (sqlModelMetaDataReferences == null)
        {
          // If the PLSQL repository has no references yet, a new container is created. It is
          // attached only when that repository exists, otherwise the mapping added below lives in
          // a container nobody holds.
          sqlModelMetaDataReferences = new MetaDataReferencesImpl();
          if (sqlFileModelRepository != null)
          {
            sqlFileModelRepository.getModelInformation().setMetaDataReferences(sqlModelMetaDataReferences);
          }
        }
        // The mapping is added only when no reference of the same name exists yet, so running the
        // transformation again does not add it twice.
        if ((importSchemaMapping != null) && (sqlModelMetaDataReferences.getMetaDataReference(importSchemaMapping.getName()) == null))
        {
          sqlModelMetaDataReferences.addMetaDataReference(importSchemaMapping);
          log.debug(getLogInformation(), "Add import schema mapping: " + sqlModelMetaDataReferences);
        }

        // merge database models
        if ((importSchemaList != null) && (importSchemaList.getParameters() != null) && (!importSchemaList.getParameters().isEmpty()))
        {
          // The import names are the parameter keys of the "import" reference; the parameter
          // values are not used here.
          for (String modelName : importSchemaList.getParameters().keySet())
          {
            String inputPath = "";

            // Backslashes are normalised before splitting. For example "lib\models\base.xml"
            // becomes "lib/models/base.xml", idx is 10, inputPath is "lib/models/" and name is
            // "base.xml". A name without a separator keeps inputPath empty.
            String name = modelName.replace('\\', '/');
            int idx = name.lastIndexOf('/');
            if (idx >= 0)
            {
              inputPath = name.substring(0, idx + 1);
              name = name.substring(idx + 1);
            }

            // The file search runs against the environment helper, with the directory part and the
            // bare file name as separate arguments.
            List<String> fileList = FileSearchUtil.getInstance().searchFiles(EnvironmentHelper.getInstance(), inputPath, name);
            if ((fileList == null) || (fileList.isEmpty()))
            {
              modelTransformationResult.addError("Could not found model import " + modelName + "!");
              continue;
            }
            else
            {
              // Several matches are reported as an error, but processing still continues with the
              // first file in the list.
              if (fileList.size() > 1)
              {
                modelTransformationResult.addError("Too many import models found for " + modelName + ": " + fileList);
              }

              // TODO: for all found models ...
              String inputModelName = fileList.get(0);
              // The reader is chosen from the model configuration by the file name of the match.
              IModelReader modelReader = getModelConfiguration().getReader(inputModelName);

              if (modelReader == null)
              {
                modelTransformationResult.addError("Could not found model reader to read model " + inputModelName + "(" + modelName + ")!");
                continue;
              }

              List<? extends IModelRepository> models;
              try
              {
                // A single read may yield several repositories, and each one is merged on its own
                // below.
                models = modelReader.read(inputModelName, modelTransformationResult, null);
              }
              catch (IOException e)
              {
                modelTransformationResult.addError("Could not read model " + inputModelName + "(" + modelName + "): " + e.getMessage(), e);
                continue;
              }

              // A null or empty read result is an error and the loop moves on to the next import
              // name.
              if ((models == null) || (models.size() <= 0))
              {
                modelTransformationResult.addError("Could not found model " + inputModelName + "(" + modelName + ")!");
                continue;
              }

              for (IModelRepository model : models)
              {
                log.debug(getLogInformation(), "Start import model " + model.getModelInformation().getFileName() + "...");
                // The log hierarchy level is raised here and lowered in both outcome branches, so
                // the indentation stays balanced whether the merge succeeds or not.
                log.increaseHierarchyLevel(getLogInformation());
                // This stays false for a model that fits neither branch, so such a model gets both
                // the "can not be merged" warning and the "Could not include" warning.
                boolean result = false;

                // merge model
                if (model instanceof IDatabaseRepository)
                {
                  // The boolean returned by merge decides which outcome branch runs below.
                  result = ((IWritableDBModelRepository) currentInputModel).merge(getLogInformation(), (IDatabaseRepository) model);
                }
                else if ((model instanceof SQLFileModelRepository) && (sqlFileModelRepository != null))
                {
                  // The imported SQL model's own references are loaded into the same variable, and
                  // a container is created and attached when it has none.
                  modelMetaDataReferences = model.getModelInformation().getMetaDataReferences();

                  if (modelMetaDataReferences == null)
                  {
                    modelMetaDataReferences = new MetaDataReferencesImpl();
                    model.getModelInformation().setMetaDataReferences(modelMetaDataReferences);
                  }

                  if (importSchemaMapping != null)
                  {
                    // Here the mapping is added to the imported model without checking for an
                    // existing reference of that name, so the merged SQL model carries the
                    // mapping.
                    modelMetaDataReferences.addMetaDataReference(importSchemaMapping);
                  }

                  result = sqlFileModelRepository.merge(getLogInformation(), (SQLFileModelRepository) model);
                }
                else
                {
                  modelTransformationResult.addWarn("Model found which can not be merged: " + model.getModelInformation() + "!");

                }

                if (result == true)
                {
                  log.decreaseHierarchyLevel(getLogInformation());
                  log.debug(getLogInformation(), "Import model " + model.getModelInformation().getFileName() + " ended.");
                }
                else
                {
                  // A failed merge only adds a warning; the remaining imported models are still
                  // processed.
                  modelTransformationResult.addWarn("Could not include database model " + model.getModelInformation().getFileName() + "!");
                  log.decreaseHierarchyLevel(getLogInformation());
                  log.debug(getLogInformation(), "Import model " + model.getModelInformation().getFileName() + " failed!");
                }
              }
            }
          }
        }
      }
      else
      {
        // The warning names the read-only model's file, and no import of that model is attempted.
        modelTransformationResult.addWarn("Could not import any other database models, because the current model is read only (" + modelInfo.getFileName() + ")!");
      }
    }
  }
}
