package torvatra.testing;

import torvatra.database.DatabaseConfig;
import torvatra.database.connection.pool.DatabasePoolManager;
import torvatra.logger.Level;

/**
 * Database testcases.
 * <p/>
 * This testcase implements the standard logger testcases for the database manager.
 * <p/>
 * Methods starting with "assert" are testing the given structure.<br>
 * Methods starting with "ignore" are ignoring the given size of lines.
 * <p/>
 * The following log buffer structure is expected:<br>
 * <pre>
 * I | Setting database driver: org.postgresql.Driver
 * I | Create 2 connection(s) to database jdbc:postgresql://localhost/test...
 * D | Mapping found for file 'config/torvatra.cfg' to 'test.cfg'
 * D | ==>Try to load file 'test.cfg'...
 * D | Get resource handler for resource test.cfg
 * D | Found ResourceHandler 'torvatra.resource.impl.FileResourceHandler' in cache!
 * D | Reading data from file 'test.cfg'...
 *     ----------------
 *     -rootpath: d:/documents/dev_environment/torvatra/classes/config/test.cfg
 *                d:/devel/torvatra/classes
 *     -readonly: true
 *     ---Fileloader
 *     p1          = ${torvatra.etc.dir}/file1.cfg
 *     p2          = ${torvatra.etc.dir}/file2.cfg
 *     ---Resourcehandler
 *     testname    = torvatra.resource.impl.FileResourceHandler
 *     testname1   = torvatra.resource.impl.DatabaseResourceHandler
 *     p3          = ${torvatra.etc.dir}/file3.cfg
 *     ---file
 *     myFile      = ${filepath}/${filename}
 *     ---Filepath
 *     x           = a / b / c
 *     user.dir    = c:/me
 *     ---Database
 *     database.driver          = org.postgresql.Driver
 *     database.url             = jdbc:postgresql://localhost/test
 *     database.username        = goofy
 *     database.password        = ****
 *     database.connections     = 2
 *     database.maxConnections  = 2
 *     database.removeIdleConnectionTimeout = 300000
 *     database.logErrors       = true
 *     database.logConfig       = true
 *     database.timeout         = 10000
 * D | Call method: java.sql.DriverManager.getConnection(jdbc:postgresql://localhost/test, goofy, ****)
 * D | Push new connection #0
 * D | Call method: java.sql.DriverManager.getConnection(jdbc:postgresql://localhost/test, goofy, ****)
 * D | Push new connection #1
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory.openConnection. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory.openConnection. - output not logged!
 * D | Get new direct connection to url: 'jdbc:postgresql://localhost/test' ('goofy')...
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory.openConnection. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory.openConnection. - output not logged!
 * D | Execute query...
 * D | Get next free connection...
 * D | Number of free connections: 2
 * D | Return connection id #1
 * D | Execute query...
 * D | Get next free connection...
 * D | Number of free connections: 1
 * D | Return connection id #0
 * D | Execute query...
 * D | Get next free connection...
 * D | Number of free connections: 0
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory.openConnection. - output not logged!
 * D | Call method: org.postgresql.jdbc2.ConnectionFactory.openConnection. - output not logged!
 * I | No free connection found to url jdbc:postgresql://localhost/test (max. connections 2). Try to get a new connection...
 * D | Create new connection to url: 'jdbc:postgresql://localhost/test' ('goofy')...
 * D | Push new connection #2
 * D | Return connection id #2
 * D | Execute query...
 * D | Get next free connection...
 * D | Number of free connections: 2
 * D | Return connection id #1
 * D | Execute query...
 * D | Get next free connection...
 * D | Number of free connections: 1
 * D | Return connection id #0
 * D | Closing connection...
 * D | Receive new connection in pool.
 * D | Push in stack with id #2
 * D | Closing connection...
 * D | Receive new connection in pool.
 * D | Push in stack with id #1
 * D | Closing connection...
 * D | Receive new connection in pool.
 * D | Push in stack with id #0
 * </pre>
 */
public class DatabaseTestCase extends LoggerTestCase {
    /**
     * Constructor.
     * @param name TesCase name.
     */
    public DatabaseTestCase(String name) {
        super(name);
    }

    /**
     * Assert database driver initialization.
     * @param manager Pool manager to check for.
     */
    public void assertDBDriver(DatabasePoolManager manager) {
        DatabaseConfig config = manager.getConfig();

        // With config logging on, a fixed 19 lines may come before the driver line, and they are
        // skipped in one step.
        if (manager.getConfig().getPropertyAsBoolean("database.logConfig")) {
            // Skip only when the buffer is not already at the driver line, so a buffer without the
            // dump is not consumed.
            if ((!getLogBufferProxy().isEmpty()) && !getLogBufferProxy().startsWith("I | Setting database driver")) {
                ignoreLogLine(19);
            }
        }
        assertLogLine(Level.INFO, "Setting database driver: " + config.getProperty("database.driver"));
    }

    /**
     * Assert pool initialization.
     * @param manager Pool manager to check for.
     */
    public void assertDBInit(DatabasePoolManager manager) {
        // The cleanup thread line may come before pool creation depending on timing; it is dropped
        // so the strict line checks below line up.
        if (getLogBufferProxy().startsWith("I | Start cleanup thread...")) {
            ignoreLogLine(1);
        }
        DatabaseConfig config = manager.getConfig();

        assertLogLine(Level.INFO, "Create " + manager.getNumberOfConnections() + " connection(s) to database " + config.getProperty("database.url") + "...");
        // One connection-creation block is expected per configured connection, e.g. 2 connections
        // mean two calls to assertCreateNewConnection.
        int numConnections = manager.getNumberOfConnections();
        for (int i = 0; i < numConnections; i++) {
            assertCreateNewConnection(manager);
        }
    }

    /**
     * Assert cleanup thread initialized.
     */
    public void assertDBCleanupThread() {
        assertLogLine(Level.INFO, "Start cleanup thread...");
    }

    /**
     * Assert configuration information.
     */
    public void assertDBInformation() {
        // The two lines before the optional dump are always dropped, whatever they contain.
        ignoreLogLine(1);
        ignoreLogLine(1);
        String line = "    ----------------";
        if (getLogBufferProxy().startsWith(line)) {
            ignoreLogLine(1);
            // Skips every line between the two separator lines; if the closing separator never
            // comes, ignoreLogLine fails once the buffer is empty.
            while (!getLogBufferProxy().startsWith(line)) {
                ignoreLogLine(1);
            }
            // Drops the closing separator and the two lines after it.
            ignoreLogLine(1);
            ignoreLogLine(1);
            ignoreLogLine(1);

        }
    }

    /**
     * Assert pool creates a new connection for the manager.
     * @param manager Pool manager to use
     */
    public void assertCreateNewConnection(DatabasePoolManager manager) {
        // The cleanup thread line can appear at any connection, not only the first, so it is
        // checked here as well.
        if (getLogBufferProxy().startsWith("I | Start cleanup thread...")) {
            ignoreLogLine(1);
        }

        DatabaseConfig config = manager.getConfig();
        int numConnections = manager.getNumberOfConnections();

        // Precondition: the pool must report at least one connection.
        assertTrue(numConnections > 0);
        ignoreCallMethods();
        String name = config.getProperty("database.username");
        // The expected text depends on the username: with a name the line ends "('name')...", and
        // with a null or empty name the "('...')" part is left out.
        if ((name != null) && (name.length() > 0)) {
            assertLogLine(Level.DEBUG, "Create new connection to url: '" + config.getProperty("database.url") + "' ('" + config.getProperty("database.username") + "')...");
        } else {
            // Only the branch without a username skips pending "Push new connection" lines before
            // the create line.
            ignoreConnectionStack();
            assertLogLine(Level.DEBUG, "Create new connection to url: '" + config.getProperty("database.url") + "'...");
        }
    }

    /**
     * Assert pool get's a connection for the manager.
     * @param manager Pool manager to use
     */
    public void assertDBGetConnection(DatabasePoolManager manager) {
        DatabaseConfig config = manager.getConfig();

        assertNotNull(config);
        int numConnections = manager.getNumberOfConnections();
        assertTrue(numConnections > 0);
        // Read before the log lines are checked; the returned id carries this number and the
        // count line one more, e.g. 1 gives "Number of free connections: 2" and "Return
        // connection id #1".
        int numFreeConnections = manager.getNumberOfFreeConnections();

        // Call and push lines can come before the query line in any amount, so both kinds are
        // skipped first.
        ignoreCallMethods();
        ignoreConnectionStack();
        assertLogLine(Level.DEBUG, "Execute query...");
        assertLogLine(Level.DEBUG, "Get next free connection...");
        assertLogLine(Level.DEBUG, "Number of free connections: " + (numFreeConnections + 1));
        assertLogLine(Level.DEBUG, "Return connection id #" + numFreeConnections);
    }

    /**
     * Assert pool get's an additional connection for the manager.
     * @param manager Pool manager to use
     */
    public void assertDBGetAdditionalConnection(DatabasePoolManager manager) {
        DatabaseConfig config = manager.getConfig();
        int numFreeConnections = manager.getNumberOfFreeConnections();
        ignoreCallMethods();
        assertLogLine(Level.DEBUG, "Get next free connection...");
        assertLogLine(Level.DEBUG, "Number of free connections: " + numFreeConnections);
        // The expected text takes maxConnections as the raw property string from the config.
        assertLogLine(Level.INFO, "No free connection found to url " + config.getProperty("database.url") + " (max. connections " + config.getProperty("database.maxConnections") + "). Try to get a new connection...");
        // After the pool runs out, a new connection is expected and is checked like a normal
        // creation.
        assertCreateNewConnection(manager);
    }

    /**
     * Assert cleanup thread stopped.
     */
    public void assertDBStopCleanup() {
        // The stop line is optional, so nothing is asserted when the buffer starts with something
        // else.
        if (getLogBufferProxy().startsWith("I | Stopping database")) {
            assertLogLine(Level.INFO, "Stopping database cleanup thread...");
        }

    }

    /**
     * Assert database connection closed.
     * @param start start connection
     * @param num number of connections to close
     */
    public void assertDBCloseConnection(int start, int num) {
        // Ids run from start to num inclusive, not num ids from start, e.g. start 2 and num 3
        // check ids #2 and #3.
        for (int i = start - 1; i < num; i++) {
            ignoreCallMethods();
            assertLogLine(Level.DEBUG, "Close database connection id #" + (i + 1));
            // The real-close and closed lines are optional for each id, but the close and remove
            // lines are required.
            if (getLogBufferProxy().startsWith("D | Close real connection")) {
                assertLogLine(Level.DEBUG, "Close real connection id #" + (i + 1));
            }
            if (getLogBufferProxy().startsWith("D | Closed connection.")) {
                assertLogLine(Level.DEBUG, "Closed connection.");
            }
            assertLogLine(Level.DEBUG, "Remove connection id #" + (i + 1));
        }
    }

    /**
     * Assert cleanup connections.
     * @param start start connection
     * @param num number of connections to close
     */
    public void assertDBCleanup(int start, int num) {
        assertLogLine(Level.INFO, "Cleanup still open database connections...");
        assertLogLine(Level.DEBUG, "Try to cleanup still open connections.");
        // The close lines come between the cleanup header and the final "0" result line.
        assertDBCloseConnection(start, num);
        ignoreCallMethods();
        assertLogLine(Level.DEBUG, "Cleanup stopped successful: 0");
    }

    /**
     * Assert timeouted database connection.
     * @param manager Pool manager to use.
     * @param id Connection id to timeout
     */
    public void assertDBTimeoutConnection(DatabasePoolManager manager, int id) {
        DatabaseConfig config = manager.getConfig();
        int numFreeConnections = manager.getNumberOfFreeConnections();

        // The logged free count is expected to be one above what the manager reports now, e.g. a
        // reported 1 means the log must show 2.
        numFreeConnections++;

        ignoreCallMethods();
        assertLogLine(Level.DEBUG, "Get next free connection...");
        assertLogLine(Level.DEBUG, "Number of free connections: " + numFreeConnections);

        ignoreCallMethods();

        // A timed-out connection must show the full close, real-close and remove sequence before
        // the renew message.
        assertLogLine(Level.DEBUG, "Close database connection id #" + id);
        assertLogLine(Level.DEBUG, "Close real connection id #" + id);
        assertLogLine(Level.DEBUG, "Remove connection id #" + id);

        assertLogLine(Level.INFO, "Connection id #" + id + " timeouted. Try to renew the connection...");
        assertLogLine(Level.INFO, "No free connection found to url " + config.getProperty("database.url") + " (max. connections " + config.getProperty("database.maxConnections") + "). Try to get a new connection...");
        assertCreateNewConnection(manager);
    }

    /**
     * Assert get connection with waiting.
     * @param manager Pool manager to use
     */
    public void assertDBGetConnectionWithWaiting(DatabasePoolManager manager) {
        DatabaseConfig config = manager.getConfig();
        int numConnections = manager.getNumberOfConnections();

        assertTrue(numConnections > 0);
        int numFreeConnections = manager.getNumberOfFreeConnections();
        // The expected free count is fixed at 0, whatever the manager reports.
        numFreeConnections = 0;
        ignoreCallMethods();
        // Repeated "Get next free connection..." lines from retries while waiting are all dropped.
        while (getLogBufferProxy().startsWith("D | Get next free connection...")) {
            ignoreLogLine(1);
        }
        assertLogLine(Level.DEBUG, "Number of free connections: " + numFreeConnections);

        // One "free connections: 1" line may come between the zero count and the warning, and it
        // is skipped.
        if (getLogBufferProxy().startsWith("D | Number of free connections: 1")) {
            ignoreLogLine(1);
        }
        // Unlike assertDBGetAdditionalConnection, the maximum here is read as an integer and the
        // line is expected at WARN level.
        assertLogLine(Level.WARN, "No free connection found to url " + config.getProperty("database.url") + " and max connections of " + config.getPropertyAsInteger("database.maxConnections") + " are reached!");
    }

    /**
     * Assert a direct connection (without pool).
     * @param manager Pool manager to use
     */
    public void assertDBDirectConnection(DatabasePoolManager manager) {
        DatabaseConfig config = manager.getConfig();

        ignoreCallMethods();
        assertLogLine(Level.INFO, "Get new direct connection to url: '" + config.getProperty("database.url") + "'...");
    }

    /**
     * Put connection in the pool.
     * @param poolManager Pool manager to use
     * @param num Connection id.
     */
    public void assertDBPutConnection(DatabasePoolManager poolManager, int num) {
        ignoreCallMethods();
        assertLogLine(Level.DEBUG, "Closing connection...");

        // The next line decides the form: "Push in " means an existing id was put back, anything
        // else is checked as a new connection id.
        if (getLogBufferProxy().startsWith("D | Push in ")) {
            assertDBPushConnectionIdToStack(poolManager, num);
        } else {
            assertDBPushNewConnectionIdToStack(poolManager, num);
        }
        // The free count in this line is read from the manager when the check runs.
        assertLogLine(Level.DEBUG, "Receive new connection in pool. Number of free connections: " + poolManager.getNumberOfFreeConnections());
    }

    /**
     * Assert the cleanup of connections.
     * @param manager Pool manager to use
     * @param num Number of connections
     */
    public void assertCleanupConnection(DatabasePoolManager manager, int num) {
        // The shrink notice is optional; after it exactly num lines are dropped.
        if (getLogBufferProxy().startsWith("I | Try to shrink database pool")) {
            ignoreLogLine(1);
        }
        ignoreLogLine(num);
    }

    /**
     * Ignore call methods.
     */
    public void ignoreCallMethods() {
        // Consumes every leading "Call method" line, including none; it stops at the first line
        // with another prefix.
        while (getLogBufferProxy().startsWith("D | Call method")) {
            ignoreLogLine(1);
        }
    }

    /**
     * Ignore connection push messages.
     */
    public void ignoreConnectionStack() {
        // Same as ignoreCallMethods, for connection push lines.
        while (getLogBufferProxy().startsWith("D | Push new connection")) {
            ignoreLogLine(1);
        }
    }

    /**
     * Rturn the id of the fetched connection.
     * @param manager Pool manager to use
     * @param id Connection id
     */
    public void assertDBReturnConnectionId(DatabasePoolManager manager, int id) {
        assertLogLine(Level.DEBUG, "Return connection id #" + id);
    }

    /**
     * Push a connection id to stack.
     * @param manager Pool manager to use
     * @param id Connection id
     */
    public void assertDBPushConnectionIdToStack(DatabasePoolManager manager, int id) {
        assertLogLine(Level.DEBUG, "Push in stack with id #" + id);
    }

    /**
     * Push a new connection id to stack.
     * @param manager Pool manager to use
     * @param id Connection id
     */
    public void assertDBPushNewConnectionIdToStack(DatabasePoolManager manager, int id) {
        assertLogLine(Level.DEBUG, "Push new connection in stack with id #" + id);
    }
}
