package torvatra.database.connection.pool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import torvatra.database.DatabaseConfig;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * A pool of JDBC connections to one database.
 * <p>
 * It opens database.connections connections at start and grows up to database.maxConnections.
 * The connections it hands out go back into the pool when they are closed. When all connections
 * are in use it waits database.timeout milliseconds for one, and then hands out a direct
 * connection which is not pooled. A free connection which was idle longer than
 * database.removeIdleConnectionTimeout milliseconds (0 means never) is renewed before it is handed
 * out.
 */
public class DatabasePoolManager
{
    /** The class logger. */
    private static final Logger LOG = Logger.getLogger(DatabasePoolManager.class);

    /** The log information. */
    private final LogInformation logInfo;

    /** The configuration. */
    private final DatabaseConfig config;

    /** The JDBC url. */
    private final String url;

    /** The user name or null. */
    private final String username;

    /** The password or null. */
    private final String password;

    /** The maximum number of pooled connections. */
    private final int maxConnections;

    /** The time in milliseconds to wait for a free connection. */
    private final long timeout;

    /** The idle time in milliseconds after which a connection is renewed, 0 for never. */
    private final long removeIdleConnectionTimeout;

    /** All pooled connections. */
    private final List<PooledConnection> connections = new ArrayList<PooledConnection>();

    /** The free connections; the last one is handed out next. */
    private final List<PooledConnection> freeConnections = new ArrayList<PooledConnection>();

    /**
     * Creates the pool and opens the initial connections.
     * 
     * @param logInfo the log information or null
     * @param config the configuration
     * @throws SQLException if the driver could not be loaded or a connection could not be opened
     */
    public DatabasePoolManager(LogInformation logInfo, DatabaseConfig config) throws SQLException
    {
        this.logInfo = logInfo;
        this.config = config;
        this.url = config.getProperty(DatabaseConfig.URL);
        this.username = config.getProperty(DatabaseConfig.USERNAME);
        this.password = config.getProperty(DatabaseConfig.PASSWORD);
        int connectionCount = config.getPropertyAsInteger(DatabaseConfig.CONNECTIONS, "1");
        // The maximum is never below the initial count and defaults to it, e.g. connections=5 with
        // maxConnections=3 gives a maximum of 5.
        this.maxConnections = Math.max(connectionCount, config.getPropertyAsInteger(DatabaseConfig.MAX_CONNECTIONS, "" + connectionCount));
        // Waits up to 10000 ms (10 s) for a free connection unless configured.
        this.timeout = config.getPropertyAsLong(DatabaseConfig.TIMEOUT, "10000");
        // The default 0 means idle connections are never renewed.
        this.removeIdleConnectionTimeout = config.getPropertyAsLong(DatabaseConfig.REMOVE_IDLE_CONNECTION_TIMEOUT, "0");

        if (config.getPropertyAsBoolean(DatabaseConfig.LOG_CONFIG, "false"))
        {
            LOG.debug(logInfo, "Database configuration:\n" + config);
        }
        String driver = config.getProperty(DatabaseConfig.DRIVER);
        LOG.info(logInfo, "Setting database driver: " + driver);
        if (driver != null && driver.trim().length() > 0)
        {
            try
            {
                // Loading the class lets a driver register itself with DriverManager; with no
                // driver name the pool relies on drivers DriverManager already knows.
                Class.forName(driver.trim());
            }
            catch (ClassNotFoundException e)
            {
                throw new SQLException("Could not load database driver " + driver, e);
            }
        }

        LOG.info(logInfo, "Create " + connectionCount + " connection(s) to database " + url + "...");
        // Both lists are only touched while holding this monitor, which getConnection and
        // putConnection use as well.
        synchronized (this)
        {
            for (int i = 0; i < connectionCount; i++)
            {
                // Initial ids are 0 to connectionCount - 1 in order, since the current size is
                // used as id.
                PooledConnection c = createPooledConnection(connections.size());
                connections.add(c);
                freeConnections.add(c);
            }
        }
    }

    /**
     * Returns the configuration.
     * 
     * @return the configuration
     */
    public DatabaseConfig getConfig()
    {
        return config;
    }

    /**
     * Returns the number of pooled connections.
     * 
     * @return the number of pooled connections
     */
    public synchronized int getNumberOfConnections()
    {
        return connections.size();
    }

    /**
     * Returns the number of free pooled connections.
     * 
     * @return the number of free connections
     */
    public synchronized int getNumberOfFreeConnections()
    {
        return freeConnections.size();
    }

    /**
     * Hands out a connection; closing it gives it back to the pool.
     * 
     * @return the connection
     * @throws SQLException if no connection could be opened
     */
    public synchronized Connection getConnection() throws SQLException
    {
        // The deadline is fixed once, so repeated wakeups do not extend the total wait beyond
        // timeout.
        long end = System.currentTimeMillis() + timeout;
        while (true)
        {
            LOG.debug(logInfo, "Get next free connection...");
            LOG.debug(logInfo, "Number of free connections: " + freeConnections.size());
            if (!freeConnections.isEmpty())
            {
                // The last free connection is taken, so the most recently returned one is reused
                // first and rarely used ones age at the bottom.
                PooledConnection c = freeConnections.remove(freeConnections.size() - 1);
                // An expired connection is closed and dropped, then the loop goes on; its freed
                // slot lets the size check below open a replacement.
                if (isExpired(c))
                {
                    removeConnection(c);
                    LOG.info(logInfo, "Connection id #" + c.id + " timeouted. Try to renew the connection...");
                }
                else
                {
                    c.inUse = true;
                    LOG.debug(logInfo, "Return connection id #" + c.id);
                    return c.proxy;
                }
            }
            // Counts all pooled connections, handed out and free, against the maximum.
            if (connections.size() < maxConnections)
            {
                LOG.info(logInfo, "No free connection found to url " + url + " (max. connections " + config.getProperty(DatabaseConfig.MAX_CONNECTIONS) + "). Try to get a new connection...");
                // Reuses the lowest id freed by a removed connection.
                PooledConnection c = createPooledConnection(nextId());
                connections.add(c);
                c.inUse = true;
                LOG.debug(logInfo, "Return connection id #" + c.id);
                return c.proxy;
            }
            // The loop checks again after each wakeup, because another waiter may have taken the
            // returned connection first.
            long wait = end - System.currentTimeMillis();
            if (wait <= 0)
            {
                break;
            }
            try
            {
                // Releases the monitor while waiting, so putConnection can run and wake this
                // thread with notifyAll.
                wait(wait);
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt flag and stops waiting; the caller still gets a direct
                // connection.
                Thread.currentThread().interrupt();
                break;
            }
        }
        LOG.warn(logInfo, "No free connection found to url " + url + " and max connections of " + maxConnections + " are reached!");
        LOG.info(logInfo, "Get new direct connection to url: '" + url + "'...");
        // This connection is not tracked by the pool and its close does not pass through
        // putConnection.
        return openConnection();
    }

    /**
     * Gives a connection back into the pool. A connection which is already free is ignored.
     * 
     * @param connection the connection handed out by this pool
     */
    public synchronized void putConnection(Connection connection)
    {
        LOG.debug(logInfo, "Closing connection...");
        // Matched by identity against the current proxy only; closing a proxy of an earlier
        // handout finds no match and does nothing.
        for (PooledConnection c : connections)
        {
            if (c.proxy == connection)
            {
                // A second close of the same proxy must not add the connection to the free list
                // twice.
                if (!c.inUse)
                {
                    LOG.debug(logInfo, "Connection id #" + c.id + " is already in the pool.");
                    return;
                }
                c.inUse = false;
                // A fresh proxy for the next handout, so the previous holder's reference can no
                // longer give this connection back.
                c.proxy = (Connection) Proxy.newProxyInstance(DatabasePoolManager.class.getClassLoader(), new Class<?>[] { Connection.class }, c);
                // The idle time for isExpired counts from here.
                c.lastUsed = System.currentTimeMillis();
                freeConnections.add(c);
                LOG.debug(logInfo, "Push in stack with id #" + c.id);
                LOG.debug(logInfo, "Receive new connection in pool. Number of free connections: " + freeConnections.size());
                // Wakes every thread waiting in getConnection; each one checks the free list
                // again.
                notifyAll();
                return;
            }
        }
    }

    /**
     * Closes all pooled connections.
     */
    public synchronized void close()
    {
        LOG.info(logInfo, "Cleanup still open database connections...");
        LOG.debug(logInfo, "Try to cleanup still open connections.");
        // Iterates over a copy, because removeConnection removes from the list being walked.
        // Handed-out connections are closed too.
        for (PooledConnection c : new ArrayList<PooledConnection>(connections))
        {
            removeConnection(c);
        }
        freeConnections.clear();
        LOG.debug(logInfo, "Cleanup stopped successful: " + connections.size());
    }

    /**
     * Tells whether a free connection was idle too long or is closed.
     * 
     * @param c the connection
     * @return true if it has to be renewed
     */
    private boolean isExpired(PooledConnection c)
    {
        try
        {
            // A closed connection, or one whose state cannot be read, is always renewed, whatever
            // the idle timeout.
            if (c.connection.isClosed())
            {
                return true;
            }
        }
        catch (SQLException e)
        {
            return true;
        }
        // E.g. timeout 60000 and returned 61 s ago is expired; lastUsed starts at creation for a
        // never used connection.
        return removeIdleConnectionTimeout > 0 && System.currentTimeMillis() - c.lastUsed > removeIdleConnectionTimeout;
    }

    /**
     * Closes a pooled connection and removes it from the pool.
     * 
     * @param c the connection
     */
    private void removeConnection(PooledConnection c)
    {
        LOG.debug(logInfo, "Close database connection id #" + c.id);
        try
        {
            LOG.debug(logInfo, "Close real connection id #" + c.id);
            // A failing close is only logged (if LOG_ERRORS, default true) and the connection is
            // still removed from the pool.
            c.connection.close();
        }
        catch (SQLException e)
        {
            if (config.getPropertyAsBoolean(DatabaseConfig.LOG_ERRORS, "true"))
            {
                LOG.warn(logInfo, "Could not close connection id #" + c.id + ": " + e.getMessage());
            }
        }
        LOG.debug(logInfo, "Remove connection id #" + c.id);
        connections.remove(c);
        freeConnections.remove(c);
    }

    /**
     * Returns the lowest id no pooled connection has.
     * 
     * @return the id
     */
    private int nextId()
    {
        // Linear search for the lowest free id, e.g. ids {0, 1, 3} give 2.
        int id = 0;
        boolean used = true;
        while (used)
        {
            used = false;
            for (PooledConnection c : connections)
            {
                if (c.id == id)
                {
                    used = true;
                    id++;
                    break;
                }
            }
        }
        return id;
    }

    /**
     * Opens a connection and wraps it for the pool.
     * 
     * @param id the id of the connection
     * @return the pooled connection
     * @throws SQLException if the connection could not be opened
     */
    private PooledConnection createPooledConnection(int id) throws SQLException
    {
        PooledConnection c = new PooledConnection(id, openConnection());
        LOG.debug(logInfo, "Push new connection #" + id);
        return c;
    }

    /**
     * Opens a connection to the database.
     * 
     * @return the connection
     * @throws SQLException if the connection could not be opened
     */
    private Connection openConnection() throws SQLException
    {
        // With a null or empty user name the password is not used and only the URL is passed.
        if (username != null && username.length() > 0)
        {
            LOG.debug(logInfo, "Create new connection to url: '" + url + "' ('" + username + "')...");
            return DriverManager.getConnection(url, username, password);
        }
        LOG.debug(logInfo, "Create new connection to url: '" + url + "'...");
        return DriverManager.getConnection(url);
    }

    /**
     * A connection of the pool with the proxy handed out for it.
     */
    private final class PooledConnection implements InvocationHandler
    {
        /** The id. */
        private final int id;

        /** The real connection. */
        private final Connection connection;

        /** The proxy handed out. */
        private Connection proxy;

        /** True while handed out. */
        private boolean inUse = false;

        /** The time it was given back last. */
        private long lastUsed = System.currentTimeMillis();

        /**
         * Constructor.
         * 
         * @param id the id
         * @param connection the real connection
         */
        private PooledConnection(int id, Connection connection)
        {
            this.id = id;
            this.connection = connection;
            // The proxy implements only Connection, so it cannot be cast to a driver's own
            // connection class.
            this.proxy = (Connection) Proxy.newProxyInstance(DatabasePoolManager.class.getClassLoader(), new Class<?>[] { Connection.class }, this);
        }

        /**
         * Gives the connection back on close and passes every other call to the real connection.
         * 
         * @param p the proxy
         * @param method the method
         * @param args the arguments
         * @return the result
         * @throws Throwable the exception of the real connection
         */
        @Override
        public Object invoke(Object p, Method method, Object[] args) throws Throwable
        {
            String name = method.getName();
            // Only the no-argument close is taken over; it returns the connection to the pool
            // instead of closing the real one.
            if ("close".equals(name) && (args == null || args.length == 0))
            {
                putConnection((Connection) p);
                return null;
            }
            if ("isClosed".equals(name) && (args == null || args.length == 0))
            {
                // inUse is changed under the pool monitor, so it is read under it too; a proxy
                // reports closed while its connection sits free.
                synchronized (DatabasePoolManager.this)
                {
                    return Boolean.valueOf(!inUse || connection.isClosed());
                }
            }
            // Each handout has its own proxy, so a stale one cannot close it; all proxies of one
            // pooled connection are equal.
            if ("equals".equals(name) && args != null && args.length == 1)
            {
                return Boolean.valueOf(args[0] != null && Proxy.isProxyClass(args[0].getClass()) && Proxy.getInvocationHandler(args[0]) == this);
            }
            if ("hashCode".equals(name) && (args == null || args.length == 0))
            {
                // Identity hash of the handler, so all proxies of one pooled connection share a
                // hash code, matching equals above.
                return Integer.valueOf(System.identityHashCode(this));
            }
            if ("toString".equals(name) && (args == null || args.length == 0))
            {
                return "Pooled connection id #" + id;
            }
            try
            {
                // Every other call, including commit and rollback, goes straight to the real
                // connection.
                return method.invoke(connection, args);
            }
            catch (InvocationTargetException e)
            {
                // Unwraps the reflection wrapper so callers see the driver's own SQLException.
                throw e.getCause();
            }
        }
    }
}
