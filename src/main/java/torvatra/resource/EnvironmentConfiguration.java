package torvatra.resource;

import java.util.Properties;

import torvatra.util.EnvironmentHelper;

/**
 * A configuration whose values may name environment variables; they are replaced by their values when read
 * (see {@link EnvironmentHelper#replaceEnvironmentNames(String)}).
 */
public class EnvironmentConfiguration extends Configuration
{
    /** The serial version ID. */
    private static final long serialVersionUID = 6204398765015237511L;

    /**
     * Constructor of an empty configuration.
     */
    public EnvironmentConfiguration()
    {
        super();
    }

    /**
     * Constructor of a configuration holding a copy of the given properties.
     *
     * @param prop the properties
     */
    public EnvironmentConfiguration(Properties prop)
    {
        super(prop);
    }

    /**
     * Gets a property with the environment names replaced.
     *
     * @see torvatra.resource.Configuration#getProperty(java.lang.String)
     */
    @Override
    public String getProperty(String key)
    {
        String value = super.getProperty(key);
        // A null is passed through, so getProperty(key, default) still applies its default; that
        // default is returned without replacement.
        if (value == null)
        {
            return null;
        }
        // The replacement runs on every read and the stored value keeps the names, so
        // getProperties and toString show the unreplaced text.
        return EnvironmentHelper.getInstance().replaceEnvironmentNames(value);
    }
}
