package torvatra.model.database.impl.transformation.plugin;

import java.util.Properties;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelConfiguration;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.impl.FileModelRepository;
import torvatra.model.impl.velocity.VelocityModelHelper;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.transformation.plugin.PluginConfiguration;
import torvatra.resource.Configurator;
import torvatra.util.EnvironmentHelper;
import torvatra.util.velocity.VelocityHelper;
import torvatra.util.velocity.VelocityLogChute;

import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

/**
 * This plugin renders a velocity template for each incoming database model.<br/>
 * <br/>
 * The following variables are set for each template.<br/>
 * <br/>
 * <table border="1" cellspacing="0" cellpadding="1">
 *   <tr><td><b>Variable</b></td><td><b>Description</b></td></tr>
 *   <tr><td>*</td><td>All via the plugin registered helperClasses and helperProperties.</td></tr>
 *   <tr><td>modelInformation</td><td>The complete model meta data information.</td></tr>
 *   <tr><td>modelInformationText</td><td>The model meta data information as text.</td></tr>
 *   <tr><td>modelInformationComment</td><td>The model meta data information as comment.</td></tr>
 *   <tr><td>model</td><td>The complete database model.</td></tr>
 *   <tr><td>pluginConfig</td><td>The plugin configuration properties.</td></tr>
 *   <tr><td>modelTransformationResult</td><td>A ModelTransformationResult instance.</td></tr>
 * </table>
 * 
 * <br/>
 * Following plugin configuration parameters are used:<br/>
 * <li>templatePath: the base path of the velocity file resource loader (default .)<br/>
 * <li>templateName: the template name, relative to the base input model path.
 *                   It is also used as output file name.<br/>
 * <li>templateExtension: the extension of the template.<br/>
 * <li>outputPath: the base output path of the files to be generated.<br/>
 * <li>outputExtension: the extension of the output file.<br/>
 * <li>helperProperties.: additional properties added to the context.<br/>
 * <li>helperClasses: helper classes added to the context.<br/>
 * <br/>
 * Example:<br/>
 * <code>
 * &lt;pluginConfiguration name="test" class="torvatra.model.database.impl.transformation.plugin.SimpleVelocityDatabaseTransformationPlugin"&gt;<br/>
 * &nbsp;&nbsp;&lt;config key="templatePath"&gt;${testbase}&lt;/config&gt;<br/>
 * &nbsp;&nbsp;&lt;config key="outputPath"&gt;@oracle/&lt;/config&gt;<br/>
 * &nbsp;&nbsp;&lt;config key="helperProperties." count="1"&gt;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;item key="test.vm" value="testvalue" /&gt;<br/>
 * &nbsp;&nbsp;&lt;/config&gt;<br/>
 * &nbsp;&nbsp;&lt;config key="helperClasses" count="2"&gt;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;item key="map" class="java.util.HashMap" /&gt;<br/>
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&lt;item key="test" class="de.test.MyHelper" /&gt;<br/>
 * &nbsp;&nbsp;&lt;/config&gt;<br/>
 * &lt;/pluginConfiguration&gt;<br/>
 * </code><br/>
 */
public class SimpleVelocityDatabaseTransformationPlugin extends AbstractDatabaseTransformationPlugin implements
        ScriptTransformationPluginConfigKey
{
    /** Default logger to use. */
    private final static Logger log = Logger.getLogger(SimpleVelocityDatabaseTransformationPlugin.class);

    /** The configuration key of the template name. */
    private static final String TEMPLATE_NAME = "templateName";

    /** The initialized velocity engine. */
    private VelocityEngine ve;

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean initialize(IModelConfiguration modelConfiguration, PluginConfiguration pluginConfiguration, boolean verbose,
            LogInformation logInfo)
    {
        // Set the static log informations.
        VelocityModelHelper.setLogInformation(logInfo);
        // These log informations are set on the helper classes themselves, so they are shared by
        // all their users.
        VelocityHelper.setLogInformation(logInfo);
        VelocityLogChute.setLogInformation(logInfo);

        // The loader path must be in the properties before the engine is created from them.
        // Environment names in the template path are resolved first, and the path defaults to the
        // current directory.
        Properties prop = VelocityHelper.getInstance().getVelocityDefaultConfig();
        String defaultPath = EnvironmentHelper.getInstance().replaceEnvironmentNames(
                pluginConfiguration.getProperty(TEMPLATE_PATH, "."));
        prop.setProperty("file.resource.loader.path", defaultPath);

        // Extract the velocity engine
        ve = VelocityHelper.getInstance().getVelocityEngine(prop);
        log.debug(logInfo, "Set default path to: " + defaultPath);

        return super.initialize(modelConfiguration, pluginConfiguration, verbose, logInfo);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter,
            IModelRepositories inputModels, IModelRepositories outputModels)
    {
        ModelTransformationResult result = new ModelTransformationResult(logInfo);
        // An uninitialized plugin returns an empty result with no error, and nothing is rendered.
        if (!isInitialized())
        {
            return result;
        }
        log.debug(getLogInformation(), "Plugin configuration: " + getPluginConfiguration());
        boolean changed = false;
        // One output repository collects the rendered files of all input database models.
        FileModelRepository<String> rep = ModelRepositoryFactory.getInstance().getFileModelRepository("Velocity-DB", null,
                outputModels, VelocityModelHelper.VELOCITY_MODEL, null);
        for (IModelRepository repository : inputModels.getRepositories())
        {
            // Repositories that are not database models are skipped silently.
            if (repository instanceof IDatabaseRepository)
            {
                IDatabaseRepository currentInputModel = (IDatabaseRepository) repository;
                // Get the meta data information
                IModelInformation modelInfo = currentInputModel.getModelInformation();
                log.debug(getLogInformation(), "Process model \n" + modelInfo.prepareFormatedString(null, 80, false));
                
                try
                {
                    // Extract the template and render the output.
                    String basePath = getPluginConfiguration().getBaseInputModelPath();
                    // A null base path becomes empty. A blank base path is kept as it is without a
                    // slash, and any other base path gets a trailing slash. For example, base
                    // "model", templateName "db" and extension "vm" give "model/db.vm".
                    if (basePath == null)
                    {
                        basePath = "";
                    }
                    else if (basePath.trim().length() > 0)
                    {
                        basePath += "/";
                    }
                    String templateName = basePath + getPluginConfiguration().getProperty(TEMPLATE_NAME, "") + "."
                            + getPluginConfiguration().getProperty(TEMPLATE_EXTENSION, "");
                    // The output name always contains "/". For example, outputPath "oracle",
                    // templateName "db" and outputExtension "sql" give "oracle/db.sql", and an
                    // empty outputPath gives "/db.sql". Every database repository gets the same
                    // output name.
                    String outputName = getPluginConfiguration().getProperty(OUTPUT_PATH, "") + "/"
                            + getPluginConfiguration().getProperty(TEMPLATE_NAME, "") + "."
                            + getPluginConfiguration().getProperty(OUTPUT_EXTENSION, "");

                    // Environment names are resolved after concatenation, so they may appear in
                    // any configured part of the name.
                    templateName = EnvironmentHelper.getInstance().replaceEnvironmentNames(templateName);
                    outputName = EnvironmentHelper.getInstance().replaceEnvironmentNames(outputName);

                    VelocityContext context = getVelocityContext(currentInputModel, result);

                    if (log.isDebugEnabled())
                    {
                        log.debug(getLogInformation(), "Use '" + outputName + "' as template of DB-model.");
                    }

                    String renderedOutput = VelocityHelper.getInstance().render(ve, context, templateName);

                    rep.add(outputName, renderedOutput);
                    changed = true;
                }
                catch (Throwable t)
                {
                    result.addError("(DB-MODEL) Could not render velocity templates!", t);
                }
            }
        }
        if (changed)
        {
            log.debug(logInfo, "Modified the models.");
        }
        else
        {
            log.debug(logInfo, "No modifications the models. ");
        }

        return result;
    }

    /**
     * Creates a new velocity context for a database model.
     * 
     * @param currentInputModel
     *            the database model.
     * @param modelTransformationResult
     *            the model transformation result.
     * @return the context.
     */
    protected VelocityContext getVelocityContext(IDatabaseRepository currentInputModel,
            ModelTransformationResult modelTransformationResult)
    {
        // A fresh context is built for each repository, so values put for one model are never
        // visible to the next.
        VelocityContext context = new VelocityContext();

        context.put("model", currentInputModel);
        context.put("modelTransformationResult", modelTransformationResult);

        IModelInformation mi = currentInputModel.getModelInformation();
        context.put("modelInformation", mi);
        context.put("modelInformationText", getModelInformationAsText(currentInputModel.getModelInformation()));
        context.put("modelInformationComment", getModelInformationAsComment(currentInputModel.getModelInformation()));
        context.put("pluginConfig", getPluginConfiguration().getProperties());

        // Add extra properties from the configuration
        VelocityHelper.getInstance().addContext(context,
                Configurator.getSubConfig(getPluginConfiguration().getProperties(), PROPERIES, true));
        // Add extra helper classes from the configuration
        VelocityHelper.getInstance().addContext(context, Configurator.getCountSubConfig(getPluginConfiguration().getProperties(),
                HELPER_CLASSES, true));

        return context;
    }
}
