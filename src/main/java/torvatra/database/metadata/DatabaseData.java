package torvatra.database.metadata;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.cache.strategy.impl.map.TimeoutCacheImpl;
import torvatra.database.DatabaseManager;
import torvatra.logger.Logger;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IIndex;
import torvatra.model.database.IIndexColumn;
import torvatra.model.database.ISchema;
import torvatra.model.database.ITable;
import torvatra.model.database.impl.DBAttributeImpl;
import torvatra.model.database.impl.IndexColumnImpl;
import torvatra.model.database.impl.IndexImpl;
import torvatra.model.database.impl.TableImpl;

/**
 * Loads the database metadata information for a given type.
 */
public class DatabaseData
{
    /**
     * The logger for this class.
     */
    private static Logger log = Logger.getLogger(DatabaseData.class);

    /**
     * The table type "TABLE".
     */
    public static final String TABLE = "TABLE";

    /**
     * The table type "VIEW".
     */
    public static final String VIEW = "VIEW";

    /**
     * The table type "SYSTEM TABLE".
     */
    public static final String SYSTEM_TABLE = "SYSTEM TABLE";

    /**
     * The table type "ALIAS".
     */
    public static final String ALIAS = "ALIAS";

    /**
     * The table type "SYNONYM".
     */
    public static final String SYNONYM = "SYNONYM";

    /**
     * loaded table names.
     */
    private TimeoutCacheImpl<String, Object> loadedTables;

    /**
     * Type information from database.
     */
    private TimeoutCacheImpl<String, ITable> typeCache;

    /**
     * Type information from database only for local usage.
     */
    private TimeoutCacheImpl<String, ITable> localVisibleTypeCache;

    /**
     * The manager.
     */
    private DatabaseManager manager;

    /**
     * The type of choosen table types.
     */
    private String[] tableTypes;

    /**
     * The type of choosen table types.
     */
    private List<String> tableTypesList;

    /**
     * The timeout for cache entries.
     */
    private long timeout;

    /**
     * The constructor with one table type.
     * 
     * @param manager the manager.
     * @param tableType The table type.
     */
    public DatabaseData(DatabaseManager manager, String tableType)
    {
        // for check
        tableTypesList = new ArrayList<String>();
        tableTypesList.add(tableType.toLowerCase());

        tableTypes = new String[1];
        tableTypes[0] = tableType;
        init(manager);
    }

    /**
     * The constructor with multiple table types.
     * 
     * @param manager the manager.
     * @param tableTypes The table types.
     */
    public DatabaseData(DatabaseManager manager, String[] tableTypes)
    {
        this.tableTypes = tableTypes;
        // for check
        tableTypesList = new ArrayList<String>();
        for (int i = 0; i < tableTypes.length; i++)
        {
            if (tableTypes[i] != null)
            {
                tableTypesList.add(tableTypes[i].toLowerCase());
            }
        }
        init(manager);
    }

    /**
     * Returns the timeout.
     * 
     * @return Returns the timeout.
     */
    public long getTimeout()
    {
        return timeout;
    }

    /**
     * Sets the timeout.
     * 
     * @param timeout The timeout to set.
     */
    public void setTimeout(long timeout)
    {
        this.timeout = timeout;

        if (loadedTables != null)
        {
            loadedTables.setTimeout(timeout);
        }

        if (typeCache != null)
        {
            typeCache.setTimeout(timeout);
        }

        if (localVisibleTypeCache != null)
        {
            localVisibleTypeCache.setTimeout(timeout);
        }
    }

    /**
     * Checks a given name is a allowed type (in tableTypes).
     * 
     * @param schema the schema.
     * @param name The name of type.
     * @return TRUE if successful.
     * @throws SQLException Any db error.
     */
    public boolean existName(String schema, String name) throws SQLException
    {
        fillUpData(schema, name);

        String key = name;
        if (schema != null && schema.length() > 0)
        {
            key = schema + "." + name; 
            return typeCache.containsKey(key.toUpperCase());
        }
        else 
        {
            return localVisibleTypeCache.containsKey(key.toUpperCase());
        }
    }

    /**
     * Returns an SQL table information of NULL if the given table name was no table or doesn't exist.
     * 
     * @param schema the schema.
     * @param name The name of type.
     * @return the table ( is null possible).
     * @throws SQLException A database error.
     */
    public ITable get(String schema, String name) throws SQLException
    {
        fillUpData(schema, name);

        String key = name;
        if (schema != null && schema.length() > 0)
        {
            key = schema + "." + name; 
            return typeCache.get(key.toUpperCase());
        }
        else 
        {
            return localVisibleTypeCache.get(key.toUpperCase());
        }
    }

    /**
     * If the cache was not filled up with tables, then fill up. <br>
     * 
     * @param schema the schema
     * @param tablename The name of table.
     * @throws SQLException A database error.
     */
    private void fillUpData(String schema, String tablename) throws SQLException
    {
        if (loadedTables == null)
        {
            loadedTables = new TimeoutCacheImpl<String, Object>();
            loadedTables.setTimeout(timeout);
        }

        if (!loadedTables.containsKey(tablename))
        {
            if (typeCache == null)
            {
                typeCache = new TimeoutCacheImpl<String, ITable>();
                typeCache.setTimeout(timeout);
            }

            if (localVisibleTypeCache == null)
            {
                localVisibleTypeCache = new TimeoutCacheImpl<String, ITable>();
                localVisibleTypeCache.setTimeout(timeout);
            }

            Connection con = null;
            try
            {
                con = manager.getConnection();
                java.sql.DatabaseMetaData metaData = con.getMetaData();
                String user = metaData.getUserName();

                addTableMetaData(user, schema, tablename, metaData, tableTypesList, typeCache, localVisibleTypeCache);
            }
            catch(SQLException e)
            {
                manager.closeConn(con);

                // force reload
                typeCache = null;
                throw e;
            }
            finally
            {
                manager.closeConn(con);
            }
        }
    }

    /**
     * Add the meta data information of a table.
     * 
     * @param user the database user.
     * @param schema the schema
     * @param tablename The name of the table.
     * @param metaData The database free meta data.
     * @param list The list of table types.
     * @param theTypeCache The type cache.
     * @param theLocalTypeCache The type cache only for local usage.
     * @throws SQLException A database error.
     */
    private void addTableMetaData(String user, String schema, String tablename, java.sql.DatabaseMetaData metaData, List<String> list, IMapCacheImpl<String, ITable> theTypeCache, IMapCacheImpl<String, ITable> theLocalTypeCache)
                    throws SQLException
    {
        String productTableName = prepareTableNametoSelect(metaData, tablename);
        ResultSet rs = metaData.getTables(null, null, productTableName, tableTypes);

        while (rs.next())
        {
            String tableSchema = rs.getString("TABLE_SCHEM");
            String tableCatalog = rs.getString("TABLE_CAT");
            String tableName = rs.getString("TABLE_NAME");
            String tableType = rs.getString("TABLE_TYPE");

            if (list.contains(tableType.toLowerCase()))
            {
                String key = tableName;
                if (tableSchema != null && tableSchema.length() > 0)
                {
                    key = tableSchema + "." + tableName; 
                }

                ITable table = new TableImpl(tableCatalog, tableName, null, tableType);
                if (log.isDebugEnabled())
                {
                    log.debug(manager.getLogInformation(), "Add table meta data: \n" + table + ".");
                }
                if (theTypeCache != null)
                {
                    theTypeCache.put(key.toUpperCase(), table);
                }
                if (theLocalTypeCache != null
                                && (tableSchema == null || tableSchema.trim().length() == 0 || user.equalsIgnoreCase(tableSchema)))
                {
                    // only for direct user possible (not for view of synonyms from other users)
                    theLocalTypeCache.put(tableName.toUpperCase(), table);
                }

                // add index to table
                addIndexMetaData(metaData, tableSchema, table, typeCache, localVisibleTypeCache);
            }
        }

        rs.close();
    }

    /**
     * Add the meta data information of a index.
     * 
     * @param metaData The database free meta data.
     * @param schemaOfTable The schema of the table, which limits the index lookup to this table.
     * @param dataInfo the table information.
     * @param theTypeCache The type cache.
     * @param theLocalTypeCache The type cache only for local usage.
     * @throws SQLException A database error.
     */
    private void addIndexMetaData(java.sql.DatabaseMetaData metaData, String schemaOfTable, ITable dataInfo, IMapCacheImpl<String, ITable> theTypeCache, IMapCacheImpl<String, ITable> theLocalTypeCache)
                    throws SQLException
    {
        ISchema schema = dataInfo.getSchema();
        String schemaName = schemaOfTable;
        if (schema != null && schema.getName().length() > 0)
        {
            schemaName = schema.getName();
        }
        ResultSet rs = metaData.getIndexInfo(dataInfo.getCatalog(), schemaName, dataInfo.getName(), false, false);
        while (rs.next())
        {
            String tableSchema = rs.getString("TABLE_SCHEM");
            String tableName = rs.getString("TABLE_NAME");
            String indexName = rs.getString("INDEX_NAME");
            String attrName = rs.getString("COLUMN_NAME"); 
            String filter = rs.getString("FILTER_CONDITION");

            String key = tableName;
            if (tableSchema != null && tableSchema.length() > 0)
            {
                key = tableSchema + "." + tableName; 
            }

            ITable d = theTypeCache.get(key.toUpperCase());
            if (d == null)
            {
                d = theLocalTypeCache.get(tableName.toUpperCase());
            }
            if (d != null)
            {
                IDBAttribute attr = new DBAttributeImpl(attrName, d);
                attr.setCheckConstraint(filter);
                if (attrName != null)
                {
                    ResultSet colRs = metaData.getColumns(dataInfo.getCatalog(), tableSchema, tableName, attrName);
                    if (colRs.next())
                    {
                        attr.setJDBCType(colRs.getInt("DATA_TYPE"));
                    }
                    colRs.close();
                }

                IIndex index = null;
                if (d.existIndex(indexName))
                {
                    index = d.getIndex(indexName);
                }
                else
                {
                    index = new IndexImpl(dataInfo, indexName);
                    d.addIndex(index);
                }
                IIndexColumn indexColumn = new IndexColumnImpl(index, attrName, attr);
                index.addIndexColumn(indexColumn);
            }
        }

        rs.close();
    }

    /**
     * Prepares the table name to select. <br>
     * 
     * @param metaData The database free meta data
     * @param tablename The name of the table.
     * @return The prepared name.
     * @throws SQLException A database error.
     */
    private String prepareTableNametoSelect(java.sql.DatabaseMetaData metaData, String tablename) throws SQLException
    {
        String productName = metaData.getDatabaseProductName();
        String name = tablename;
        if ("Oracle".equalsIgnoreCase(productName) || productName.startsWith("DB2") || productName.startsWith("HSQL"))
        {
            if (tablename != null)
            {
                name = tablename.toUpperCase();
            }
        }
        else if ("MySQL".equalsIgnoreCase(productName))
        {
            // lower or case sensitive name ??? ... depends on mysql config file
            name = tablename;
        }

        log.debug(manager.getLogInformation(), "Prepare tablename to select for product " + productName + ": " + name);
        return name;
    }

    /**
     * An initialization of the cache class.<br>
     * 
     * @param databaseManager the manager.
     */
    private void init(DatabaseManager databaseManager)
    {
        manager = databaseManager;
        timeout = 60000;
    }
}
