package torvatra.util.velocity;

import java.io.StringWriter;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.util.ClassInstance;

/**
 * Helper to create Velocity engines and to render templates.
 */
public final class VelocityHelper
{
    private static final Logger LOG = Logger.getLogger(VelocityHelper.class);

    /** The template encoding */
    private static final String ENCODING = "UTF-8";

    /** The instance */
    private static final VelocityHelper INSTANCE = new VelocityHelper();

    /** The log information */
    private static LogInformation logInformation;

    /**
     * Constructor, this implements the singleton pattern.
     */
    private VelocityHelper()
    {
    }

    /**
     * Gets the instance.
     * @return the instance
     */
    public static VelocityHelper getInstance()
    {
        return INSTANCE;
    }

    /**
     * Sets the log information of the helper.
     * @param logInfo the log information
     */
    public static void setLogInformation(LogInformation logInfo)
    {
        // Static, so one value serves every user of the helper; until it is set, null is passed to
        // the logger.
        logInformation = logInfo;
    }

    /**
     * Gets the default configuration: templates are loaded by the file resource loader from the
     * path in <code>file.resource.loader.path</code> (default "."), in UTF-8, and Velocity logs
     * through the {@link VelocityLogChute}.
     * @return a new properties instance with the default configuration
     */
    public Properties getVelocityDefaultConfig()
    {
        // A new Properties object per call, so callers may change it without affecting others.
        Properties prop = new Properties();
        // Velocity creates this chute from its class name; its log information is set through its
        // own static setter.
        prop.setProperty("runtime.log.logsystem.class", VelocityLogChute.class.getName());
        prop.setProperty("resource.loader", "file");
        prop.setProperty("file.resource.loader.class", "org.apache.velocity.runtime.resource.loader.FileResourceLoader");
        // A relative path, so templates are looked up from the working directory of the process.
        prop.setProperty("file.resource.loader.path", ".");
        // Loaded templates are kept in the engine's cache.
        prop.setProperty("file.resource.loader.cache", "true");
        prop.setProperty("input.encoding", ENCODING);
        prop.setProperty("output.encoding", ENCODING);
        return prop;
    }

    /**
     * Creates and initializes a Velocity engine.
     * @param prop the configuration, e.g. from {@link #getVelocityDefaultConfig()}
     * @return the engine
     */
    public VelocityEngine getVelocityEngine(Properties prop)
    {
        LOG.debug(logInformation, "Initialize velocity engine.");
        // Each call creates a separate engine with its own template cache.
        VelocityEngine engine = new VelocityEngine();
        engine.init(prop);
        return engine;
    }

    /**
     * Renders a template.
     * @param engine the engine
     * @param context the context with the template variables
     * @param templateName the template name, relative to the resource loader path
     * @return the rendered text
     */
    public String render(VelocityEngine engine, VelocityContext context, String templateName)
    {
        LOG.debug(logInformation, "Render template " + templateName + ".");
        // Velocity's exceptions for a missing or unparsable template are not caught here and reach
        // the caller.
        Template template = engine.getTemplate(templateName, ENCODING);
        StringWriter writer = new StringWriter();
        template.merge(context, writer);
        return writer.toString();
    }

    /**
     * Adds the properties to the context, as strings under their keys.
     * @param context the context
     * @param prop the properties
     */
    public void addContext(VelocityContext context, Properties prop)
    {
        // Only keys with string values are taken, including those from defaults. An existing
        // context entry with the same key is replaced.
        for (String key : prop.stringPropertyNames())
        {
            // Checked first so the message is not built when debug is off.
            if (LOG.isDebugEnabled())
            {
                LOG.debug(logInformation, "Add property " + key + " to context.");
            }
            context.put(key, prop.getProperty(key));
        }
    }

    /**
     * Adds helper class instances to the context: each class is created by its name and put
     * under its reference name. A class which can not be created is logged and left out.
     * @param context the context
     * @param nameHelperClassMap the class name by reference name
     */
    public void addContext(VelocityContext context, Map<String, String> nameHelperClassMap)
    {
        for (Map.Entry<String, String> e : nameHelperClassMap.entrySet())
        {
            try
            {
                // A class that fails is logged and skipped, and the loop goes on with the next
                // entry.
                Object instance = ClassInstance.getInstance(e.getValue());
                if (LOG.isDebugEnabled())
                {
                    LOG.debug(logInformation, "Add helper class " + e.getValue() + " to context with reference name " + e.getKey());
                }
                context.put(e.getKey(), instance);
            }
            catch (Exception ex)
            {
                LOG.error(logInformation, "Could not initialize helper class " + e.getValue() + ", the " + e.getKey() + " is not available in the context!", ex);
            }
        }
    }
}
