/*
 * Keeps an editable, serializable in-memory database model: schemas keyed by trimmed, upper-cased
 * name, table relationships keyed by relationship name, optional database scripts, and two lazily
 * built maps linking views to the entities whose columns they use. Table and view lookups first
 * try the named schema, then scan all schemas and return the first match. merge copies another
 * repository's schemas, domains, tables, views and sequences into this one as clones. It renames
 * schemas and rewrites scripts through the "importSchemaMapping" metadata reference, then rebinds
 * key attributes and relationships to this model's own entities by name. compareModel hands each
 * category to ModelCompareHelper.
 */
package torvatra.model.database.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReference;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelInformation;
import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.ModelCompareHelper;
import torvatra.model.compare.ModelElementCompareStatus;
import torvatra.model.database.DatabaseModelCompareElementType;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBDomain;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.IDBRelationship;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IDatabaseScripts;
import torvatra.model.database.IEntity;
import torvatra.model.database.IEntityUniqueConstraint;
import torvatra.model.database.IIndex;
import torvatra.model.database.ILinkedDBAttributes;
import torvatra.model.database.ISchema;
import torvatra.model.database.ISequence;
import torvatra.model.database.ITable;
import torvatra.model.database.ITrigger;
import torvatra.model.database.IView;
import torvatra.model.database.IWritableDBModelRepository;
import torvatra.model.database.ResolvedIndex;
import torvatra.model.impl.AbstractModelRepository;
import torvatra.model.impl.MetaDataReferenceImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.util.NaturalOrderMap;
import torvatra.util.NaturalOrderSet;
import torvatra.util.StringHelper;

/**
 * Implementation of {@link IWritableDBModelRepository}.
 */
public class DatabaseModelImpl extends AbstractModelRepository implements IWritableDBModelRepository, Serializable
{
    /** For serialization. */
    private static final long serialVersionUID = 7599806506890630596L;
    
    /** The class logger. */
    private static final Logger log = Logger.getLogger(DatabaseModelImpl.class);

    /** The available schemas. */
    private NaturalOrderMap<String, ISchema> schemas = null;

    /** The database scripts. */
    private IDatabaseScripts databaseScripts = null;

    /** The relationships between tables.*/
    private Map<String, IDBRelationship> relationShips = new NaturalOrderMap<String, IDBRelationship>();
    
    /** Relationships between views and entities (also views). */
    private Map<IView, Set<IEntity>> viewEntityRelationShips = null;
    
    /** Relationships between entities and views. */
    private Map<IEntity, Set<IView>> entityViewRelationShips = null;

    /** Setting for casesensitive table, view, column names. */
    private boolean isCasesensitive;
    
    
    /** 
     * Creates a new database model.
     * <p>
     * @param logInfo The hierarchical log information (not used).
     * @param modelInfo The model information.
     * @param isCasesensitive True if table, view and column names are case sensitive.
     */
    @SuppressWarnings("unused")
    public DatabaseModelImpl(LogInformation logInfo, IModelInformation modelInfo, boolean isCasesensitive)
    {
        // The log information argument is ignored; only the model information reaches the base
        // repository.
        super(modelInfo);
        // The case-sensitivity flag is only stored here and is pushed into each schema later by
        // addSchema.
        schemas = new NaturalOrderMap<String, ISchema>();
        this.isCasesensitive = isCasesensitive;
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public Set<String> getSchemaNames()
    {
        // Builds a new set from the map keys, so names come back in their stored key form. For
        // example, a schema added as " sales " is listed as "SALES".
        return new NaturalOrderSet<String>(schemas.keySet());
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public void addSchema(ISchema schema)
    {
        // A null name becomes the empty key, and any other name is trimmed and upper-cased, so "
        // Sales " and "SALES" share the key "SALES". A second schema whose name gives the same key
        // replaces the first in the map.
        String key = "";
        String name = schema.getName();
        if (name != null)
        {
            key = name.trim();
        }
        key = key.toUpperCase();
        // The repository's flag overrides whatever case setting the schema carried before it was
        // added.
        schema.setIsCaseSensitive(isCasesensitive);
        
        schemas.put(key, schema);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public boolean existSchema(String name)
    {
        // Uses the same trim and upper-case normalization as addSchema. Schema names are therefore
        // matched ignoring case and surrounding blanks, whatever isCasesensitive says.
        String key = "";
        if (name != null)
        {
            key = name.trim();
        }
        key = key.toUpperCase();
        return schemas.containsKey(key);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public ISchema getSchema(String name)
    {
        String key = "";
        if (name != null)
        {
            key = name.trim();
        }
        key = key.toUpperCase();
        // Returns null when no schema has the normalized key.
        return schemas.get(key);
    }

    /** 
     * {@inheritDoc}
     */
    @Override
    public Set<ISchema> getSchemas()
    {
        // A new set of the schemas; the fallback scans in the table and view lookups iterate over
        // it.
        return new NaturalOrderSet<ISchema>(schemas.values());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean existTable(String schemaName, String name)
    {
        // A null schema name skips the direct check and goes straight to the scan over all
        // schemas.
        if (schemaName != null)
        {
            // check table in given schema
            ISchema schema = getSchema(schemaName);
            if (schema != null  && schema.existTable(name))
            {
                return true;
            }
        }
        
        // search in complete database for exist table with this name
        for (ISchema schema : getSchemas())
        {
            if (schema.existTable(name))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ITable getTable(String schemaName, String name)
    {
        // existTable already reports true when any schema holds the name, so this branch may still
        // find nothing in the given schema. In that case control falls through to the scan.
        if (schemaName != null && existTable(schemaName, name))
        {
            // found table in given schema
            ISchema schema = getSchema(schemaName);
            if (schema != null && schema.existTable(name))
            {
                return schema.getTable(name);
            }
        }
        
        // search in complete database for exist table with this name
        for (ISchema schema : getSchemas())
        {
            if (schema.existTable(name))
            {
                return schema.getTable(name);
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean existView(String schemaName, String name)
    {
        // Same two-step search as existTable, applied to views: the given schema first, then every
        // schema.
        if (schemaName != null)
        {
            // check view in given schema
            ISchema schema = getSchema(schemaName);
            if (schema != null && schema.existView(name))
            {
                return true;
            }
        }
        
        // search in complete database for exist view with this name
        for (ISchema schema : getSchemas())
        {
            if (schema.existView(name))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IView getView(String schemaName, String name)
    {
        // Like getTable: prefers the given schema and otherwise returns the first view with that
        // name found in any schema, or null.
        if (schemaName != null && existView(schemaName, name))
        {
            // found view in given schema
            ISchema schema = getSchema(schemaName);
            if (schema != null && schema.existView(name))
            {
                return schema.getView(name);
            }
        }
        
        // search in complete database for exist view with this name
        for (ISchema schema : getSchemas())
        {
            if (schema.existView(name))
            {
                return schema.getView(name);
            }
        }

        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean existIndex(String schemaName, String tableName, String indexName)
    {
        // Inherits getTable's cross-schema fallback, so an index on a same-named table in another
        // schema counts as existing.
        IIndex index = getIndex(schemaName, tableName, indexName);
        if (index == null)
        {
            return false;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IIndex getIndex(String schemaName, String tableName, String indexName)
    {        
        // A null table or index name yields null without any lookup. So does a table that cannot
        // be found.
        if (tableName != null && indexName != null)
        {
            ITable table = getTable(schemaName, tableName);
            if (table == null)
            {
                return null;
            }
            return table.getIndex(indexName);
        }
        return null;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public Set<IIndex> getIndex(String schemaName, String tableName)
    {
        // Returns null, not an empty set, for a null table name or an unknown table, so callers
        // must check for null.
        if (tableName == null)
        {
            return null;
        }
        
        ITable table = getTable(schemaName, tableName);
        if (table == null)
        {
            return null;
        }

        return table.getIndex();
    }
            
    /**
     * {@inheritDoc}
     */
    @Override
    public ResolvedIndex resolveIndex(String schemaName, String tableName, List<IDBAttribute> columnNames)
    {
        // Null table name, null column list or unknown table all give null; otherwise the table
        // itself matches the columns to an index.
        if (tableName != null && columnNames != null)
        {
            ITable table = getTable(schemaName, tableName);
            if (table == null)
            {
                return null;
            }

            return table.resolveIndex(columnNames);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IDBRelationship> getDatabaseRelationShips()
    {
        // A new list of all relationships in the map's iteration order; changing it does not
        // change the model.
        return new ArrayList<IDBRelationship>(relationShips.values());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<ILinkedDBAttributes> getDatabaseRelationShips(ITable table)
    {
        // Returns null for a null table. Otherwise it gathers the linked-attribute objects of
        // relationships where the table is parent or child. The else-if makes a self-referencing
        // relationship contribute once.
        if (table != null && relationShips != null)
        {
            Set<ILinkedDBAttributes> result = new HashSet<ILinkedDBAttributes>();
            for (IDBRelationship r : relationShips.values())
            {
                ILinkedDBAttributes linkAttributes = r.getLinkedAttributes();
                if (r.getParentTable() != null && r.getParentTable().equals(table) && !result.contains(linkAttributes))
                {
                    result.add(linkAttributes);
                }
                else if (r.getChildTable() != null && r.getChildTable().equals(table) && !result.contains(linkAttributes))
                {
                    result.add(linkAttributes);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<IDBRelationship> getDatabaseChildRelationShips(ITable parentTable)
    {
        // Linear scan over all relationships; the contains check skips entries equal to one
        // already collected.
        if (parentTable != null && relationShips != null)
        {
            ArrayList<IDBRelationship> result = new ArrayList<IDBRelationship>();
            for (IDBRelationship r : relationShips.values())
            {
                if (r.getParentTable() != null && r.getParentTable().equals(parentTable) && !result.contains(r))
                {
                    result.add(r);
                }
            }
            return result;
        }
        return null;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<IDBRelationship> getDatabaseParentRelationShips(ITable childTable)
    {
        // Mirror of the child lookup: collects the relationships whose child table equals the
        // given table.
        if (childTable != null && relationShips != null)
        {
            ArrayList<IDBRelationship> result = new ArrayList<IDBRelationship>();
            for (IDBRelationship r : relationShips.values())
            {
                if (r.getChildTable() != null && r.getChildTable().equals(childTable) && !result.contains(r))
                {
                    result.add(r);
                }
            }
            return result;
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<IView> getEntityViewRelationShips(IEntity entity)
    {
        // Both cross-maps are built together on the first call and then reused. In the shown code
        // only merge clears them, so later changes to views are not reflected until that happens.
        if (viewEntityRelationShips == null)
        {
            viewEntityRelationShips = new NaturalOrderMap<IView, Set<IEntity>>();
            entityViewRelationShips = new NaturalOrderMap<IEntity, Set<IView>>();

            // compute view relationships
            if (getSchemas() != null)
            {
                for (ISchema schema : getSchemas())
                {
                    if (schema.getViews() != null)
                    {
                        for (IView view : schema.getViews())
                        {
                            if (view.getAttributes() != null)
                            {
                                // update both lists
                                Set<IEntity> entities = new HashSet<IEntity>(); 
                                // For each view column, the owning entity gets the view added to
                                // its view set, and the view's entity set gets the owner. Example:
                                // view V over T.a, T.b and U.c yields T->{V}, U->{V} and V->{T,
                                // U}.
                                for (IDBAttribute attr : view.getAttributes())
                                {
                                    // Reuses the entity's existing view set when one exists, so
                                    // views from several schemas accumulate for the same entity.
                                    Set<IView> viewList = entityViewRelationShips.get(attr.getParent());
                                    if (viewList == null)
                                    {
                                        viewList = new HashSet<IView>();
                                    }
                                    if (!viewList.contains(view))
                                    {
                                        viewList.add(view);
                                    }
                                    // update entity - view relationship
                                    entityViewRelationShips.put(attr.getParent(), viewList);
                                    
                                    // Null owners are kept out of the view's entity set, and the
                                    // set ignores a second column from the same entity.
                                    if (attr.getParent() != null && !entities.contains(attr.getParent()))
                                    {
                                        entities.add(attr.getParent());
                                    }
                                }
                                // update view - entity relationship
                                viewEntityRelationShips.put(view, entities);
                            }
                        }
                    }
                }
            }
        }
        // A null entity only triggers the cache build; getViewEntityRelationShips relies on this.
        if (entity == null)
        {
            return null;
        }
        // An entity used by no view has no entry, so the result is null rather than an empty set.
        return entityViewRelationShips.get(entity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<IEntity> getViewEntityRelationShips(IView v)
    {
        // Called with null purely to make sure both cached maps exist before reading the view
        // side.
        getEntityViewRelationShips(null);
        if (v == null)
        {
            return null;
        }
        // A view with no attribute list never gets an entry and yields null here.
        return viewEntityRelationShips.get(v);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void addDatabaseRelationShips(IDBRelationship relationship)
    {
        // The read-only check comes first, so even a null relationship is rejected on a read-only
        // model.
        checkReadOnlyMode();

        if (relationship == null)
        {
            return;
        }
        
        // update foreignkey
        ILinkedDBAttributes linkedAttributes = relationship.getLinkedAttributes();
        if (linkedAttributes != null)
        {
            // Flags both the foreign key column and the referenced parent key column as foreign
            // key attributes on their underlying attribute. The flag is only set when it is not
            // already on.
            if (linkedAttributes.getForeignKeyAttribute() != null && !linkedAttributes.getForeignKeyAttribute().getDBAttributeRef().isForeignKeyAttribute())
            {
                linkedAttributes.getForeignKeyAttribute().getDBAttributeRef().setIsForeignKeyAttribute(true);
            }
            if (linkedAttributes.getParentKeyAttribute() != null && !linkedAttributes.getParentKeyAttribute().getDBAttributeRef().isForeignKeyAttribute())
            {
                linkedAttributes.getParentKeyAttribute().getDBAttributeRef().setIsForeignKeyAttribute(true);
            }
        }
        
        // Keyed by relationship name; a later relationship with the same name replaces the earlier
        // one.
        relationShips.put(relationship.getName(), relationship);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public IDatabaseScripts getDatabaseScripts()
    {
        return databaseScripts;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDatabaseScripts(IDatabaseScripts databaseScripts)
    {
        // Rejects the change on a read-only model before replacing the scripts object.
        checkReadOnlyMode();

        this.databaseScripts = databaseScripts;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean merge(LogInformation logInfo, IDatabaseRepository model)
    {
        // Returns false only for a null model; every other path that completes returns true.
        if (model == null)
        {
            return false;
        }

        IModelInformation modelInfo = getModelInformation();
        IMetaDataReferences modelMetaDataReferences = modelInfo.getMetaDataReferences();
        // The mapping comes from this model's own metadata. Its parameters map a source schema
        // name to a list of target names, and only the first target is used.
        IMetaDataReference importSchemaMapping = modelMetaDataReferences != null ? modelMetaDataReferences.getMetaDataReference("importSchemaMapping") : null;
        Map<String, String> schemaMapping = new NaturalOrderMap<String, String>();
        
        // search model file parameters for new entries
        IMetaDataReference modelFileParameters = null;
        // The base model's file parameters take priority; the import model's are used only when
        // the base has none. The chosen reference may still be null.
        if (modelMetaDataReferences != null && modelMetaDataReferences.getMetaDataReference("MODEL_FILE_PARAMETERS") != null)
        {
            // if base project has model file parameters use this one
            modelFileParameters = modelMetaDataReferences.getMetaDataReference("MODEL_FILE_PARAMETERS");
            log.debug(logInfo, "Use metadata reference from base project " + modelInfo.getFileName() + ": " + modelFileParameters);
        }
        else if (model.getModelInformation() != null && model.getModelInformation().getMetaDataReferences() != null)
        {
            modelFileParameters = model.getModelInformation().getMetaDataReferences().getMetaDataReference("MODEL_FILE_PARAMETERS");
            log.debug(logInfo, "Use metadata reference from import model " + model.getModelInformation().getFileName() + ": " + modelFileParameters);
        }

        log.debug(logInfo, "Import model " + model.getModelInformation().getFileName() + " to model " + modelInfo.getFileName() + "...");
        log.increaseHierarchyLevel(logInfo);
        // All schemas are copied before any relationship is remapped, so both ends of a
        // relationship can be found whichever schema holds them.
        for (ISchema importSchema : model.getSchemas())
        {
            // reset schema name
            ISchema mappedSchema = importSchema.clone();
            String mappedSchemaName = mappedSchema.getName();
            
            // change schema name, by mapping entries of the base project
            if (importSchemaMapping != null && importSchemaMapping.getParameters().containsKey(mappedSchema.getName()))
            {
                @SuppressWarnings("unchecked")
                List<String> mappedSchemaNameList = importSchemaMapping.getParameters().get(mappedSchema.getName());
                if (mappedSchemaNameList != null && mappedSchemaNameList.size() > 0)
                {
                    mappedSchemaName = mappedSchemaNameList.get(0);
                    log.debug(logInfo, "Map schema name " + mappedSchema.getName() + " to " + mappedSchemaName);
                    schemaMapping.put(mappedSchema.getName(), mappedSchemaName);
                }
            }

            // The lookup normalizes the name, so an existing schema differing only in case or
            // blanks receives the merged elements. A new schema gets the repository's case flag
            // through addSchema.
            ISchema schema = getSchema(mappedSchemaName);
            if (schema == null)
            {
                log.debug(logInfo, "Add new schema " + mappedSchemaName + "...");
                schema = new SchemaImpl(mappedSchemaName);
                addSchema(schema);
            }
                
            if (mappedSchema.getDomains() != null)
            {
                for (IDBDomain domain : mappedSchema.getDomains())
                {
                    log.debug(logInfo, "Add domain " + domain.getName() + " to schema " + schema.getName());
                    schema.addDomain(domain.clone());
                }
            }
                
            if (mappedSchema.getTables() != null)
            {
                for (ITable table : mappedSchema.getTables())
                {
                    log.debug(logInfo, "Add table " + table.getName() + " to schema " + schema.getName());
                    // Only a non-null result from addTable is post-processed, and later steps work
                    // on that returned table rather than on the clone passed in.
                    ITable t = schema.addTable(table.clone());
    
                    if (t != null)
                    {
                        // The source schema name, not the mapped one, is recorded on the entity.
                        updateEntity(logInfo, t, mappedSchema.getName(), modelFileParameters);
    
                        // update triggers
                        if (t.getTriggers() != null)
                        {
                            log.debug(logInfo, "Update triggers...");
                            log.increaseHierarchyLevel(logInfo);
                            for (ITrigger trg : t.getTriggers())
                            {
                                // A blank trigger body is only logged and left as it is; the next
                                // check limits rewriting to non-blank bodies.
                                if (trg.getStatement() == null || trg.getStatement().trim().length() == 0)
                                {
                                    log.debug(logInfo, "Empty trigger body of trigger " + trg.getSchemaDotName() + "!");
                                }

                                if (trg.getStatement() != null && trg.getStatement().trim().length() > 0)
                                {
                                    trg.setStatement(replaceSkriptWithMappedSchemaNames(logInfo, importSchemaMapping, trg.getStatement()));
                                }
                            }
                            log.decreaseHierarchyLevel(logInfo);
                        }
    
                        // update  unique constraints
                        if (t.getUniqueConstraints() != null)
                        {
                            log.debug(logInfo, "Update unique constraints...");
                            log.increaseHierarchyLevel(logInfo);
                            // Each column reference of each unique constraint is rebound to the
                            // attribute of the same name in this model when one is found.
                            for (IEntityUniqueConstraint constr : t.getUniqueConstraints())
                            {
                                if (constr.getConstraintAttributes() != null)
                                {
                                    for (IDBRefAttribute refAttr : constr.getConstraintAttributes())
                                    {
                                        updateDBRefAttribute(logInfo, refAttr);
                                    }
                                }
                            }
                            log.decreaseHierarchyLevel(logInfo);
                        }
                        
                        // update table entity scripts
                        if (t.getEntityScripts() != null)
                        {
                            log.debug(logInfo, "Update table scripts...");
                            log.increaseHierarchyLevel(logInfo);
                            // replaceSkriptWithMappedSchemaNames returns null for blank input, so
                            // empty begin or end scripts are stored as null.
                            t.getEntityScripts().setBeginScript(replaceSkriptWithMappedSchemaNames(logInfo, importSchemaMapping, t.getEntityScripts().getBeginScript()));
                            t.getEntityScripts().setEndScript(replaceSkriptWithMappedSchemaNames(logInfo, importSchemaMapping, t.getEntityScripts().getEndScript()));
                            log.decreaseHierarchyLevel(logInfo);
                        }
                    }
                }
            }
    
            // update views
            if (mappedSchema.getViews() != null)
            {
                for (IView view : mappedSchema.getViews())
                {
                    log.debug(logInfo, "Add view " + view.getName() + " to schema " + schema.getName());
                    log.increaseHierarchyLevel(logInfo);
                    // Views go through the same entity update as tables. Their statement is then
                    // rewritten, and a blank statement becomes null.
                    IView v = schema.addView(view.clone());
    
                    if (v != null)
                    {
                        updateEntity(logInfo, v, mappedSchema.getName(), modelFileParameters);
                        
                        // update statement
                        v.setStatement(replaceSkriptWithMappedSchemaNames(logInfo, importSchemaMapping, v.getStatement()));
                    }
                    log.decreaseHierarchyLevel(logInfo);
                }
            }
    
            // update sequences
            if (mappedSchema.getSequences() != null)
            {
                for (ISequence seq : mappedSchema.getSequences())
                {
                    log.debug(logInfo, "Add sequence " + seq.getName() + " to schema " + schema.getName());
                    log.increaseHierarchyLevel(logInfo);
                    // Sequences are cloned and added without any script or name rewriting.
                    schema.addSequence(seq.clone());
                    log.decreaseHierarchyLevel(logInfo);
                }
            }
        }
        
        // add relationships between tables to current model
        updateDatabaseRelationShips(logInfo, schemaMapping, model.getDatabaseRelationShips());

        // reset entity relationships
        entityViewRelationShips = null;
        // Both cached view maps are dropped so the next relationship query rebuilds them,
        // including the merged views.
        viewEntityRelationShips = null;
        // Closes the hierarchy level opened before the schema loop.
        log.decreaseHierarchyLevel(logInfo);
        return true;
    }

    /**
     * Update table and view entities.
     * <p>
     * @param logInfo The hierarchical log information.
     * @param entity The table or view to update.
     * @param sourceSchema The source schema name.
     * @param modelFileParameters The model file parameters.
     */
    private void updateEntity(LogInformation logInfo, IEntity entity, String sourceSchema, IMetaDataReference modelFileParameters)
    {
        // Creates and attaches an empty reference container when the entity has none, so the adds
        // below have a target.
        IMetaDataReferences refs = entity.getMetaDataReferences();
        if (refs == null)
        {
            refs = new MetaDataReferencesImpl();
            entity.setMetaDataReferences(refs);
        }

        // create new meta data reference, for mapping schema names
        IMetaDataReference ref = new MetaDataReferenceImpl("MODEL_SCHEMA_MAPPED_ELEMENT_KEY", entity);
        ref.addParameter("MODEL_SCHEMA_MAPPED_ELEMENT_KEY", sourceSchema);
        entity.getMetaDataReferences().addMetaDataReference(ref);

        // add file information to entity, for later mapping enity with modle file
        entity.getMetaDataReferences().addMetaDataReference(modelFileParameters);
        
        // Column rebinding happens only when the entity has a primary key list; entities without
        // one keep their attributes untouched.
        if (entity.getPkAttributes() != null)
        {
            log.debug(logInfo, "Update PK attributes...");
            log.increaseHierarchyLevel(logInfo);
            for (IDBRefAttribute refAttr : entity.getPkAttributes())
            {
                updateDBRefAttribute(logInfo, refAttr);
            }

            // Each attribute's parent is set to the parent of its counterpart found by name in
            // this model. When no counterpart exists, updateDBAttribute returns the attribute
            // itself and the parent is unchanged.
            for (IDBAttribute attr : entity.getAttributes())
            {
                IDBAttribute refAttr = updateDBAttribute(logInfo, attr.getName(), attr);
                attr.setParent(refAttr.getParent());
            }
            log.decreaseHierarchyLevel(logInfo);
        }
    }

    /**
     * Update table relationships of imported model.
     * <p>
     * @param logInfo The hierarchical log information.
     * @param schemaMapping The mapping between 'original' schema name and mapped schema name.
     * @param orgRelationShips The list of original relationships of imported model.
     */
    private void updateDatabaseRelationShips(LogInformation logInfo, Map<String, String> schemaMapping, List<IDBRelationship> orgRelationShips)
    {
        // A null relationship list adds nothing.
        if (orgRelationShips == null)
        {
            return;
        }
        
        log.debug(logInfo, "Updates relationships...");
        log.increaseHierarchyLevel(logInfo);
        for (IDBRelationship relationShip : orgRelationShips)
        {
            log.debug(logInfo, "Add relationship " + relationShip.getName() + " to model...");
            // The stored relationship is a clone whose parent and child tables are then replaced
            // by tables of this model.
            IDBRelationship rel = relationShip.clone();
            if (relationShip.getParentTable() != null)
            {
                // reset parent table
                ITable orgParentTable = relationShip.getParentTable();
                String schemaName = orgParentTable.getSchema().getName();
                String parentTableName = relationShip.getParentTable().getSchemaDotName();
                // schemaMapping uses exact source schema names as keys, as recorded in merge;
                // unmapped schemas keep their name.
                if (schemaMapping.containsKey(schemaName))
                {
                    schemaName = schemaMapping.get(schemaName);
                }
                
                // search table by schema name within this model
                log.debug(logInfo, "Search table from " + orgParentTable.getSchemaDotName() + ".");
                // getTable falls back to any schema holding a table of that name, so the match can
                // come from a different schema.
                ITable parentTable = getTable(schemaName, orgParentTable.getName());
                // If no table is found, only a warning is logged and the clone keeps the parent
                // table it was cloned with.
                if (parentTable == null)
                {
                    log.warn(logInfo, "Could not find parend table " + parentTableName + "!");
                }
                else
                {
                    log.debug(logInfo, ">Search table from " + schemaName + " / " + parentTable.getSchemaDotName() + ".");
                    rel.setParentTable(parentTable);
                    log.debug(logInfo, "Update parent table from " + parentTableName + " to " + rel.getParentTable().getSchemaDotName() + ".");
                }
            }
            if (relationShip.getChildTable() != null)
            {
                // reset child table
                ITable orgChildTable = relationShip.getChildTable();
                String schemaName = orgChildTable.getSchema().getName();
                String childTableName = relationShip.getChildTable().getSchemaDotName();
                if (schemaMapping.containsKey(schemaName))
                {
                    schemaName = schemaMapping.get(schemaName);
                }

                // search table by schema name within this model
                ITable childTable = getTable(schemaName, orgChildTable.getName());
                if (childTable == null)
                {
                    log.warn(logInfo, "Could not find child table " + childTableName + "!");
                }
                else
                {
                    rel.setChildTable(childTable);
                    log.debug(logInfo, "Update child table from " + childTableName + " to " + rel.getChildTable().getSchemaDotName() + ".");
                }
            }

            // update link attributes
            ILinkedDBAttributes linkedAttrs = relationShip.getLinkedAttributes();
            // Rebinding runs only when both key references are present. Each is cloned before
            // being rebound and set back onto the linked-attributes object read from the source
            // relationship.
            if (linkedAttrs != null && linkedAttrs.getForeignKeyAttribute() != null && linkedAttrs.getParentKeyAttribute() != null)
            {
                log.debug(logInfo, "Update db reference attributes...");
                linkedAttrs.setForeignKeyAttribute(updateDBRefAttribute(logInfo, linkedAttrs.getForeignKeyAttribute().clone()));
                linkedAttrs.setParentKeyAttribute(updateDBRefAttribute(logInfo, linkedAttrs.getParentKeyAttribute().clone()));
            }
            // Stored under the clone's name, replacing any relationship of this model with the
            // same name.
            relationShips.put(rel.getName(), rel);
        }
        log.decreaseHierarchyLevel(logInfo);
    }

    /**
     * Update a database ref attribute, in relation to entity imports.
     * <p>
     * @param logInfo The hierarchical log information.
     * @param refAttribute The database ref attribute.
     * @return Returns the updated database ref attribute (same object).
     */
    private IDBRefAttribute updateDBRefAttribute(LogInformation logInfo, IDBRefAttribute refAttribute)
    {
        // Null gives null. Otherwise the same object is changed in place and returned, with its
        // attribute swapped for this model's counterpart when one is found.
        if (refAttribute == null)
        {
            return null;
        }

        IDBAttribute attr = refAttribute.getDBAttributeRef();
        if (attr != null)
        {
            IDBAttribute refAttr = updateDBAttribute(logInfo, refAttribute.getName(), attr);
            refAttribute.setDBAttributeRef(refAttr);
        }
        return refAttribute;
    }

    /**
     * Update a database attribute, in relation to entity imports.
     * <p>
     * Objects are maped, by name, to entities of this repository (model).
     *
     * @param logInfo The hierarchical log information.
     * @param attrName The logging attribute name.
     * @param attribute The database attribute.
     * @return Returns the updated database attribute.
     */
    private IDBAttribute updateDBAttribute(LogInformation logInfo, String attrName, IDBAttribute attribute)
    {
        if (attribute == null)
        {
            return null;
        }
        
        // An attribute without a parent entity cannot be matched and is returned unchanged.
        IEntity entity = attribute.getParent();
        if (entity != null)
        {
            ISchema schema = entity.getSchema();
            // A missing schema leaves the name null, which makes getView or getTable skip the
            // direct check and scan all schemas.
            String schemaName = null;
            if (schema != null)
            {
                schemaName = schema.getName();
            }
            
            IEntity refEntity = null;
            // Views and tables are looked up separately by schema and entity name; an entity of
            // any other kind finds no counterpart.
            if (entity instanceof IView)
            {
                refEntity = getView(schemaName, entity.getName());
            }
            else if (entity instanceof ITable)
            {
                refEntity = getTable(schemaName, entity.getName());
            }
            
            // The counterpart attribute is found by name in the matched entity. If the entity or
            // the attribute is missing, the original attribute is kept.
            IDBAttribute refAttr = refEntity == null ? null : refEntity.getAttribute(attribute.getName());
            if (refAttr == null)
            {
                return attribute;
            }

            log.debug(logInfo, "Update database attribute " + attrName + " from " + attribute.getParentDotAttributeName() + " to " + refAttr.getParentDotAttributeName() + ".");
            
            return refAttr;
        }
        return attribute;
    }
    
    /**
     * Reset entity script information, base on mapped schema names her this repository (model).
     * <p>
     * @param logInfo The hierarchical log information.
     * @param importSchemaMapping The mapping between 'original' schema name and mapped schema name.
     * @param stmnt The 'original' script for mapping table and schema name.
     * @return Returns the updates script for mapping table and schema name.
     */
    private String replaceSkriptWithMappedSchemaNames(LogInformation logInfo, IMetaDataReference importSchemaMapping, String stmnt)
    {
        String statement = stmnt;
        // Null or blank scripts come back as null, which normalizes empty scripts across merged
        // elements.
        if (statement == null || statement.trim().length() == 0)
        {
            return null;
        }

        // change schema name
        if (importSchemaMapping != null)
        {
            // Each mapping key is passed with its first target to StringHelper.replace, one after
            // another on the running result. The output of one replacement therefore feeds the
            // next, and keys with an empty target list are skipped.
            for (String key : importSchemaMapping.getParameters().keySet())
            {
                @SuppressWarnings("unchecked")
                List<String> valueList = importSchemaMapping.getParameters().get(key);
                if (valueList != null && valueList.size() > 0)
                {
                    statement = StringHelper.replace(statement, key, valueList.get(0));
                }
            }
        }
        
        // stmnt is known to be non-null here; the mapping is logged only when the text actually
        // changed.
        if (!stmnt.equals(statement))
        {
            log.increaseHierarchyLevel(logInfo);
            log.debug(logInfo, "Map statement from:\n[" + stmnt + "]\n" + "to:\n[" + statement + "]");
            log.decreaseHierarchyLevel(logInfo);
        }
        return statement;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void readOnly()
    {
        // The base class switches its own state first; schemas and scripts are then passed to the
        // inherited readOnly helpers.
        super.readOnly();
        
        if (schemas != null)
        {
            readOnly(schemas.values());
        }
        
        if (databaseScripts != null)
        {
            readOnly(databaseScripts);
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void reset()
    {
        // Checks the read-only state and then clears only the schema map.
        checkReadOnlyMode();
        
        schemas.clear();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean compareModel(IWritableDBModelRepository model)
    {
        // Both models must carry version information, because the compare status is built from the
        // base version and the compared version.
        if (model == null)
        {
            throw new IllegalArgumentException("Invalid compare model!");
        }
        if (getModelInformation() == null || getModelInformation().getVersion() == null)
        {
            throw new IllegalArgumentException("Base model has no version information!");
        }
        if (model.getModelInformation() == null || model.getModelInformation().getVersion() == null)
        {
            throw new IllegalArgumentException("Invalid compare model, has no version information!");
        }
        ModelElementCompareStatus status = new ModelElementCompareStatus(getModelInformation().getVersion(), model.getModelInformation().getVersion());
        return compareModel(status, model);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean compareModel(ModelElementCompareStatus status, IModelComparableElement modelElement)
    {
        // The element is cast to IDatabaseRepository, so any other kind of element ends in a
        // ClassCastException.
        if (modelElement == null)
        {
            throw new IllegalArgumentException("Invalid compare model!");
        }
        if (getModelInformation() == null || getModelInformation().getVersion() == null)
        {
            throw new IllegalArgumentException("Base model has no version information!");
        }
        LogInformation logInfo = null;
        log.debug(logInfo, "Compare database model " + getName() + "...");
        log.increaseHierarchyLevel(logInfo);
        boolean result = false;
        
        IDatabaseRepository model = (IDatabaseRepository) modelElement;
        // Schemas, scripts and relationships are each compared by separate checks, so all three
        // always run. The result is true if any one of the comparisons returns true.
        if (ModelCompareHelper.getInstance().compare(status, this, getSchemas(), modelElement, modelElement == null ? null : model.getSchemas(), DatabaseModelCompareElementType.SCHEMA))
        {
            result = true;
        }
        if (ModelCompareHelper.getInstance().compare(status, this, getDatabaseScripts(), modelElement, modelElement == null ? null : model.getDatabaseScripts(), DatabaseModelCompareElementType.DATABASE_SCRIPTS))
        {
            result = true;
        }
        if (ModelCompareHelper.getInstance().compare(status, this, getDatabaseRelationShips(), modelElement, modelElement == null ? null : model.getDatabaseRelationShips(), DatabaseModelCompareElementType.DB_RELATIONSHIP))
        {
            result = true;
        }
        log.decreaseHierarchyLevel(logInfo);
        return result;
    }
}
