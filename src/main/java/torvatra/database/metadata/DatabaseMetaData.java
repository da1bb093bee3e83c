package torvatra.database.metadata;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import torvatra.cache.strategy.impl.map.TimeoutCacheImpl;
import torvatra.database.DatabaseManager;
import torvatra.model.IModelInformation;
import torvatra.model.ModelType;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRelationship;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IDatabaseScripts;
import torvatra.model.database.IEntity;
import torvatra.model.database.IIndex;
import torvatra.model.database.ILinkedDBAttributes;
import torvatra.model.database.ISchema;
import torvatra.model.database.ITable;
import torvatra.model.database.IView;
import torvatra.model.database.IWritableDBModelRepository;
import torvatra.model.database.ResolvedIndex;
import torvatra.model.impl.AbstractModelRepository;
import torvatra.model.impl.ModelInformationImpl;

/**
 * Loads and provides the database metadata information.
 */
public class DatabaseMetaData extends AbstractModelRepository implements IDatabaseRepository
{
    /**
     * The product name.
     */
    private String productName = null;

    /**
     * The product major version.
     */
    private int productMajorVersion = 0;

    /**
     * The product minor version.
     */
    private int productMinorVersion = 0;
    
    /**
     * The manager
     */
    private DatabaseManager manager;

    /**
     * db table information.
     */
    private TimeoutCacheImpl<String, ITable> metaTableCache;

    /**
     * db view information.
     */
    private TimeoutCacheImpl<String, IView> metaViewCache;

    /**
     * Last DB error information as string.
     */
    private String lastDBError;

    /**
     * Table information.
     */
    private DatabaseData tables;

    /**
     * Views information.
     */
    private DatabaseData views;

    /**
     * System table information.
     */
    private DatabaseData systemTables;

    /**
     * Alias information.
     */
    private DatabaseData aliases;

    /**
     * Oracle specific synonyms.
     */
    private DatabaseData synonyms;

    /**
     * The jdbc database meta data.
     */
    private java.sql.DatabaseMetaData jdbcDatabaseMetaData;
    
    /**
     * The timeout for cache entries.
     */
    private long timeout;

    /**
     * The constructor.
     * 
     * @param manager the manager.
     */
    public DatabaseMetaData(DatabaseManager manager)
    {
        super(new ModelInformationImpl("Realtime model", ModelType.DB));
        
        this.manager = manager;
        metaTableCache = null;
        metaViewCache = null;

        // set the default timeout to 60 sec.
        timeout = 60000;

        lastDBError = null;
        tables = new DatabaseData(manager, DatabaseData.TABLE);
        views = new DatabaseData(manager, DatabaseData.VIEW);
        systemTables = new DatabaseData(manager, DatabaseData.SYSTEM_TABLE);
        aliases = new DatabaseData(manager, DatabaseData.ALIAS);
        synonyms = new DatabaseData(manager, DatabaseData.SYNONYM);
    }

    /**
     * Returns the product name. <br>
     *
     * @return Returns the product name.
     */
    public synchronized String getProductName()
    {
    	chooseProductName();
    	
        return productName;
    }

    /**
     * Returns the product major version. <br>
     *
     * @return Returns the product major version.
     */
    public synchronized int getProductMajorVersion()
    {
    	chooseProductName();
    	
        return productMajorVersion;
    }

    /**
     * Returns the product minor version. <br>
     *
     * @return Returns the product minor version.
     */
    public synchronized int getProductMinorVersion()
    {
    	chooseProductName();
    	
        return productMinorVersion;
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
     * Last DB error.
     * 
     * @return Returns the lastDBError.
     */
    public String getLastDBError()
    {
        return lastDBError;
    }

    /**
     * Sets the timeout.
     * 
     * @param timeout The timeout to set.
     */
    public synchronized void setTimeout(long timeout)
    {
        this.timeout = timeout;

        tables.setTimeout(timeout);
        views.setTimeout(timeout);
        systemTables.setTimeout(timeout);
        aliases.setTimeout(timeout);
        synonyms.setTimeout(timeout);

        if (metaTableCache != null)
        {
            metaTableCache.setTimeout(timeout);
        }

        if (metaViewCache != null)
        {
            metaViewCache.setTimeout(timeout);
        }
    }

    /**
	 * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#getSchemaNames()
	 */
	@Override
	public Set<String> getSchemaNames()
	{
		return null;
	}

    /**
     * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#existSchema(String)
     */
	@Override
	public boolean existSchema(String name)
	{
		return false;
	}
	
    /**
     * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#getSchema(String)
     */
	@Override
	public ISchema getSchema(String name)
	{
		return null;
	}

    /**
     * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#getSchemas()
     */
	@Override
	public Set<ISchema> getSchemas()
	{
		return null;
	}
	
    /**
     * Checks a given name is a table.
     * 
     * @param schemaName the scheme name of the table (might be null).
     * @param tableName The table name.
     * @return True if exists otherwise false.
     */
    @Override
    public synchronized boolean existTable(String schemaName, String tableName)
    {
        try
        {
            return tables.existName(schemaName, tableName);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Invalid table name: " + tableName, e);
        }
    }

    /**
     * Checks a given name is a view.
     * 
     * @param schemaName the scheme name of the table (might be null).
     * @param viewName The view name.
     * @return True if exists otherwise false.
     */
    @Override
    public synchronized boolean existView(String schemaName, String viewName)
    {
        try
        {
            return views.existName(schemaName, viewName);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException("Invalid view name: " + viewName, e);
        }
    }

    /**
     * Checks a given name is a oracle system table.
     * 
     * @param schemaName the scheme name of the table (might be null).
     * @param systemTableName The system table name.
     * @return True if exists otherwise false.
     * @throws SQLException A db error.
     */
    public synchronized boolean existSystemTable(String schemaName, String systemTableName)
                    throws SQLException
    {
        return systemTables.existName(schemaName, systemTableName);
    }

    /**
     * Checks a given name is a oracle alias.
     * 
     * @param schemaName the scheme name of the table (might be null).
     * @param aliasName The alias name.
     * @return True if exists otherwise false.
     * @throws SQLException A db error.
     */
    public synchronized boolean existAliases(String schemaName, String aliasName) throws SQLException
    {
        return aliases.existName(schemaName, aliasName);
    }

    /**
     * Checks a given name is a oracle synonym. <br>
     * 
     * @param schemaName the scheme name of the table (might be null).
     * @param synonymName The synonym name.
     * @return True if exists otherwise false.
     * @throws SQLException A db error.
     */
    public synchronized boolean existSynonyms(String schemaName, String synonymName)
                    throws SQLException
    {
        return synonyms.existName(schemaName, synonymName);
    }

	/**
     * Checks a given name is an index. <br>
     *
     * @see torvatra.model.database.IDatabaseRepository#existIndex(String, String, String)
     */
	@Override
	public synchronized boolean existIndex(String schemaName, String tableName, String indexName) {
		IIndex index = getIndex(schemaName, tableName, indexName);
		if(index == null) {
			return false;
		} else {
			return true;
		}
	}

	/**
     * Gets a given index. <br>
     *
     * @see torvatra.model.database.IDatabaseRepository#getIndex(String, String, String)
     */
	@Override
	public synchronized IIndex getIndex(String schemaName, String tableName, String indexName) {
		if(tableName == null || indexName == null) {
			return null;
		}
		
		try {
			ITable table = tables.get(schemaName, tableName);
			if(table == null) {
				return null;
			}
			
			return table.getIndex(indexName);
		} catch (SQLException e) {
			throw new IllegalStateException("Invalid index name: " + indexName, e);
		}
	}
	
	/**
	 * This method is not implemented yet.
	 * @see torvatra.model.database.IDatabaseRepository#getIndex(String, String)
	 */
	@Override
	public Set<IIndex> getIndex(String schemaName, String tableName) {
		return null;
	}

	/**
	 * Resolves the index of the given columns.
	 * @see torvatra.model.database.IDatabaseRepository#resolveIndex(String, String, List)
	 */
	@Override
	public ResolvedIndex resolveIndex(String schemaName, String tableName, List<IDBAttribute> columnNames) {
		try {
			ITable table = tables.get(schemaName, tableName);
			if(table == null) {
				return null;
			} else {
				return table.resolveIndex(columnNames);
			}
		} catch (SQLException e) {
			throw new IllegalStateException("Invalid index name: " + columnNames, e);
		}
	}
	
	
    /**
     * Returns the table information of NULL if the given table name was no table or doesn't exist.
     * 
     * @param schemaName the scheme name of the table (might be null).
     * @param tableName the table name.
     * @return Returns the table informartion.
     * @throws IllegalStateException if a database error occurred.
     */
    @Override
    public synchronized ITable getTable(String schemaName, String tableName)
    {
        if (tableName == null || tableName.trim().length() == 0)
        {
            // no table name
            return null;
        }

        if (metaTableCache == null)
        {
            metaTableCache = new TimeoutCacheImpl<String, ITable>();
            metaTableCache.setTimeout(timeout);
        }

        // the schema, where given, qualifies the name, so the same name in two schemas is told apart
        String name = (schemaName == null || schemaName.length() == 0) ? tableName : schemaName + "." + tableName;
        ITable cachedData = metaTableCache.get(name.toLowerCase());

        if (cachedData == null)
        {
        	chooseProductName();
        	
            DatabaseTableMetaDataProcessor processor = new DatabaseTableMetaDataProcessor(productName, name);
            try
            {
                manager.executeQuery(processor);
                ITable table = processor.getTable();
                metaTableCache.put(name.toLowerCase(), table);
                return table;
            }
            catch (SQLException e)
            {
                lastDBError = e.getMessage();
                throw new IllegalStateException("Invalid table name: " + tableName, e);
            }
        }
        else
        {
            return cachedData;
        }
    }

    /**
     * Returns the view information of NULL if the given view name was no view or doesn't exist.
     * 
     * @param schemaName the scheme name of the view (might be null).
     * @param viewName the view name.
     * @return Returns the view informartion.
     * @throws IllegalStateException if a database error occurred.
     */
    @Override
    public synchronized IView getView(String schemaName, String viewName)
    {
        if (viewName == null || viewName.trim().length() == 0)
        {
            // no view name
            return null;
        }

        if (metaViewCache == null)
        {
            metaViewCache = new TimeoutCacheImpl<String, IView>();
            metaViewCache.setTimeout(timeout);
        }

        // the schema, where given, qualifies the name, so the same name in two schemas is told apart
        String name = (schemaName == null || schemaName.length() == 0) ? viewName : schemaName + "." + viewName;
        IView cachedData = metaViewCache.get(name.toLowerCase());

        if (cachedData == null)
        {
        	chooseProductName();
        	
            DatabaseViewMetaDataProcessor processor = new DatabaseViewMetaDataProcessor(productName, name);
            try
            {
                manager.executeQuery(processor);
                IView view = processor.getView();
                metaViewCache.put(name.toLowerCase(), view);
                return view;
            }
            catch (SQLException e)
            {
                lastDBError = e.getMessage();
                throw new IllegalStateException("Invalid view name: " + viewName, e);
            }
        }
        else
        {
            return cachedData;
        }
    }

    /**
	 * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#getDatabaseScripts()
	 */
	@Override
	public IDatabaseScripts getDatabaseScripts()
	{
		return null;	
	}
	
	/**
	 * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#getDatabaseRelationShips()
	 */
	@Override
	public List<IDBRelationship> getDatabaseRelationShips()
	{
		return null;
	}

	/**
	 * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#getDatabaseChildRelationShips(torvatra.model.database.ITable)
	 */
	@Override
	public List<IDBRelationship> getDatabaseChildRelationShips(ITable parentTable)
	{
		return null;
	}

	/**
	 * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#getDatabaseParentRelationShips(torvatra.model.database.ITable)
	 */
	@Override
	public List<IDBRelationship> getDatabaseParentRelationShips(ITable childTable)
	{
		return null;
	}

    /**
	 * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#getEntityViewRelationShips(torvatra.model.database.IEntity)
	 */
	@Override
	public Set<IView> getEntityViewRelationShips(IEntity entity)
	{
		return null;
	}
	
    /**
	 * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#getViewEntityRelationShips(torvatra.model.database.IView)
	 */
	@Override
	public Set<IEntity> getViewEntityRelationShips(IView view)
	{
		return null;
	}
	
    /**
	 * This method is not implemented yet.
     * @see torvatra.model.database.IDatabaseRepository#getDatabaseRelationShips(torvatra.model.database.ITable)
	 */
	@Override
	public Set<ILinkedDBAttributes> getDatabaseRelationShips(ITable table)
	{
		return null;
	}	
	
	/**
	 * This method will compare database meta data.
	 */
	@Override
	public boolean compareModel(IWritableDBModelRepository model)
	{
    	if(model == null)
    	{
    		throw new IllegalArgumentException("Invalid compare model!");
    	}
    	
    	if(getModelInformation() == null || getModelInformation().getVersion() == null)
    	{
    		throw new IllegalArgumentException("Base model has no version information!");
    	}
    	
    	if(model.getModelInformation() == null || model.getModelInformation().getVersion() == null)
    	{
    		throw new IllegalArgumentException("Invalid compare model, has no version information!");
    	}	        	

    	ModelElementCompareStatus status = new ModelElementCompareStatus(getModelInformation().getVersion(), model.getModelInformation().getVersion());
		return compareModel(status, model);
	}

	/**
	 * This method will compare database meta data.
	 * 
	 * @see torvatra.model.database.IDatabaseRepository#compareModel(torvatra.model.compare.ModelElementCompareStatus,torvatra.model.compare.IModelComparableElement)
	 */
	@Override
	public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
	{
    	if(modelElement == null)
    	{
    		throw new IllegalArgumentException("Invalid compare model!");
    	}
    	
    	if(getModelInformation() == null || getModelInformation().getVersion() == null)
    	{
    		throw new IllegalArgumentException("Base model has no version information!");
    	}
    	
		boolean result = false;
		
		IDatabaseRepository model = (IDatabaseRepository)modelElement;		
		
		if(ModelCompareHelper.getInstance().compare(status, this, getSchemas(), modelElement, modelElement == null ? null : model.getSchemas(), DatabaseModelCompareElementType.SCHEMA))
		{
			result = true;
		}
		if(ModelCompareHelper.getInstance().compare(status, this, getDatabaseScripts(), modelElement, modelElement == null ? null : model.getDatabaseScripts(), DatabaseModelCompareElementType.DATABASE_SCRIPTS))
		{
			result = true;
		}
		if(ModelCompareHelper.getInstance().compare(status, this, getDatabaseRelationShips(), modelElement, modelElement == null ? null : model.getDatabaseRelationShips(), DatabaseModelCompareElementType.DB_RELATIONSHIP))
		{
			result = true;
		}
		
		return result;
	}

	/**
	 * Returns the jdbc database meta data. <br>
	 * 
	 * @return Returns the jdbc database meta data.
	 * @throws SQLException A database error.
	 */
	public synchronized java.sql.DatabaseMetaData getJDBCDatabaseMetaData() throws SQLException {
		if (jdbcDatabaseMetaData == null && productName == null) {
			Connection con = null;
			try {
				con = manager.getConnection();
				jdbcDatabaseMetaData = con.getMetaData();
				productName = jdbcDatabaseMetaData.getDatabaseProductName();
				productMajorVersion = jdbcDatabaseMetaData.getDatabaseMajorVersion();
				productMinorVersion = jdbcDatabaseMetaData.getDatabaseMinorVersion();
			} catch (SQLException e) {
				if (con != null) {
					try {
						con.close();
					} catch (SQLException ee) {
						// ignore
					}
					con = null;
				}
				throw e;
			} finally {
				if (con != null) {
					try {
						con.close();
					} catch (SQLException e) {
						// ignore
					}
					con = null;
				}
			}
		}

		return jdbcDatabaseMetaData;
	}

	/**
	 * Chooses the product name.  <br>
	 * 
	 */
	private void chooseProductName()
	{
		if(productName == null)
		{
			try
			{
				getJDBCDatabaseMetaData();
			}
			catch(SQLException e)
			{
				// ignore
			}
		}
	}

    /**
     * Returns the model information.
     * @see torvatra.model.IModelRepository#getModelInformation()
     */
	@Override
	public IModelInformation getModelInformation() {
		return new ModelInformationImpl("Realtime model", ModelType.DB);
	}
    
}
