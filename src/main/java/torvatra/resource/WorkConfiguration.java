package torvatra.resource;

import java.util.Properties;

import torvatra.logger.LogInformation;
import torvatra.logger.SimpleLogInformation;

/**
 * A working configuration in two layers: a parent layer with the base values and the work layer whose values
 * override them. Optionally the global configuration of the {@link Configurator} and the system properties
 * stand below both layers.
 */
public class WorkConfiguration extends Configuration
{
    /** The serial version ID. */
    private static final long serialVersionUID = -1722694541830298177L;

    /** The parent layer. */
    private final Configuration parent = new Configuration();

    /** True if the global configuration is read below the layers. */
    private final boolean useGlobalConfiguration;

    /** True if the system properties are read below the layers. */
    private final boolean useSystemProperties;

    /** The log information of this configuration. */
    private LogInformation logInformation = new SimpleLogInformation("WorkConfiguration");

    /**
     * Constructor of a configuration that holds only its own values.
     */
    public WorkConfiguration()
    {
        this(false, false);
    }

    /**
     * Constructor.
     *
     * @param useGlobalConfiguration true to read the global configuration of the {@link Configurator} below the layers
     * @param useSystemProperties true to read the system properties below the layers
     */
    public WorkConfiguration(boolean useGlobalConfiguration, boolean useSystemProperties)
    {
        super();
        this.useGlobalConfiguration = useGlobalConfiguration;
        this.useSystemProperties = useSystemProperties;
    }

    /**
     * Gets a property: the work layer first, then the parent layer, then the global configuration and the
     * system properties where enabled.
     *
     * @see torvatra.resource.Configuration#getProperty(java.lang.String)
     */
    @Override
    public String getProperty(String key)
    {
        String value = super.getProperty(key);
        // A null key skips the lower layers entirely.
        if (value == null && key != null)
        {
            value = parent.getProperty(key);
            if (value == null && useGlobalConfiguration)
            {
                value = Configurator.getInstance().getConfig().getProperty(key);
            }
            if (value == null && useSystemProperties)
            {
                value = System.getProperty(key);
            }
        }
        return value;
    }

    /**
     * Sets a property in the parent layer.
     *
     * @param key the key
     * @param value the value, null removes it
     * @return the previous value of the parent layer or null
     */
    public String setParentProperty(String key, String value)
    {
        return parent.setProperty(key, value);
    }

    /**
     * Gets all properties of both layers (and of the global configuration and system properties where enabled),
     * the work layer overriding the others.
     *
     * @see torvatra.resource.Configuration#getProperties()
     */
    @Override
    public Properties getProperties()
    {
        Properties result = new Properties();
        if (useSystemProperties)
        {
            // Lowest layer first, since each putAll overrides earlier keys. The resulting order,
            // work over parent over global over system, matches getProperty.
            result.putAll(System.getProperties());
        }
        if (useGlobalConfiguration)
        {
            result.putAll(Configurator.getInstance().getConfig());
        }
        result.putAll(parent.getProperties());
        result.putAll(super.getProperties());
        return result;
    }

    /**
     * Removes a property from both layers.
     *
     * @see torvatra.resource.Configuration#remove(java.lang.String)
     */
    @Override
    public String remove(String key)
    {
        // Both layers are cleared. The work value is returned if there was one, else the parent's.
        // Global and system values stay, so getProperty may still find the key.
        String old = parent.remove(key);
        String value = super.remove(key);
        return value != null ? value : old;
    }

    /**
     * Gets the values of the work layer that differ from the parent layer.
     *
     * @return the changed properties
     */
    public Properties getChangedProperties()
    {
        Properties result = new Properties();
        Properties work = super.getProperties();
        for (String key : work.stringPropertyNames())
        {
            // Keys come from stringPropertyNames, so the work value is non-null. A key missing in
            // the parent counts as changed; global and system values are not compared.
            if (!work.getProperty(key).equals(parent.getProperty(key)))
            {
                result.setProperty(key, work.getProperty(key));
            }
        }
        return result;
    }

    /**
     * Gets the log information.
     *
     * @return the log information
     */
    public LogInformation getLogInformation()
    {
        return logInformation;
    }

    /**
     * Sets the log information.
     *
     * @param logInformation the log information
     */
    public void setLogInformation(LogInformation logInformation)
    {
        this.logInformation = logInformation;
    }
}
