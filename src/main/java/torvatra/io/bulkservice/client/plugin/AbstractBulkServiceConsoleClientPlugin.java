package torvatra.io.bulkservice.client.plugin;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Map;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IReadableBulkService;
import torvatra.io.bulkservice.IWritableBulkService;
import torvatra.io.bulkservice.client.BulkServiceConsoleClientConfiguration;
import torvatra.database.DatabaseManager;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.SimpleLogInformation;
import torvatra.resource.Configuration;
import torvatra.resource.ResourceException;
import torvatra.resource.bulkservice.excel.impl.DefaultExcelRowMarshaller;
import torvatra.resource.bulkservice.excel.impl.DefaultExcelRowUnmarshaller;
import torvatra.resource.bulkservice.excel.impl.ReadableExcelBulkServiceImpl;
import torvatra.resource.bulkservice.excel.impl.WritableExcelBulkServiceImpl;
import torvatra.resource.bulkservice.linebased.impl.ReadableResourceBulkService;
import torvatra.resource.bulkservice.linebased.impl.WritableResourceBulkService;
import torvatra.resource.bulkservice.linebased.impl.marshalling.DefaultBulkServiceDataRecordLineMarshaller;
import torvatra.resource.bulkservice.linebased.impl.marshalling.DefaultBulkServiceDataRecordLineUnmarshaller;

/**
 * Base class of the console client plug-ins: command, alias and description, and the bulk services of a connection.<br>
 * <br>
 * The keys of a connection (the global settings are their defaults):
 * <ul>
 * <li><code>type</code>: <code>file</code> (delimited lines, default) or <code>excel</code></li>
 * <li><code>resource</code>: the file; <code>archive.zip#regex</code> reads the matching entry of a zip archive,
 * <code>file.xlsx#Sheet</code> (or <code>.xls</code>) names the sheet (read: a comma list of sheets)</li>
 * <li><code>header</code>: the first line (row) holds the field names, default true; <code>Name(12,2)</code> gives size and
 * scale</li>
 * <li><code>append</code>: append to an existing resource, default false (a line file is then written as <code>name_N.ext</code>)</li>
 * <li>line files: <code>encoding</code> (default: platform), <code>separator</code> (default <code>,</code>),
 * <code>startField</code>/<code>endField</code> (e.g. <code>"</code>), <code>startLine</code>/<code>endLine</code>,
 * <code>newline</code> (default LF), <code>quoteNewline</code> (newlines in fields as \n, default true), <code>doubleQuote</code>
 * (default true), <code>base64</code> (byte arrays, default true), <code>timestampFormat</code> (default
 * <code>yyyy-MM-dd HH:mm:ss</code>), <code>ignoreEmptyLine</code> (default true), <code>commentLine</code> (regular expression
 * of skipped lines), <code>rowOffset</code>, <code>maxRow</code>, <code>fetchSize</code>, <code>recordFetchSize</code>,
 * <code>blockSize</code></li>
 * <li>Excel: <code>rowOffset</code>, <code>rowEnd</code>, <code>cellOffset</code>, <code>cellEnd</code>,
 * <code>recordFetchSize</code>, <code>blockSize</code></li>
 * <li><code>crypto.key</code> (Base64 secret key), <code>crypto.algorithm</code> (default AES), <code>crypto.fields</code> (comma list,
 * empty for all): encrypt on write, decrypt on read</li>
 * <li><code>column.&lt;FIELD&gt;=&lt;class&gt;</code>: convert the field into the class on write</li>
 * </ul>
 * The copy command reads further keys, see {@link CopyBulkServiceClientPlugin}.
 */
public abstract class AbstractBulkServiceConsoleClientPlugin implements IBulkServiceConsoleClientPlugin
{
    /** The type of Excel connections. */
    public static final String TYPE_EXCEL = "excel";

    /** The command. */
    private String command;

    /** The alias. */
    private String commandAlias;

    /** The description. */
    private String description;

    /**
     * Constructor.
     *
     * @param command the command
     * @param commandAlias the alias, may be <code>null</code>
     * @param description the description
     */
    protected AbstractBulkServiceConsoleClientPlugin(String command, String commandAlias, String description)
    {
        this.command = command;
        this.commandAlias = commandAlias;
        this.description = description;
    }

    /** {@inheritDoc} */
    @Override
    public String getCommand()
    {
        return command;
    }

    /** {@inheritDoc} */
    @Override
    public String getCommandAlias()
    {
        return commandAlias;
    }

    /** {@inheritDoc} */
    @Override
    public String getDescription()
    {
        return description;
    }

    /**
     * Writes a message to the console.
     *
     * @param message the message
     * @param newLine true to end the line
     */
    protected void logToConsole(String message, boolean newLine)
    {
        if (newLine)
        {
            System.out.println(message);
        }
        else
        {
            System.out.print(message);
            // print does not end the line, so the flush makes the partial message visible at once.
            System.out.flush();
        }
    }

    /**
     * Returns the settings of a connection: the global settings, overridden by the keys of the connection.
     *
     * @param configuration the client configuration
     * @param name the connection name
     * @return the settings (empty if the connection is unknown)
     */
    protected Configuration getConfiguration(BulkServiceConsoleClientConfiguration configuration, String name)
    {
        Configuration result = new Configuration();
        // The global sections are added first, so the connection keys added after them take
        // precedence; among several global sections the order is that of the map.
        for (Map.Entry<String, Configuration> e : configuration.getGloablConfiguration().entrySet())
        {
            result.addProperties(e.getValue());
        }
        // An unknown connection name gives only the global settings instead of an error;
        // getResource then fails unless a global resource is set.
        Configuration connection = configuration.getConnectionConfiguration().get(name);
        if (connection != null)
        {
            result.addProperties(connection);
        }
        return result;
    }

    /**
     * Creates the database manager of a connection from its <code>database.*</code> settings.
     *
     * @param config the connection settings
     * @return the database manager
     * @throws SQLException if its connection pool could not be created
     */
    protected DatabaseManager getDatabaseManager(Configuration config) throws SQLException
    {
        return new DatabaseManager(new SimpleLogInformation(getCommand()), config);
    }

    /**
     * Reads the data structure of a connection from its header line.
     *
     * @param config the connection settings
     * @return the data structure or <code>null</code> if the connection has no header line
     * @throws BulkServiceException if the resource could not be read
     */
    protected IBulkServiceDataStructure readDataStructure(Configuration config) throws BulkServiceException
    {
        // Without a header line there are no field names to read, so callers must accept a null
        // structure.
        if (!config.getPropertyAsBoolean("header", "true"))
        {
            return null;
        }
        // The service is built without a data structure, since the structure is what is being
        // read; "structure" is only the prefix of the service name.
        IReadableBulkService service = getReadableBulkService("structure", config, null);
        try
        {
            service.open();
            // Only the structure is read; the service is closed in finally without reading any
            // record.
            return service.readDataStructure();
        }
        catch (BulkServiceException e)
        {
            // Passed on unchanged, so it keeps its own message and is not wrapped by the branch
            // below.
            throw e;
        }
        catch (IOException e)
        {
            throw new BulkServiceException("Could not read " + service.getResourceName() + ": " + e.getMessage(), e);
        }
        finally
        {
            try
            {
                // A failed close is dropped, so it cannot replace the structure already returned
                // or the exception already being thrown.
                service.close();
            }
            catch (IOException e)
            {
                // the structure is read, a failed close is of no concern
            }
        }
    }

    /**
     * Creates the read service of a connection.
     *
     * @param processName the process name (part of the service name)
     * @param config the connection settings
     * @param dataStructure the data structure the fields are converted into, may be <code>null</code>
     * @return the service (not open)
     * @throws BulkServiceException if the settings are not valid
     */
    protected IReadableBulkService getReadableBulkService(String processName, Configuration config, IBulkServiceDataStructure dataStructure)
        throws BulkServiceException
    {
        // Fails before any service is built if the resource is missing or blank.
        String resource = getResource(config);
        // Example: process "copy" and resource "in.csv" give the service name "copy in.csv".
        String name = processName + " " + resource;
        boolean header = config.getPropertyAsBoolean("header", "true");
        boolean ignoreEmptyLine = config.getPropertyAsBoolean("ignoreEmptyLine", "true");
        // A set commentLine both turns comment skipping on and is its pattern; without it no line
        // is skipped as a comment.
        String commentLine = config.getProperty("commentLine", null);
        int recordFetchSize = config.getPropertyAsInteger("recordFetchSize", "10");
        // The type is compared ignoring case, so "Excel" also works; any other value, a misspelt
        // one too, gives a line file.
        if (TYPE_EXCEL.equalsIgnoreCase(config.getProperty("type", "file")))
        {
            DefaultExcelRowUnmarshaller unmarshaller = new DefaultExcelRowUnmarshaller();
            unmarshaller.setBulkServiceDataStructure(dataStructure);
            return new ReadableExcelBulkServiceImpl(name, resource, 8192, recordFetchSize, ignoreEmptyLine, header, commentLine != null, commentLine,
                unmarshaller, config.getPropertyAsInteger("rowOffset", "-1"), config.getPropertyAsInteger("rowEnd", "-1"),
                config.getPropertyAsInteger("cellOffset", "-1"), config.getPropertyAsInteger("cellEnd", "-1"));
        }
        // Without an encoding key the value stays null; the class documentation gives the platform
        // encoding as the default.
        String encoding = config.getProperty("encoding", null);
        DefaultBulkServiceDataRecordLineUnmarshaller unmarshaller = new DefaultBulkServiceDataRecordLineUnmarshaller(encoding,
            config.getProperty("separator", ","), config.getProperty("startLine", null), config.getProperty("endLine", null),
            config.getProperty("startField", null), config.getProperty("endField", null),
            config.getProperty("timestampFormat", "yyyy-MM-dd HH:mm:ss"), Locale.getDefault(), config.getPropertyAsBoolean("base64", "true"),
            config.getPropertyAsBoolean("quoteNewline", "true"), config.getPropertyAsBoolean("doubleQuote", "true"));
        unmarshaller.setBulkServiceDataStructure(dataStructure);
        // rowOffset and maxRow are read as long here but as int for Excel, and fetchSize is read
        // only for line files.
        return new ReadableResourceBulkService(name, resource, encoding, config.getPropertyAsInteger("fetchSize", "8192"), recordFetchSize,
            ignoreEmptyLine, header, commentLine != null, commentLine, unmarshaller, unmarshaller, config.getPropertyAsLong("rowOffset", "-1"),
            config.getPropertyAsLong("maxRow", "-1"));
    }

    /**
     * Creates the write service of a connection.
     *
     * @param processName the process name (part of the service name)
     * @param config the connection settings
     * @param dataStructure the data structure of the written records (the header line), may be <code>null</code>
     * @return the service (not open)
     * @throws BulkServiceException if the settings are not valid
     */
    protected IWritableBulkService getWritableBulkService(String processName, Configuration config, IBulkServiceDataStructure dataStructure)
        throws BulkServiceException
    {
        String resource = getResource(config);
        String name = processName + " " + resource;
        boolean header = config.getPropertyAsBoolean("header", "true");
        int blockSize = config.getPropertyAsInteger("blockSize", "10");
        // Failures while building the service become a BulkServiceException; one that already is
        // of that type passes through unchanged.
        try
        {
            if (TYPE_EXCEL.equalsIgnoreCase(config.getProperty("type", "file")))
            {
                DefaultExcelRowMarshaller marshaller = new DefaultExcelRowMarshaller();
                marshaller.setBulkServiceDataStructure(dataStructure);
                return new WritableExcelBulkServiceImpl(name, resource, header, blockSize, marshaller, config.getPropertyAsInteger("rowOffset", "-1"),
                    config.getPropertyAsInteger("rowEnd", "-1"), config.getPropertyAsInteger("cellOffset", "-1"),
                    config.getPropertyAsInteger("cellEnd", "-1"));
            }
            String encoding = config.getProperty("encoding", null);
            // Apart from newline, these keys and defaults are the same as on the read side; keep
            // the two in step.
            DefaultBulkServiceDataRecordLineMarshaller marshaller = new DefaultBulkServiceDataRecordLineMarshaller(encoding,
                config.getProperty("separator", ","), config.getProperty("startLine", null), config.getProperty("endLine", null),
                config.getProperty("startField", null), config.getProperty("endField", null), config.getProperty("newline", "\n"),
                config.getProperty("timestampFormat", "yyyy-MM-dd HH:mm:ss"), Locale.getDefault(), config.getPropertyAsBoolean("base64", "true"),
                config.getPropertyAsBoolean("quoteNewline", "true"), config.getPropertyAsBoolean("doubleQuote", "true"));
            marshaller.setBulkServiceDataStructure(dataStructure);
            return new WritableResourceBulkService(name, resource, encoding, blockSize, header, marshaller);
        }
        catch (BulkServiceException e)
        {
            throw e;
        }
        catch (IOException | ResourceException e)
        {
            throw new BulkServiceException("Could not create the write service of " + resource + ": " + e.getMessage(), e);
        }
    }

    /**
     * Returns the resource of a connection.
     *
     * @param config the connection settings
     * @return the resource
     * @throws BulkServiceException if the connection has no resource
     */
    private String getResource(Configuration config) throws BulkServiceException
    {
        String resource = config.getProperty("resource", null);
        // Blank text counts as missing; surrounding spaces are dropped, e.g. " in.csv " becomes
        // "in.csv".
        if (resource == null || resource.trim().isEmpty())
        {
            throw new BulkServiceException("The connection has no 'resource'!");
        }
        return resource.trim();
    }
}
