package torvatra.database;

import java.util.Properties;

import torvatra.resource.Configuration;

/**
 * The configuration of a database connection pool, with the keys database.driver, database.url,
 * database.username, database.password, database.connections, database.maxConnections,
 * database.removeIdleConnectionTimeout, database.logErrors, database.logConfig and
 * database.timeout.
 */
public class DatabaseConfig extends Configuration
{
    /** The serial version UID. */
    private static final long serialVersionUID = -4164356707106924442L;

    /** The key of the JDBC driver class. */
    public static final String DRIVER = "database.driver";

    /** The key of the JDBC url. */
    public static final String URL = "database.url";

    /** The key of the user name. */
    public static final String USERNAME = "database.username";

    /** The key of the password. */
    public static final String PASSWORD = "database.password";

    /** The key of the number of connections opened at start. */
    public static final String CONNECTIONS = "database.connections";

    /** The key of the maximum number of pooled connections. */
    public static final String MAX_CONNECTIONS = "database.maxConnections";

    /** The key of the time in milliseconds after which an idle connection is renewed. */
    public static final String REMOVE_IDLE_CONNECTION_TIMEOUT = "database.removeIdleConnectionTimeout";

    /** The key which turns on the logging of SQL errors. */
    public static final String LOG_ERRORS = "database.logErrors";

    /** The key which turns on the logging of the configuration. */
    public static final String LOG_CONFIG = "database.logConfig";

    /** The key of the time in milliseconds to wait for a free connection. */
    public static final String TIMEOUT = "database.timeout";

    /**
     * Constructor.
     * 
     * @param properties the properties with the database.* keys
     */
    public DatabaseConfig(Properties properties)
    {
        super(properties);
    }

    /**
     * Constructor.
     * 
     * @param config the configuration with the database.* keys
     */
    public DatabaseConfig(Configuration config)
    {
        // Only the properties are taken over from the given configuration.
        super(config.getProperties());
    }

    /**
     * Returns the configuration as text; the password is hidden.
     * 
     * @return the configuration as text
     */
    @Override
    public String toString()
    {
        // The masking is done on a fresh Properties, so the configuration keeps its real password.
        Properties p = new Properties();
        p.putAll(getProperties());
        // The mask is set only if a password is present, so an absent one does not show up as
        // "****".
        if (p.containsKey(PASSWORD))
        {
            p.setProperty(PASSWORD, "****");
        }
        return new Configuration(p).toString();
    }
}
