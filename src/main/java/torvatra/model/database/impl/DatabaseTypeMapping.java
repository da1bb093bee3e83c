/*
 * Builds lookup tables from a configuration that translate database column types into Java object
 * type names and JDBC type codes, then applies them to model attributes and views. initialize
 * reads four prefixed sub-configurations and a case-sensitivity flag, and fills objectMapping and
 * objectJDBCMapping from the "attributeType." entries. updateMappedObjectType resolves an
 * attribute's object type and JDBC type, letting per-attribute and per-database-type overrides
 * win. updateView either marks a view's configured primary key attributes or hands the view to a
 * ViewAttributeResolver kept per model. Until initialize runs, the override configurations are
 * null and both mappings are empty.
 */
package torvatra.model.database.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.database.product.DatabaseProductAttributeType;
import torvatra.database.product.DatabaseProductAttributeTypeMapping;
import torvatra.database.product.JDBCTypeMapping;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelInformation;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.ModelType;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IView;
import torvatra.model.database.impl.dezign4database.ViewAttributeResolver;
import torvatra.model.util.ScriptModelHelper;
import torvatra.resource.Configuration;
import torvatra.resource.Configurator;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;

/**
 * Helper class to define type mappings.
 * 
 *
 */
public class DatabaseTypeMapping
{
    private final static Logger log = Logger.getLogger(DatabaseTypeMapping.class);
    private LogInformation logInfo;
    /**
     * Fixed to the single DB model type by the constructor and returned as the same array on each
     * call.
     */
    private ModelType[] supportedModelType;

    /**
     * Maps database type names to object type names; it starts empty and receives one entry per
     * "attributeType." key whose JDBC code could be resolved.
     */
    private DatabaseProductAttributeTypeMapping<String> objectMapping;
    /**
     * Maps object type names to java.sql.Types codes; a ConcurrentHashMap rejects null keys and
     * values, which is why initialize only adds pairs with both parts present.
     */
    private Map<String, Integer> objectJDBCMapping;
    /**
     * Per-attribute object type overrides, keyed by the attribute's parent-dot-attribute name.
     */
    private Configuration entityAttributeType;
    /**
     * Not read here except to hand to each ViewAttributeResolver when it is created.
     */
    private Configuration mappedDBType;
    /**
     * Per-database-type JDBC overrides, keyed by the attribute's type name and holding a JDBC type
     * name.
     */
    private Configuration dbJDBCType;
    /**
     * Created on first use in updateView and holds one resolver per model information.
     */
    private Map<IModelInformation, ViewAttributeResolver> viewAttributeResolvers;
    /**
     * Stays true until initialize reads the flag, which also defaults to "true" when the key is
     * absent.
     */
    private boolean isCaseSensitive = true;
    private boolean verbose;

    /**
     * Constructor.
     * 
     * @param logInfo the log information.
     * @param verbose set to true to run in verbose mode.
     */
    public DatabaseTypeMapping(LogInformation logInfo, boolean verbose)
    {
        this.logInfo = logInfo;
        this.entityAttributeType = null;
        this.mappedDBType = null;
        this.dbJDBCType = null;
        this.viewAttributeResolvers = null;
        this.verbose = verbose;
        this.objectMapping = new DatabaseProductAttributeTypeMapping<String>(logInfo);
        this.objectJDBCMapping = new ConcurrentHashMap<String, Integer>();
        this.supportedModelType = new ModelType[]{ ModelType.DB };
    }

    /**
     * Initialize the mapping (e.g. map the JDBC types).
     * @param c the configuration with the type mapping definition.
     */
    public void initialize(Configuration c)
    {
        log.debug("Initialise database type mapping: " + c);
        // Each prefix selects its own group of entries from c through Configurator.getSubConfig.
        this.entityAttributeType = getSubConfiguration(c, "entityAttributeType.");
        this.mappedDBType = getSubConfiguration(c, "mappedDBType.");
        this.dbJDBCType = getSubConfiguration(c, "dbJDBCType.");
        this.isCaseSensitive = c.getPropertyAsBoolean("isCaseSensitive", "true");

        // Collects key to object type pairs, without the JDBC part, only for the debug log below.
        Configuration attributeType = new Configuration();
        Configuration attributeJDBCType = getSubConfiguration(c, "attributeType.");
        for (Enumeration<?> e = attributeJDBCType.keys(); e.hasMoreElements();)
        {
            String key = (String)e.nextElement();
            String value = attributeJDBCType.getProperty(key);

            // A value is either an object type alone or an object type and a JDBC type name
            // separated by a comma; "java.lang.Long, BIGINT" splits into "java.lang.Long" and the
            // name "BIGINT".
            KeyValueHolder<String, Integer> result = initJDBCType(value);
            String objectType = result.getKey();
            Integer jdbcObjectType = result.getValue();
            attributeType.setProperty(key, objectType);
            // Entries whose JDBC code cannot be resolved go into neither map, so their database
            // type later resolves to nothing. When two keys share an object type,
            // objectJDBCMapping keeps whichever pair the enumeration visits last.
            if(objectType != null && jdbcObjectType != null)
            {
                objectJDBCMapping.put(objectType, jdbcObjectType);
                objectMapping.add(key, objectType);
            }
        }

        // Turns the codes back into JDBC type names only so the debug log is readable.
        Configuration jdbcStringConfig = new Configuration();
        for(Map.Entry<String, Integer> e : objectJDBCMapping.entrySet())
        {
            jdbcStringConfig.setProperty(e.getKey(), JDBCTypeMapping.getJDBCType(e.getValue().intValue()));
        }
        
        log.debug(logInfo, "Mapped db / jdbc types: " + this.dbJDBCType);
        log.debug(logInfo, "Mapped jdbc O/R types: " + jdbcStringConfig);
        log.debug(logInfo, "Mapped attribute O/R types: " + attributeType);
        log.debug(logInfo, "Mapped entity/attributes: " + this.entityAttributeType);
        log.debug(logInfo, "Case sensitive is: " + (this.isCaseSensitive ? "enabled" : "disabled"));
    }

    /**
     * Splits an "objectType[,jdbcName]" value into the object type and its JDBC code, and falls
     * back to deriving the code from the Java type name when no usable JDBC name is given.
     */
    private KeyValueHolder<String, Integer> initJDBCType(String objectInputType)
    {
        String objectType = objectInputType;
        Integer jdbcObjectType = null;
        
        // idx > 0 means a comma at position 0, or no comma at all, skips the explicit JDBC name.
        int idx = objectType.indexOf(',');
        if(idx > 0)
        {
            try
            {
                String jdbcTypeToResolve = objectType.substring(idx + 1).trim();
                jdbcObjectType = JDBCTypeMapping.getJDBCType(jdbcTypeToResolve);
                // This runs only after the JDBC name resolved, so if resolution throws, objectType
                // still holds the whole string, comma included, and the fallback below works from
                // that.
                objectType = objectType.substring(0, idx);
            }
            catch(Exception e)
            {
                // error; try to resolve from object type
                log.warn(logInfo, "Invalid jdbc type (" + objectType + "): " + e.getMessage(), e);
            }
        }
        // The fallback also covers an explicit JDBC name that resolved to null; the returned code
        // can still be null if the Java type is unknown.
        if(jdbcObjectType == null)
        {
            jdbcObjectType = JDBCTypeMapping.getJDBCTypeFromJavaType(objectType);
            log.debug("Resolved jdbc type from object " + objectInputType + " => " + jdbcObjectType);
        }
        return new KeyValueHolder<String, Integer>(objectType, jdbcObjectType);
    }

    /**
     * @return true if the system is configured to be case sensitive.
     */
    public boolean isCaseSensitive()
    {
        return isCaseSensitive;
    }

    /**
     * @return the list of supported model types (e.g. DB).
     */
    public ModelType[] getSupportedModelTypes()
    {
        return supportedModelType;
    }

    /**
     * @param dbType the database type as string.
     * @return the mapped object type.
     */
    public String resolveObjectType(String dbType)
    {
        return objectMapping.resolveType(dbType);
    }

    /**
     * Resolve the object type by the jdbc type value.
     *
     * @param jdbcType the jdbc type.
     * @param precision the precision (optional).
     * @param scale the scale (optional).
     * @return the object type (e.g. java.lang.String, java.lang.Long, ...).
     * @see java.sql.Types
     */
    public String resolveObjectType(int jdbcType, int precision, int scale)
    {
        return objectMapping.resolveType(jdbcType, precision, scale);
    }
    
    /**
     * @param objectType the object type.
     * @return the jdbc type.
     * @see java.sql.Types
     */
    public Integer resolveJDBCType(String objectType)
    {
        log.debug("Resolve jdbc type from object " + objectType + "...");
        // Returns null for an object type that initialize never mapped.
        return objectJDBCMapping.get(objectType);
    }
    
    /**
     * This method updates the java object type for the given, attribute.
     *
     * @param attribute the attribute to update.
     * @param result the parsing result.
     */
    public void updateMappedObjectType(IDBAttribute attribute, ModelGeneratorResult result)
    {
        DatabaseProductAttributeType dbType = new DatabaseProductAttributeType(attribute);
        log.debug("Update " + attribute + ": " + dbType);
        String mappedObjectType = objectMapping.resolveType(dbType);
        String key = attribute.getParentDotAttributeName();
        // An entry for this exact attribute overrides the type found from the product mapping,
        // even when that lookup succeeded.
        if((this.entityAttributeType != null) && (this.entityAttributeType.exist(key)))
        {
            mappedObjectType = this.entityAttributeType.getProperty(key);
        }
        // A missing mapping is recorded as an error but does not stop the update; the attribute
        // still receives null as its mapped type.
        if(mappedObjectType == null)
        {
            String msg = "Could not find type mapping of attribute " + attribute.getParentDotAttributeName() + ", attribute type was: " + dbType;
            result.addError(msg);
        }
        attribute.setMappedObjectType(mappedObjectType);

        // The JDBC type comes from the database-type override when one exists, otherwise from the
        // mapped object type. If neither applies, the attribute's JDBC type is left untouched.
        if((dbJDBCType != null) && (dbJDBCType.exist(attribute.getTypeName())))
        {
            String mappedJDBCType = dbJDBCType.getProperty(attribute.getTypeName());
            attribute.setJDBCType(JDBCTypeMapping.getJDBCType(mappedJDBCType));
        }
        else
        {
            if(mappedObjectType != null)
            {
                attribute.setJDBCType(objectJDBCMapping.get(mappedObjectType));
            }
        }
        attribute.setIsCaseSensitive(isCaseSensitive);
        if(log.isDebugEnabled()) { log.debug(logInfo, attribute); }
    }
    
    /**
     * This method updates view.
     *
     * @param model the model with the data of the view.
     * @param view the view to update.
     * @param result the parsing result (optional).
     */
    public void updateView(IDatabaseRepository model, IView view, ModelGeneratorResult result)
    {
        // A null view is ignored, so callers may pass a view lookup result directly.
        if(view == null)
        {
            // nothing to do
            return;
        }
        
        // check if the primary key attributes are defined...
        Set<String> primaryKeyAttributeNames = null;
        IMetaDataReferences metaDataReferences = view.getMetaDataReferences();
        if((metaDataReferences != null) &&
           (metaDataReferences.getMetaDataReferences() != null) && 
           (metaDataReferences.getMetaDataReferences().size() > 0))
        {
            // Primary key names are only looked up when the view has at least one metadata
            // reference.
            primaryKeyAttributeNames = ScriptModelHelper.getInstance().getPrimaryKeyAttributeNames(metaDataReferences);
        }
        if((primaryKeyAttributeNames != null) && (!primaryKeyAttributeNames.isEmpty()))
        {
            // Ids count only attributes that were found, so they stay gapless: for names a, x and
            // c with x missing, a gets 0 and c gets 1, in the set's iteration order.
            int id = 0;
            List<IDBRefAttribute> pkAttributes = new ArrayList<IDBRefAttribute>();
            for(String attr : primaryKeyAttributeNames)
            {
                IDBAttribute dbAttr = view.getAttribute(attr);
                if(dbAttr != null)
                {
                    dbAttr.setIsPrimaryKeyAttribute(true);
                    IDBRefAttribute pkAttr = new DBRefAttributeImpl(attr, view, dbAttr);
                    pkAttr.setId(id);
                    pkAttr.setDescription(dbAttr.getDescription());
                    pkAttributes.add(pkAttr);
                    id++;
                }
                else
                {
                    log.warn(logInfo, "Could not find attribute "+ attr + " on view " + view);
                }
            }
            if(log.isDebugEnabled())
            {
                StringBuilder buf = new StringBuilder();
                int count = 0;
                for(IDBRefAttribute a : pkAttributes)
                {
                    if(count > 0)
                    {
                        buf.append(", ");
                    }
                    buf.append(a.getName());
                    count++;
                }
                log.debug(logInfo, "Update primary key attributes on view " + view.getName() + ":" + buf);
            }
            // Replaces the view's primary key list with the attributes found, even when none were
            // found and the list is empty.
            view.setPkAttributes(pkAttributes);
        }
        else
        {
            // otherwise resolve the view attributes with a resolver per model
            if(this.viewAttributeResolvers == null)
            {
                // Created lazily, so views that all declare primary keys never allocate the map.
                this.viewAttributeResolvers = new NaturalOrderMap<IModelInformation, ViewAttributeResolver>();
            }
            IModelInformation modelInfo = model.getModelInformation();
            ViewAttributeResolver viewAttributeResolver = this.viewAttributeResolvers.get(modelInfo);
            if(viewAttributeResolver == null)
            {
                // A resolver is built once per model information and reused for later views of
                // that model; the result passed on this first call stays with it, and later calls'
                // results are not handed to it.
                viewAttributeResolver = new ViewAttributeResolver(logInfo, verbose, model, this.mappedDBType, result);
                this.viewAttributeResolvers.put(modelInfo, viewAttributeResolver);
            }
            viewAttributeResolver.updateViewAttributes(view);
        }
        if(log.isDebugEnabled()) { log.debug(logInfo, view); }
    }

    protected Configuration getSubConfiguration(Configuration config, String name)
    {
        // Protected so a subclass can change how a prefix selects entries; every sub-configuration
        // in initialize goes through here.
        return new Configuration(Configurator.getSubConfig(config.getProperties(),  name, true));
    }

    @Override
    public String toString() {
        return "DatabaseTypeMapping [supportedModelType=" + Arrays.toString(supportedModelType) + ", objectMapping="
                + objectMapping + ", objectJDBCMapping=" + objectJDBCMapping + ", entityAttributeType="
                + entityAttributeType + ", mappedDBType=" + mappedDBType + ", dbJDBCType=" + dbJDBCType
                + ", viewAttributeResolvers=" + viewAttributeResolvers + ", isCaseSensitive=" + isCaseSensitive + "]";
    }
}
