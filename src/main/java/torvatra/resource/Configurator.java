package torvatra.resource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The configurator holds the global configuration of a program and cuts sub configurations out of properties.<br>
 * A sub configuration holds the keys that start with a prefix, with or without that prefix.
 */
public final class Configurator
{
    /** The singleton instance. */
    private static final Configurator INSTANCE = new Configurator();

    /** The global configuration. */
    private final Properties config = new Properties();

    /**
     * Constructor.
     */
    private Configurator()
    {
    }

    /**
     * Gets the instance.
     *
     * @return the instance
     */
    public static Configurator getInstance()
    {
        return INSTANCE;
    }

    /**
     * Gets the global configuration; changes to it are seen by all users.
     *
     * @return the global configuration
     */
    public Properties getConfig()
    {
        return config;
    }

    /**
     * Gets the properties whose key starts with the given prefix.
     *
     * @param prop the properties, can be null
     * @param prefix the prefix
     * @param stripPrefix true to remove the prefix from the keys
     * @return the sub configuration, never null
     */
    public static Properties getSubConfig(Properties prop, String prefix, boolean stripPrefix)
    {
        Properties result = new Properties();
        if (prop == null)
        {
            return result;
        }
        for (String key : prop.stringPropertyNames())
        {
            // The prefix is matched literally and must not be null, so "db" also matches
            // "dbx.url". Give a trailing dot to limit matches to one level.
            if (key.startsWith(prefix))
            {
                // Stripping a key equal to the prefix gives the empty key.
                result.setProperty(stripPrefix ? key.substring(prefix.length()) : key, prop.getProperty(key));
            }
        }
        return result;
    }

    /**
     * Gets the properties whose key starts with the given prefix, ordered by the rest of the key: numbers
     * ("prefix.1", "prefix.2", "prefix.10") by their value, before other names in alphabetical order.
     *
     * @param prop the properties, can be null
     * @param prefix the prefix
     * @param stripPrefix true to remove the prefix from the keys
     * @return the ordered sub configuration, never null
     */
    public static Map<String, String> getCountSubConfig(Properties prop, String prefix, boolean stripPrefix)
    {
        // The keys are always stripped here so that only the rest of each key is compared; the
        // prefix is put back when the result is built if it is not to be stripped.
        Properties sub = getSubConfig(prop, prefix, true);
        List<String> names = new ArrayList<String>(sub.stringPropertyNames());
        Collections.sort(names, (a, b) -> {
            Long na = toNumber(a);
            Long nb = toNumber(b);
            // Example with prefix "job.": the keys "job.x", "job.10" and "job.2" are ordered 2,
            // 10, x. Names with equal numbers, such as "1" and "01", compare as equal and keep
            // their set order, which is unspecified.
            if (na != null && nb != null)
            {
                return na.compareTo(nb);
            }
            // Any number sorts before any other name.
            if (na != null || nb != null)
            {
                return na != null ? -1 : 1;
            }
            return a.compareTo(b);
        });
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String name : names)
        {
            result.put(stripPrefix ? name : prefix + name, sub.getProperty(name));
        }
        return result;
    }

    /**
     * Groups the properties "prefix.NAME.key" by NAME; each group holds its entries as "newPrefix.key".
     *
     * @param prop the properties, can be null
     * @param prefix the prefix
     * @param newPrefix the prefix given to the keys of each group
     * @return the groups by name, never null
     */
    public static Map<String, Properties> getNamedProperties(Properties prop, String prefix, String newPrefix)
    {
        Map<String, Properties> result = new LinkedHashMap<String, Properties>();
        Properties sub = getSubConfig(prop, prefix, true);
        for (String key : sub.stringPropertyNames())
        {
            int idx = key.indexOf('.');
            // Only the first dot splits the key, and keys without a name before a dot are skipped.
            // Example with prefix "db." and newPrefix "conn.": "db.main.pool.size" goes to group
            // "main" as "conn.pool.size".
            if (idx > 0)
            {
                String name = key.substring(0, idx);
                result.computeIfAbsent(name, n -> new Properties()).setProperty(newPrefix + key.substring(idx + 1), sub.getProperty(key));
            }
        }
        return result;
    }

    /**
     * Converts the given text into a number.
     *
     * @param text the text
     * @return the number or null if it is none
     */
    private static Long toNumber(String text)
    {
        try
        {
            // Unlike Configuration, the text is not trimmed, so " 1" sorts as a name.
            return Long.valueOf(text);
        }
        catch (NumberFormatException e)
        {
            return null;
        }
    }
}
