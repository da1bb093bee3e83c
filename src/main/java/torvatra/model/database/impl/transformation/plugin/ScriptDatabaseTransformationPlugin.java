package torvatra.model.database.impl.transformation.plugin;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineFactory;
import javax.script.ScriptEngineManager;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.ModelType;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IEntity;
import torvatra.model.database.IIndex;
import torvatra.model.database.ITable;
import torvatra.model.database.IView;
import torvatra.model.impl.FileModelRepository;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.model.util.ScriptModelHelper;
import torvatra.resource.Configurator;
import torvatra.resource.ResourceManager;
import torvatra.util.StringHelper;

/**
 * A transformation plugin which renders script templates of database entities
 * using @generator meta data information. Only entities which contain the
 * generator meta data, an output name and a template name are processed.<br/>
 * <br/>
 * Following meta data is processed and used:<br/>
 * 
 * <table border="1" cellspacing="0" cellpadding="1">
 *   <tr><td><b>Meta data name</b></td><td><b>Description</b></td><td><b>Example</b></td></tr>
 *   <tr><td>@generator</td><td>Triggers the code generation. Remark: Without this meta data 
 *                              nothing is generated!</td><td>-</td></tr>
 *   <tr><td>@outputName</td><td>The output script name.</td><td>%name%_api.sql</td></tr>
 *   <tr><td>@templateName</td><td>The template name. The base template path will be 
 *                                   prepended (if any is given).</td><td>api/plsql_a.template</td></tr>
 * </table>
 * 
 * Example of a template header:
 * <code>
 * *******************************************************************************<br/>
 * *  @generator<br/>
 * *  @type: A<br/>
 * *  @outputName: %name%_api.sql<br/>
 * *  @templateName: api/plsql_a.template<br/>
 * *******************************************************************************<br/>
 * </code>
 *<br/>
 * Following plugin parameters are used:
 * <table border="1" cellspacing="0" cellpadding="1">
 *   <tr><td><b>Plugin parameter</b></td><td><b>Description</b></td><td><b>Example</b></td></tr>
 *   <tr><td>language</td><td>The script engine name (default JavaScript).</td><td>JavaScript</td></tr>
 *   <tr><td>templatePath</td><td>The base path of the templates.</td><td>api/</td></tr>
 *   <tr><td>outputPath</td><td>The base output path of the files to be generated.</td><td>oracle/</td></tr>
 *   <tr><td>templateExtension</td><td>The extension of a template.</td><td>template</td></tr>
 *   <tr><td>outputExtension</td><td>The extension of an output file.</td><td>sql</td></tr>
 *   <tr><td>helperClasses</td><td>Helper classes added to the script context.</td><td>-</td></tr>
 *   <tr><td>processTable, processView</td><td>True if tables / views are processed (default true).</td><td>true</td></tr>
 * </table>
 * <br/>
 * Example:<br/>
 * <code>
 * &lt;pluginConfiguration name="Plsql-Generator" class="torvatra.model.database.impl.transformation.plugin.ScriptDatabaseTransformationPlugin"&gt;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;config key="templateExtension"&gt;sql-plugin&lt;/config&gt;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;config key="outputExtension"&gt;sql&lt;/config&gt;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;config key="templatePath"&gt;api/&lt;/config&gt;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;config key="outputPath"&gt;&lt;/config&gt;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;config key="helperClasses" count="1"&gt;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;item key="helper1" class="jtest.torvatra.model.database.impl.transformation.plugin.MyHelper" /&gt;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;/config&gt;<br/>
 * &lt;/pluginConfiguration&gt;<br/>
 * </code>
 * <br/>
 * The following variables are set in the script context for each template.
 * <table border="1" cellspacing="0" cellpadding="1">
 *   <tr><td><b>Variable</b></td><td><b>Description</b></td></tr>
 *   <tr><td>*</td><td>All via the plugin registered helperClasses.</td></tr>
 *   <tr><td>modelInformation</td><td>The complete model meta data information 
 *                                    (of the IDatabaseRepository).</td></tr>
 *   <tr><td>modelInformationText</td><td>The model meta data information as text.</td></tr>
 *   <tr><td>modelInformationComment</td><td>The model meta data information as comment.</td></tr>
 *   <tr><td>model</td><td>The complete model (of the IDatabaseRepository).</td></tr>
 *   <tr><td>schema</td><td>The schema of the current entity.</td></tr>
 *   <tr><td>pluginConfig</td><td>The plugin configuration properties.</td></tr>
 *   <tr><td>modelTransformationResult</td><td>A ModelTransformationResult instance.</td></tr>
 *   <tr><td>table, view</td><td>The current processed database model entity.</td></tr>
 *   <tr><td>script.*</td><td>The parameters of the model meta data references with the prefix
 *                            "script." (the prefix is removed from the name).</td></tr>
 * </table>
 */
public class ScriptDatabaseTransformationPlugin extends AbstractDatabaseTransformationModelPlugin implements ScriptTransformationPluginConfigKey
{
    /** Default logger to use. */
    private final static Logger log = Logger.getLogger(ScriptDatabaseTransformationPlugin.class);

    /** An example of a template header. */
    public final static String EXAMPLE_HEADER = "*******************************************************************************\n"
            + "*  @generator\n" + "*  @type: A\n" + "*  @outputName: %name%_api.sql\n"
            + "*  @templateName: api/plsql_a.template\n" + "*******************************************************************************\n";

    /** The model type of artefacts to use for the generation. */
    public final static ModelType SCRIPT_MODEL = new ModelType(ModelType.CONF_MODEL, "Script", ".template");

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose,
            LogInformation logInfo)
    {
        // The log information is set on ScriptModelHelper itself rather than on this instance, so
        // it is shared by every user of that helper; it is set before the superclass
        // initialization runs.
        ScriptModelHelper.setLogInformation(logInfo);
        return super.initialize(modelConfiguration, pluginConfiguration, verbose, logInfo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitView(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
            IModelRepositories outputModels, IDatabaseRepository currentInputModel, IView view,
            ModelTransformationResult modelTransformationResult)
    {
        // A missing processView property counts as true, so views are rendered unless the property
        // is explicitly set to false.
        if (getPluginConfiguration().getPropertyAsBoolean(PROCESS_VIEW, "true"))
        {
            return processEntity(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, "view", view,
                    modelTransformationResult);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitTable(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
            IModelRepositories outputModels, IDatabaseRepository currentInputModel, ITable table,
            ModelTransformationResult modelTransformationResult)
    {
        // A missing processTable property counts as true, so tables are rendered unless the
        // property is explicitly set to false.
        if (getPluginConfiguration().getPropertyAsBoolean(PROCESS_TABLE, "true"))
        {
            return processEntity(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, "table", table,
                    modelTransformationResult);
        }
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean visitIndex(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
            IModelRepositories outputModels, IDatabaseRepository currentInputModel, IIndex index,
            ModelTransformationResult modelTransformationResult)
    {
        if (getPluginConfiguration().getPropertyAsBoolean(PROCESS_INDEX, "true"))
        {
            // No visit handling ...
        }
        return false;
    }

    /**
     * Renders the script template of the given entity.
     * 
     * @param logInfo
     * @param inputFilter
     * @param outputFilter
     * @param inputModels
     * @param outputModels
     * @param currentInputModel
     * @param entityType
     * @param entity
     * @param modelTransformationResult
     * @return returns true, if the template of the entity was processed.
     */
    public boolean processEntity(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter,
            IModelRepositories inputModels, IModelRepositories outputModels, IDatabaseRepository currentInputModel, String entityType,
            IEntity entity, ModelTransformationResult modelTransformationResult)
    {
        // An entity without meta data references cannot carry the @generator, @outputName or
        // @templateName tags, so it is skipped with false and no error is recorded.
        if ((entity == null) || (entity.getMetaDataReferences() == null)
                || (entity.getMetaDataReferences().getMetaDataReferences() == null))
        {
            return false;
        }

        IMetaDataReferences metaDataRef = entity.getMetaDataReferences();
        final ScriptModelHelper mh = ScriptModelHelper.getInstance();
        // Must contain the meta data @generator
        if (mh.isGeneratorArtefact(getPluginConfiguration(), metaDataRef) == false)
        {
            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "Entity '" + entity.getName() + "' is disabled!");
            }
            return false;
        }

        if (mh.hasOutputName(metaDataRef) == false)
        {
            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "No output path defined in '" + entity.getName() + "', ignore!");
            }
            return false;
        }

        if (mh.hasTemplateName(metaDataRef) == false)
        {
            if (log.isDebugEnabled())
            {
                log.debug(logInfo, "No template path defined in '" + entity.getName() + "', ignore!");
            }
            return false;
        }

        try
        {
            String templateName = mh.getTemplateName(entity.getName(), metaDataRef,
                    this.getPluginConfiguration().getBaseInputModelPath(),
                    getPluginConfiguration().getProperty(TEMPLATE_PATH, ""),
                    getPluginConfiguration().getProperty(TEMPLATE_EXTENSION, ""));
            String outputName = mh.getOutputName(entity.getName(), metaDataRef, getPluginConfiguration().getProperty(OUTPUT_PATH, ""),
                    getPluginConfiguration().getProperty(OUTPUT_EXTENSION, ""));
            // Extract the template and render the output.
            FileModelRepository<String> rep = ModelRepositoryFactory.getInstance().getFileModelRepository("Script-DB", null,
                    outputModels, SCRIPT_MODEL, null);
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Use '" + outputName + "' as template of entity " + entity.getName() + ".");
            }

            final String language = getPluginConfiguration().getProperty(LANGUAGE, "JavaScript");
            // A new manager and engine are created for each entity, so bindings put for one entity
            // are never seen by the template of the next one.
            ScriptEngineManager mgr = new ScriptEngineManager();
            // The installed engines are listed so that an unknown language name can be compared
            // against the available ones in the debug log.
            for (ScriptEngineFactory factory : mgr.getEngineFactories())
            {
                log.debug(getLogInformation(),
                        "Available language: " + factory.getLanguageName() + ", " + factory.getLanguageVersion());
            }
            // getEngineByName returns null when no installed engine has this name. That case is
            // reported as an error and the entity returns false.
            ScriptEngine engine = mgr.getEngineByName(language);
            if (engine == null)
            {
                modelTransformationResult.addError("Could not find language: " + language);
                return false;
            }

            // Set the engine context
            initScriptEngine(currentInputModel, modelTransformationResult, engine, entityType, entity);

            InputStream stream = null;
            try
            {
                stream = ResourceManager.getInstance().getInputStream(templateName);
                // The template is run as a script, and the value of its last evaluated expression
                // is the rendered text.
                Object renderedOutput = engine.eval(new InputStreamReader(stream));

                // String concatenation turns a null evaluation result into the text "null" rather
                // than failing.
                rep.add(outputName, "" + renderedOutput);
                return true;
            }
            catch (Exception t)
            {
                // A failure while opening or evaluating the template is recorded but still returns
                // true. Only failures before evaluation, or in closing the stream, lead to false.
                modelTransformationResult.addError("Could not process plugin: " + t.getMessage(), t);
                return true;
            }
            finally
            {
                // The stream is closed on every path. If close throws, the outer handler records
                // the error and the method returns false, even after the output was added.
                if (stream != null)
                {
                    stream.close();
                }
            }
        }
        catch (Exception t)
        {
            modelTransformationResult.addError("Could not render script templates!", t);
        }

        return false;
    }

    /**
     * Initialize the engine context.
     * 
     * @param currentInputModel
     * @param modelTransformationResult
     * @param engine
     * @param entityType
     * @param entity
     */
    protected void initScriptEngine(IDatabaseRepository currentInputModel, ModelTransformationResult modelTransformationResult,
            ScriptEngine engine, String entityType, IEntity entity)
    {
        // Add the common properties
        engine.put(entityType, entity);
        // The entity itself is bound under its entity type name ("table" or "view") so one
        // template can tell which kind it received.
        engine.put(SCHEMA, entity.getSchema());
        engine.put(MODEL, currentInputModel);
        engine.put(MODEL_INFORMATION, currentInputModel.getModelInformation());
        engine.put(MODEL_INFORMATION_TEXT, getModelInformationAsText(currentInputModel.getModelInformation()));
        engine.put(MODEL_INFORMATION_COMMENT, getModelInformationAsComment(currentInputModel.getModelInformation()));
        engine.put(MODEL_TRANSFORMATION_RESULT, modelTransformationResult);
        engine.put(PLUGIN_CONFIG, this.getPluginConfiguration().getProperties());

        // Export the parameters of the meta data references whose names are prefixed with "script."
        if (currentInputModel.getModelInformation().getMetaDataReferences() != null)
        {
            if (log.isDebugEnabled())
            {
                log.debug(getLogInformation(), "Adding meta data references to script context:");
            }
            // The hierarchy level is raised and lowered around the exported keys so their debug
            // lines are indented under the heading.
            log.increaseHierarchyLevel(getLogInformation());
            if ((currentInputModel != null) && (currentInputModel.getModelInformation() != null)
                    && (currentInputModel.getModelInformation().getMetaDataReferences() != null)
                    && (currentInputModel.getModelInformation().getMetaDataReferences().getMetaDataReferences() != null))
            {
                // For all used references
                for (IMetaDataReference ref : currentInputModel.getModelInformation().getMetaDataReferences().getMetaDataReferences())
                {
                    // Only references whose name starts with "script." and that have parameters
                    // are exported. For example, "script.owner" becomes the variable "owner".
                    if (ref.getName().startsWith(SCRIPT) && (ref.getParameters() != null))
                    {
                        String key = StringHelper.replace(ref.getName(), SCRIPT, "");
                        // All parameters are joined into one string. For example, {a=[x], b=[y,
                        // z]} gives "a x, b { y, z }", and braces appear only around lists of more
                        // than one value. The order follows the iteration order of the parameter
                        // map.
                        String value = "";
                        int count = 0;
                        // Join the parameters into a single value
                        for (Map.Entry<String, List<String>> entry : ref.getParameters().entrySet())
                        {
                            if (entry.getKey() != null)
                            {
                                if (count > 0)
                                {
                                    value += ", ";
                                }
                                value += entry.getKey();
                                // A parameter with a null value list contributes only its key. An
                                // empty list contributes the key followed by a single space.
                                if (entry.getValue() != null)
                                {
                                    value += " ";
                                    if (entry.getValue().size() > 1)
                                    {
                                        value += "{ ";
                                    }
                                    for (int i = 0; i < entry.getValue().size(); i++)
                                    {
                                        if (i > 0)
                                        {
                                            value += ", ";
                                        }
                                        value += entry.getValue().get(i);
                                    }
                                    if (entry.getValue().size() > 1)
                                    {
                                        value += " }";
                                    }
                                }
                            }
                            count++;
                        }
                        if (log.isDebugEnabled())
                        {
                            log.debug(getLogInformation(), "Key: [" + key + "], Value: [" + value + "]");
                        }
                        // Add the parameters
                        engine.put(key, value);
                    }
                }
            }
            log.decreaseHierarchyLevel(getLogInformation());
        }

        // Add the context of the entity meta data references.
        ScriptModelHelper.getInstance().addContext(engine, entity.getMetaDataReferences());
        // Add the configured helper classes.
        ScriptModelHelper.getInstance().addContext(engine,
                Configurator.getCountSubConfig(getPluginConfiguration().getProperties(), HELPER_CLASSES, true));
    }
}
