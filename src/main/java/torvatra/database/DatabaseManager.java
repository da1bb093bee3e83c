package torvatra.database;

import java.sql.Connection;
import java.sql.SQLException;

import torvatra.database.connection.pool.DatabasePoolManager;
import torvatra.database.metadata.DatabaseMetaData;
import torvatra.database.sqlprocessor.SimpleSelectSQLProcessor;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.resource.Configuration;

/**
 * The access to one database through a connection pool. It is built from a configuration with the
 * database.* keys of {@link DatabaseConfig}.
 */
public class DatabaseManager
{
    /** The class logger. */
    private static final Logger LOG = Logger.getLogger(DatabaseManager.class);

    /** The log information. */
    private final LogInformation logInfo;

    /** The connection pool. */
    private final DatabasePoolManager poolManager;

    /** The meta data of the database, created on first use. */
    private DatabaseMetaData databaseMetaData;

    /**
     * Creates the manager and its pool.
     * 
     * @param logInfo the log information or null
     * @param config the configuration with the database.* keys
     * @throws SQLException if the pool could not be created
     */
    public DatabaseManager(LogInformation logInfo, Configuration config) throws SQLException
    {
        this.logInfo = logInfo;
        // A DatabaseConfig is used as it is; any other configuration is wrapped so the pool always
        // gets a DatabaseConfig.
        this.poolManager = new DatabasePoolManager(logInfo, config instanceof DatabaseConfig ? (DatabaseConfig) config : new DatabaseConfig(config));
    }

    /**
     * Returns the log information.
     * 
     * @return the log information or null
     */
    public LogInformation getLogInformation()
    {
        return logInfo;
    }

    /**
     * Returns the connection pool.
     * 
     * @return the connection pool
     */
    public DatabasePoolManager getPoolManager()
    {
        return poolManager;
    }

    /**
     * Returns a connection of the pool; give it back with {@link #closeConn(Connection)}.
     * 
     * @return the connection
     * @throws SQLException if no connection could be opened
     */
    public Connection getConnection() throws SQLException
    {
        return poolManager.getConnection();
    }

    /**
     * Gives a connection back (closes it); null and connections given back already are ignored.
     * 
     * @param connection the connection or null
     */
    public void closeConn(Connection connection)
    {
        if (connection == null)
        {
            return;
        }
        try
        {
            connection.close();
        }
        catch (SQLException e)
        {
            // A close failure is logged, not thrown, so closeConn() in a finally block cannot hide
            // the exception of the work done.
            LOG.warn(logInfo, "Could not close connection: " + e.getMessage(), e);
        }
    }

    /**
     * Runs the select statement of the processor on a connection of the pool.
     * 
     * @param processor the processor
     * @return the result of the processor
     * @throws SQLException if the statement fails
     */
    public Object[] executeQuery(SimpleSelectSQLProcessor processor) throws SQLException
    {
        LOG.debug(logInfo, "Execute query...");
        // This stays outside the try: if no connection is obtained, there is nothing to give back.
        Connection con = getConnection();
        try
        {
            return processor.execute(con);
        }
        finally
        {
            // The connection goes back to the pool even when the query throws, so the pool loses
            // none.
            closeConn(con);
        }
    }

    /**
     * Returns the meta data of the database as a read only model.
     * 
     * @return the meta data
     */
    public synchronized DatabaseMetaData getDatabaseMetaData()
    {
        // Synchronized, so the meta data is created only once even with concurrent first calls.
        if (databaseMetaData == null)
        {
            databaseMetaData = new DatabaseMetaData(this);
        }
        return databaseMetaData;
    }

    /**
     * Closes all connections of the pool.
     */
    public void close()
    {
        poolManager.close();
    }
}
