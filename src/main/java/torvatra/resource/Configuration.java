package torvatra.resource;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Properties;
import java.util.Set;

/**
 * A configuration: a bag of string properties with typed access.<br>
 * All other configurations of the toolkit (work, environment, resource and log configuration) build on it.
 */
public class Configuration implements Serializable
{
    /** The serial version ID. */
    private static final long serialVersionUID = 4502378917236419801L;

    /** The properties of this configuration. */
    private Properties properties;

    /**
     * Constructor of an empty configuration.
     */
    public Configuration()
    {
        properties = new Properties();
    }

    /**
     * Constructor of a configuration holding a copy of the given properties.
     *
     * @param prop the properties to take, can be null
     */
    public Configuration(Properties prop)
    {
        this();
        addProperties(prop);
    }

    /**
     * Gets a property.
     *
     * @param key the key
     * @return the value, or null if it is not set
     */
    public String getProperty(String key)
    {
        // Properties is a Hashtable and rejects null keys, so a null key simply reads as unset.
        if (key == null)
        {
            return null;
        }
        return properties.getProperty(key);
    }

    /**
     * Gets a property or the given default value if it is not set.
     *
     * @param key the key
     * @param defaultValue the default value
     * @return the value
     */
    public String getProperty(String key, String defaultValue)
    {
        String value = getProperty(key);
        if (value == null)
        {
            // Only a missing value takes the default; a stored empty string is returned as it is.
            return defaultValue;
        }
        return value;
    }

    /**
     * Gets a property as boolean.
     *
     * @param key the key
     * @return true if the value is "true" (case is ignored)
     */
    public boolean getPropertyAsBoolean(String key)
    {
        return getPropertyAsBoolean(key, "false");
    }

    /**
     * Gets a property as boolean.
     *
     * @param key the key
     * @param defaultValue the default value, used if the property is not set
     * @return true if the value is "true" (case is ignored)
     */
    public boolean getPropertyAsBoolean(String key, String defaultValue)
    {
        String value = getProperty(key, defaultValue);
        // The value is trimmed, so " TRUE " counts as true, but "yes" or "1" give false. The null
        // check covers an unset key with a null default.
        return value != null && Boolean.parseBoolean(value.trim());
    }

    /**
     * Gets a property as integer.
     *
     * @param key the key
     * @return the value, 0 if it is not set or not a number
     */
    public int getPropertyAsInteger(String key)
    {
        return getPropertyAsInteger(key, "0");
    }

    /**
     * Gets a property as integer.
     *
     * @param key the key
     * @param defaultValue the default value, used if the property is not set
     * @return the value, 0 if neither the value nor the default is a number
     */
    public int getPropertyAsInteger(String key, String defaultValue)
    {
        // The long is cast to int, so only the low 32 bits are kept, e.g. "4294967297" gives 1.
        return (int) getPropertyAsLong(key, defaultValue);
    }

    /**
     * Gets a property as long.
     *
     * @param key the key
     * @param defaultValue the default value, used if the property is not set
     * @return the value, 0 if neither the value nor the default is a number
     */
    public long getPropertyAsLong(String key, String defaultValue)
    {
        // A stored value that is not a number falls back to the parsed default, e.g. "abc" with
        // default "5" gives 5; if neither parses, the result is 0.
        Long value = parseLong(getProperty(key, defaultValue));
        if (value == null)
        {
            value = parseLong(defaultValue);
        }
        if (value == null)
        {
            return 0;
        }
        return value;
    }

    /**
     * Sets a property; a null value removes it.
     *
     * @param key the key
     * @param value the value
     * @return the previous value or null
     */
    public String setProperty(String key, String value)
    {
        if (key == null)
        {
            return null;
        }
        if (value == null)
        {
            // A Hashtable cannot hold null values, so a null value is turned into a removal.
            return remove(key);
        }
        return (String) properties.setProperty(key, value);
    }

    /**
     * Removes a property.
     *
     * @param key the key
     * @return the previous value or null
     */
    public String remove(String key)
    {
        if (key == null)
        {
            return null;
        }
        return (String) properties.remove(key);
    }

    /**
     * Tells if a property is set.
     *
     * @param key the key
     * @return true if it is set
     */
    public boolean exist(String key)
    {
        return getProperty(key) != null;
    }

    /**
     * Gets the properties of this configuration.
     *
     * @return the properties
     */
    public Properties getProperties()
    {
        // This returns the live object, so changes made through it change this configuration.
        return properties;
    }

    /**
     * Replaces all properties of this configuration by a copy of the given ones.
     *
     * @param prop the new properties, can be null
     * @return the previous properties
     */
    public Properties setProperties(Properties prop)
    {
        Properties old = properties;
        // A fresh object is used so the returned old properties stay unchanged and the caller's
        // properties are never shared.
        properties = new Properties();
        addProperties(prop);
        return old;
    }

    /**
     * Adds the given properties; existing keys are overwritten.
     *
     * @param prop the properties, can be null
     */
    public void addProperties(Properties prop)
    {
        if (prop == null)
        {
            return;
        }
        // stringPropertyNames and getProperty also read the defaults of the given properties, so
        // those defaults are copied as plain entries. Entries with keys or values that are not
        // strings are skipped.
        for (String key : prop.stringPropertyNames())
        {
            setProperty(key, prop.getProperty(key));
        }
    }

    /**
     * Adds the properties of the given configuration; existing keys are overwritten.
     *
     * @param config the configuration, can be null
     */
    public void addProperties(Configuration config)
    {
        if (config != null)
        {
            addProperties(config.getProperties());
        }
    }

    /**
     * Gets the keys.
     *
     * @return the keys
     */
    public Enumeration<Object> keys()
    {
        return getProperties().keys();
    }

    /**
     * Gets the keys.
     *
     * @return the keys
     */
    public Set<String> keySet()
    {
        return getProperties().stringPropertyNames();
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return getProperties().toString();
    }

    /**
     * Parses a long value.
     *
     * @param value the value
     * @return the number or null if it is none
     */
    private static Long parseLong(String value)
    {
        if (value == null)
        {
            return null;
        }
        try
        {
            // The value is trimmed first, so " 42 " parses as 42.
            return Long.valueOf(value.trim());
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
