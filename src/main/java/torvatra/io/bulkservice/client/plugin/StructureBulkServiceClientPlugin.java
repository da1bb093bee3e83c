/*
 * Prints the field layout that one named connection reports as a table of name, size, scale and
 * value class. When the connection also holds a database URL and a table matching its
 * "entityName", it then lists that table's columns from the database metadata. Errors are reported
 * on the console, and the command always returns false.
 */
package torvatra.io.bulkservice.client.plugin;

import java.util.List;

import torvatra.database.DatabaseConfig;
import torvatra.database.metadata.DatabaseMetaData;
import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.client.BulkServiceConsoleClientContext;
import torvatra.io.bulkservice.exception.BulkServiceException;
import torvatra.logger.Logger;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.ITable;
import torvatra.resource.Configuration;
import torvatra.util.StringHelper;

/**
 * This is a client plugin to read the data structure from a defined source.
 */
public class StructureBulkServiceClientPlugin extends AbstractBulkServiceConsoleClientPlugin
{

    /** The logger instance */
    private static final Logger log = Logger.getLogger(StructureBulkServiceClientPlugin.class);

    /**
     * The constructor.
     */
    public StructureBulkServiceClientPlugin()
    {
        super("struct", "s", "Read structure information from a defined source.");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute(List<String> parameter, BulkServiceConsoleClientContext context)
    {
        // check parameters
        if ((parameter == null) || (parameter.size() != 1))
        {
            // Exactly one parameter, the source connection name, is accepted; a null list is also
            // rejected before get(0) is called.
            logToConsole("\nInvalid parameter, expected source and desitionation!" + parameter, true);
            return false;
        }

        String sourceName = parameter.get(0);
        if (!context.getConfiguration().getConnectionConfiguration().containsKey(sourceName))
        {
            logToConsole("\nInvalid parameter, could not found source '" + sourceName + "' in the connection configuration!", true);
            return false;
        }

        try
        {
            Configuration config = this.getConfiguration(context.getConfiguration(), sourceName);
            // When the structure is null, only a blank line is printed.
            IBulkServiceDataStructure readDataStructure = readDataStructure(config);
            if (readDataStructure != null)
            {
                // output header
                logToConsole("", true);
                // The header widths of 30, 8, 8 and 30 match the body columns, so the headings
                // line up with the values printed below.
                logToConsole(
                    "| " + StringHelper.getFormatedStringWidth("field name", 30, ' ', false) + " | " + StringHelper.getFormatedStringWidthLeft("size", 8, ' ')
                        + " | " + StringHelper.getFormatedStringWidthLeft("scale", 8, ' ') + " | " + StringHelper.getFormatedStringWidth("type", 30, ' ', true),
                    true);
                // The dash counts follow the header layout: "| " plus 30 characters plus a space
                // gives the 32 dashes of the first column, and " " plus 8 plus " " gives 10 for
                // size and for scale.
                logToConsole(
                    "+" + StringHelper.prepareString(32, '-') + "+" + StringHelper.prepareString(10, '-') + "+" + StringHelper.prepareString(10, '-') + "+"
                        + StringHelper.prepareString(30, '-'), true);

                // output body
                for (int j = 0; j < readDataStructure.getNumberOfDataFields(); j++)
                {
                    IDataFieldDefinition def = readDataStructure.getDataFieldDefinition(j);
                    // Each row is built with four console calls and only the last one passes true;
                    // the row starts with two spaces where the header has "| ".
                    logToConsole("  " + StringHelper.getFormatedStringWidth(def.getFieldName(), 30, ' ', false) + " | ", false);
                    logToConsole(StringHelper.getFormatedStringWidthLeft("" + def.getSize(), 8, ' ') + " | ", false);
                    logToConsole(StringHelper.getFormatedStringWidthLeft("" + def.getScale(), 8, ' ') + " | ", false);
                    String className = "n/a";
                    // A field with no data object type shows "n/a" in the type column.
                    Class clazz = def.getDataObjectType();
                    if (clazz != null)
                    {
                        className = clazz.getName();
                    }
                    logToConsole(StringHelper.getFormatedStringWidth(className, 30, ' ', false), true);
                }

                // also read from the table, if the connection has database settings
                DatabaseMetaData rep = config.exist(DatabaseConfig.URL) ? getDatabaseManager(config).getDatabaseMetaData() : null;
                // With no entityName the lookup uses an empty name, so the table block runs only
                // if existTable reports a table for it.
                String entityName = config.getProperty("entityName", "");
                if (rep != null && rep.existTable("", entityName))
                {
                    ITable table = rep.getTable(null, entityName);
                    for (IDBAttribute attr : table.getAttributes())
                    {
                        // Each column's name, type name, precision and scale are printed on
                        // separate lines, because every call here passes true.
                        logToConsole(StringHelper.getFormatedStringWidth(attr.getName(), 30, ' ', false), true);
                        logToConsole(StringHelper.getFormatedStringWidth(attr.getTypeName(), 8, ' ', false), true);
                        logToConsole(StringHelper.getFormatedStringWidthLeft("" + attr.getPrecision(), 8, ' '), true);
                        logToConsole(StringHelper.getFormatedStringWidthLeft("" + attr.getScale(), 8, ' '), true);
                    }

                }
            }
            logToConsole("", true);
        }

        catch (BulkServiceException e)
        {
            // The structure message names the source and appends the exception text; the stack
            // trace goes only to the debug log.
            String msg = "Could not read data structure data from '" + sourceName + "': " + e.getMessage();
            log.debug(msg, e);
            logToConsole("\n" + msg, true);
            return false;
        }
        catch (Exception e)
        {
            // The general handler prints the same console message, logs at debug level and also
            // prints the stack trace to standard error.
            String msg = "Could not read data structure data from '" + sourceName + "': " + e.getMessage();
            log.debug(msg, e);
            logToConsole("\n" + msg, true);
            e.printStackTrace();
            return false;
        }
        // Returning false keeps the console running after the structure output.
        return false;
    }

}
