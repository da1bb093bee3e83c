package torvatra.testing;

import torvatra.cache.CacheManagerFactory;
import torvatra.logger.Level;
import torvatra.logger.LogConfig;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.parser.LineParser;
import torvatra.resource.ResourceManager;
import torvatra.util.ByteArray;
import torvatra.util.StringHelper;

import junit.framework.AssertionFailedError;

/**
 * A extended logger test case.
 * <p>
 * This testcase can be used to implement test cases based on the logger.
 * <p>
 * The methods <code>printLogBuffer()</code>, <code>getLogInformation()</code> and <code>setLogInformation()</code> are given as helper.
 * <p>
 * To setup the log information in an test case, use the following code in the <code>setUp()</code> method:<br>
 * <code>
 * getLogInformation().setLogInformation(getClass());<br>
 * getLogInformation().setMethodInLogInformation(false);<br>
 * getLogInformation().setTestname(name);<br>
 * </code>
 * <p>
 * The following torvatra properties can be defined to set up the logger:
 * <pre>
 * logger.logInformationFieldWidth = 30
 * logger.itemSeparator            = " "
 * logger.exceptionText            = "Abgef√§ngene Exception: "
 * logger.messageSeparator         = " | "
 * logger.levelFieldWidth          = 1
 * </pre>
 * <p>
 * To switch the logger for the current test case in the verbose mode use:
 * <pre>
 * TestCaseLogger testcaseLogger = TestCaseLogger.getInstance();
 * testcaseLogger.setVerboseMode(true);
 * testcaseLogger.initalizeLogger();
 * </pre>
 * <p>
 * To disable the verbose logging again, use the following code:
 * <pre>
 *  TestCaseLogger testcaseLogger = TestCaseLogger.getInstance();
 *  testcaseLogger.setVerboseMode(false);
 *  testcaseLogger.initalizeLogger();
 * </pre>
 * <p>
 * The following helper methods can be used to test the logger output:
 * <ul>
 * <li>assertLogLine</li>
 * <li>assertLogEmpty</li>
 * <li>assertLogEntry</li>
 * <li>assertLogException</li>
 * </ul> 
 * <p>
 * @see torvatra.testing.TestCaseLogger
 */
public class LoggerTestCase extends TestCase
{
    /** Logger. */
    private static Logger log = Logger.getLogger(LoggerTestCase.class);

    /** set to true to enable debug output. */
    protected static boolean debug = false;

    /** test message. */
    public static final String TEST_MESSAGE = "Test";

    /** For internal use */
    public static final String CR = "\n";

    /** Log information object. */
    private LogInformation logInfo;

    /**
     * Default constructor.
     */
    public LoggerTestCase()
    {

    }

    /**
     * Constructor.
     * @param name Testcase name.
     */
    public LoggerTestCase(String name)
    {
        // No log information is set, so the logInformation part is left out of expected entries
        // unless setLogInformation is called later.
        this(name, null);
    }

    /**
     * Constructor to initialize the logger with information.
     * @param name Testcase name.
     * @param logInfo Log information to use.
     */
    public LoggerTestCase(String name, LogInformation logInfo)
    {
        super(name);
        this.logInfo = logInfo;
    }

    /**
     * Get log information.
     * @return log information.
     */
    public LogInformation getLogInformation()
    {
        return logInfo;
    }

    /**
     * Set log information.
     * @param logInfo log information.
     */
    public void setLogInformation(LogInformation logInfo)
    {
        this.logInfo = logInfo;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
        // The buffer is cleared here so lines logged before the test do not break the first
        // assertLogLine.
        getLogBufferProxy().reset();
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
        // stop cleanup thread
        CacheManagerFactory.getInstance().getCacheAdministration().setCacheCleanupInterval(0);
        // Cleared last, so anything logged by the steps above is gone before the next test.
        getLogBufferProxy().reset();
    }

    /**
     * Print log buffer.
     */
    public void printLogBuffer()
    {
        TestCaseLogger.getInstance().printLogBuffer(getLogInformation());
    }

    /**
     * Check for an empty log buffer.
     */
    public void assertLogEmpty()
    {
        // Passes without a check when no buffer proxy exists.
        if (getLogBufferProxy() != null)
        {
            assertTrue("Not empty log buffer: " + getLogBufferProxy(), getLogBufferProxy().isEmpty());
        }
    }

    /**
     * Check for a not empty log buffer.
     */
    public void assertLogNotEmpty()
    {
        String msg = getLogBufferProxy().toString();

        assertTrue("Log: [" + msg + "]", !getLogBufferProxy().isEmpty());
    }

    /**
     * Check for a log entry.
     * @param level log entry level.
     * @param message expected message
     */
    public void assertLogEntry(Level level, String message)
    {
        // Fails with the expected message as its text when nothing has been logged.
        if (getLogBufferProxy().isEmpty())
            fail(message);

        // Compares the whole buffer with a trailing newline, so the buffer must hold exactly this
        // one entry; it is cleared afterwards either way.
        assertLogEntry(level, null, message, getLogBufferProxy().toString(), true);
        getLogBufferProxy().reset();
    }

    /**
     * Check for a log entry.
     * @param level log entry level.
     * @param info torvatra.logger information.
     * @param message expected message
     */
    public void assertLogEntry(Level level, LogInformation info, String message)
    {
        // Does not check for an empty buffer first; an empty buffer fails in the comparison.
        assertLogEntry(level, info, message, getLogBufferProxy().toString(), true);
        getLogBufferProxy().reset();
    }

    /**
     * Ignore a number of log lines.
     * @param number Number of lines to ignore.
     */
    public void ignoreLogLine(int number)
    {
        LineParser parser = new LineParser(false, false, true);

        // Non-emptiness is checked once, before the first line; reading past the end shows up as
        // the parse failure below.
        assertLogNotEmpty();
        parser.init(getLogBufferProxy().toString());
        assertTrue(!parser.isEOL());
        int i = 0;

        while (i < number)
        {
            try
            {
                parser.readLine();
                // The buffer is replaced by the text after the line just read, so later checks
                // start at the next line.
                getLogBufferProxy().reset();
                String rest = parser.getRestData().toString();
                getLogBufferProxy().set(rest);
                i++;
            }
            catch (Exception e)
            {
                // Any parse exception becomes an assertion failure, so the test is reported as
                // failed rather than as an error.
                throw new AssertionFailedError("error while parsing log!");
            }
        }

    }
    /**
     * Check for correct log entry for the given level.
     * @param level log level.
     * @param message expected message
     */
    public void assertLogLine(Level level, String message)
    {
        LineParser parser = new LineParser(false, false, true);

        if ((message == null) || (message.length() == 0))
        {
            assertLogEmpty();
        }

        assertLogNotEmpty();

        parser.init(getLogBufferProxy().toString());
        assertTrue(!parser.isEOL());
        try
        {
            ByteArray data = parser.readLine();
            // Compares a single line without a trailing newline, unlike the whole-buffer
            // assertLogEntry overloads.
            assertLogEntry(level, null, message, data.toString(), false);
            getLogBufferProxy().reset();
            
            String rest = parser.getRestData().toString();
            getLogBufferProxy().set(rest);
            // Only after a match is the remainder written back; a mismatch throws before the
            // buffer changes.
            if (debug) log.debug(getLogInformation(), "==>rest buffer: " + getLogBufferProxy().toString());
        }
        catch (Exception e)
        {
            throw new AssertionFailedError("error while parsing log!");
        }
    }

    /**
     * Check exception.
     * @param level Log level.
     * @param message Message to use.
     */
    public void assertLogException(Level level, String message)
    {
        // read original stack trace
        LogConfig logConfig = Logger.getConfig();

        LineParser parser = new LineParser(false, false, true);

        parser.init(getLogBufferProxy().toString());
        try
        {
            String msg = parser.readLine().toString();
            assertLogEntry(level, null, message, msg, false);
            // The second line must be the configured exception prefix followed by an
            // IllegalArgumentException carrying TEST_MESSAGE.
            assertEquals(logConfig.getProperty("logger.exceptionText") + IllegalArgumentException.class.getName() + ": " + TEST_MESSAGE, parser.readLine().toString());
        }
        catch (Exception e)
        {
            throw new AssertionFailedError("error while parsing log!");
        }

        // The whole buffer is cleared, including any stack trace lines after the two checked
        // lines.
        getLogBufferProxy().reset();
    }

    /**
     * Check for correct log entry of resource manager.
     * <pre>
     * I | Setting database driver: org.postgresql.Driver
     * I | Create 2 connection(s) to database jdbc:postgresql://localhost/test...
     * D | Mapping found for file 'config/torvatra.cfg' to 'test.cfg'
     * D | ==>Try to load file 'test.cfg'...
     * D | Get resource handler for resource test.cfg
     * D | Found ResourceHandler 'torvatra.resource.impl.FileResourceHandler' in cache!
     * D | Reading data from file 'test.cfg'...
     * </pre>
     * 
     * The following statements are ignored:
     * <pre>
     * I | Setting database driver: org.postgresql.Driver
     * I | Create 2 connection(s) to database jdbc:postgresql://localhost/test...
     * D | Mapping found for file 'config/torvatra.cfg' to 'test.cfg'
     * D | ==>Try to load file 'test.cfg'...
     * D | Mapping found for file 'test.cfg' to 'default.cfg'
     * D | Get resource handler for resource default.cfg
     * D | Found ResourceHandler 'torvatra.resource.impl.FileResourceHandler' in cache!
     * D | Reading data from file 'test.cfg'...
     * or
     * D | Create resource handler 'xyz' for resource: test.cfg
     * D | Setting mapping from 'test.cfg' to 'xy'
     * D | Mapping found for file 'test.cfg' to 'xy'
     * </pre>
     * @param filename Resourcename to use
     * @param resourceHandler expected resource handler 
     */
    public void assertLoadResource(String filename, String resourceHandler)
    {
        String mappedResource = filename;
        mappedResource = ResourceManager.getInstance().getMappedResourceName(filename);
        // A mapping line for torvatra.properties may come first; it is dropped before the search.
        if ((getLogBufferProxy().startsWith("D | Mapping found for file 'torvatra.properties'")))
        {
            ignoreLogLine(1);
        }
        // Any lines before the load marker are skipped; if the marker never comes, ignoreLogLine
        // fails once the buffer is empty.
        while ((!getLogBufferProxy().startsWith("D | ==>Try to load file")))
        {
            ignoreLogLine(1);
        }
        assertLogLine(Level.DEBUG, "==>Try to load file '" + filename + "'...");

        // The mapping line is expected only when the manager maps the name to something else.
        if (!filename.equals(mappedResource))
        {
            assertLogLine(Level.DEBUG, "Mapping found for file '" + filename + "' to '" + mappedResource + "'");
        }
        assertLogLine(Level.DEBUG, "Get resource handler for resource " + mappedResource);

        assertLogLine(Level.DEBUG, "Found ResourceHandler '" + resourceHandler + "' in cache!");
        assertLogLine(Level.DEBUG, "Reading data from file '" + filename + "'...");
    }

    /**
     * Check log entry.
     * @param level     level of log message
     * @param info      log information
     * @param message   log messge
     * @param buffer    log buffer
     * @param cr        if true then add one cr
     */
    public void assertLogEntry(Level level, LogInformation info, String message, String buffer, boolean cr)
    {
        String currentBuffer = buffer;

        LogConfig logConfig = Logger.getConfig();
        String sep = logConfig.getProperty("logger.messageSeparator", " | ");

        String logMessage = "";
        // With a width above 0 only that many leading characters of the level name are kept, e.g.
        // width 1 gives "D" as in "D | Execute query..."; a width longer than the name throws
        // StringIndexOutOfBoundsException.
        int levelFieldWidth = logConfig.getPropertyAsInteger("logger.levelFieldWidth");
        if (levelFieldWidth > 0)
        {
            logMessage = level.toString().substring(0, levelFieldWidth);
        }
        else
        {
            logMessage = level.toString();
        }

        if (info != null)
        {
            String headerSep = logConfig.getProperty("logger.itemSeparator");
            int logInfoFieldWidth = logConfig.getPropertyAsInteger("logger.logInformationFieldWidth");

            if (logInfoFieldWidth > 0)
            {
                // The log information is fitted to the configured field width before it is added.
                String theLogInfo = StringHelper.getFormatedStringWidth(info.getLogInformation(), logInfoFieldWidth, ' ', true);
                logMessage += (headerSep + theLogInfo);
            }
            else
            {
                logMessage += (headerSep + info.getLogInformation());
            }
        }

        if (cr)
        {
            logMessage += (sep + message + CR);
        }
        else
        {
            logMessage += (sep + message);
        }

        if (debug) log.debug(getLogInformation(), "==>bufferToCompare  : '" + currentBuffer + "'");
        if (debug) log.debug(getLogInformation(), "==>log entry to test: '" + logMessage + "'");

        // The failure message shows the whole current buffer, not just the compared part.
        assertEquals(CR + CR + "buffer:" + getLogBufferProxy().toString(), logMessage, currentBuffer);
    }

    /**
     * Get log buffer proxy.
     * @return log buffer. If none is defined, then <code>null</code> is returned.
     */
    public TestCaseLogger.LogBufferProxy getLogBufferProxy()
    {
        return TestCaseLogger.getInstance().getLogBufferProxy();
    }
}
