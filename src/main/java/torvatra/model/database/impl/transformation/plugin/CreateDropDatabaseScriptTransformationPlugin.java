/*
 * Builds the text of SQL create scripts from a database model, one string per model element:
 * schema, sequence, table, trigger, foreign key, view and index. Each method concatenates
 * statements and branches on the database type held by DatabaseVersionSupport where dialects
 * differ. createTableContent drives the longest path: entity begin scripts, then CREATE TABLE with
 * columns from createDBAttributeContent and createDBArributeType and inline constraints from
 * createEntityConstraints, then table options, end scripts, indexes, ALTER TABLE check constraints
 * and COMMENT statements. The public create methods other than createViewContent return an empty
 * string for a null element, and items that cannot be generated are reported as warnings on the
 * ModelTransformationResult.
 */
package torvatra.model.database.impl.transformation.plugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.IDBRelationship;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IDatabaseScripts;
import torvatra.model.database.IEntity;
import torvatra.model.database.IEntityCheckConstraint;
import torvatra.model.database.IEntityScripts;
import torvatra.model.database.IEntityUniqueConstraint;
import torvatra.model.database.IIndex;
import torvatra.model.database.IIndexColumn;
import torvatra.model.database.ILinkedDBAttributes;
import torvatra.model.database.ISchema;
import torvatra.model.database.ISequence;
import torvatra.model.database.ITable;
import torvatra.model.database.ITrigger;
import torvatra.model.database.IView;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.util.StringHelper;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * Creates the database create scripts.
 * 
 */
public class CreateDropDatabaseScriptTransformationPlugin extends AbstractDatabaseScriptTransformationPlugin
{
    /**
     * {@inheritDoc}
     * 
     * @see torvatra.model.database.impl.transformation.plugin.AbstractDatabaseScriptTransformationPlugin#prepareFilename(torvatra.model
     *      .database.IDatabaseRepository,
     *      torvatra.model.database.impl.transformation.plugin.AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport)
     */
    @Override
    protected String prepareFilename(IDatabaseRepository currentInputModel,
                                     DatabaseVersionSupport databaseVersionSupport)
    {
        // Only the last path segment of the model file name is used, so the directory of the model
        // file never reaches the script name.
        File file = new File(currentInputModel.getModelInformation().getFileName());
        String fileName = file.getName();
        String path = "";
        fileName = FileGeneratorUtil.cutClassNameFromPackage(fileName);

        // The type part is the lowercased database type, with the version appended when present
        // and its dots turned into underscores. For example, a type printing as HSQL with version
        // 2.3 gives "hsql2_3".
        String type = databaseVersionSupport.getDatabaseType().toString().toLowerCase();
        if (databaseVersionSupport.getDatabaseVersion() != null)
        {
            type += databaseVersionSupport.getDatabaseVersion().toString().replace('.', '_');
        }

        // With path empty the result has the form "/create-<name>-<type>.sql". Wrapping it in File
        // converts the separator to the platform's own, so on Windows the leading slash becomes a
        // backslash.
        return new File(path + "/create-" + fileName + "-" + type + ".sql").toString();
    }

    /**
     * {@inheritDoc}
     * 
     * @see torvatra.model.database.impl.transformation.plugin.AbstractDatabaseScriptTransformationPlugin#processBeginScriptContent(torvatra.model.database.impl.transformation.plugin.AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport,
     *      java.lang.String, torvatra.model.database.IDatabaseScripts,
     *      torvatra.model.transformation.ModelTransformationResult)
     */
    @Override
    protected String processBeginScriptContent(DatabaseVersionSupport databaseVersionSupport,
                                               String dbdbProductName,
                                               IDatabaseScripts scripts,
                                               ModelTransformationResult modelTransformationResult)
    {
        String content = "";
        // A missing or empty begin script yields no output at all, not even the START/END header,
        // so the HSQL settings below are written only together with a user begin script.
        if ((scripts == null) || (scripts.getCreateScripts() == null)
            || (scripts.getCreateScripts().getBeginScript() == null)
            || (scripts.getCreateScripts().getBeginScript().isEmpty()))
        {
            return content;
        }
        content += getNewline();
        content += createContentCommentHeader("START: create begin script", false, true);
        switch (databaseVersionSupport.getDatabaseType())
        {
            case HSQL:
                // For HSQL, Oracle syntax compatibility and MVCC transaction control are switched
                // on before the user's begin script, so that the statements that follow can rely
                // on both.
                content += "set database sql syntax ORA true;" + getNewline();
                content += "set database transaction control MVCC;" + getNewline();
                break;
            default:
                break;
        }

        // The begin script is inserted verbatim and followed by a newline so that the END header
        // starts on its own line.
        content += scripts.getCreateScripts().getBeginScript();
        content += getNewline();
        content += createContentCommentHeader("END: create begin script", false, true);
        return content;
    }

    /**
     * {@inheritDoc}
     * 
     * @see torvatra.model.database.impl.transformation.plugin.AbstractDatabaseScriptTransformationPlugin#processEndScriptContent(torvatra.model.database.impl.transformation.plugin.AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport,
     *      java.lang.String, torvatra.model.database.IDatabaseScripts,
     *      torvatra.model.transformation.ModelTransformationResult)
     */
    @Override
    protected String processEndScriptContent(DatabaseVersionSupport databaseVersionSupport,
                                             String dbProductName,
                                             IDatabaseScripts scripts,
                                             ModelTransformationResult modelTransformationResult)
    {
        String content = "";
        // Mirrors processBeginScriptContent: without a non-empty end script nothing is written.
        if ((scripts == null) || (scripts.getCreateScripts() == null)
            || (scripts.getCreateScripts().getEndScript() == null)
            || (scripts.getCreateScripts().getEndScript().isEmpty()))
        {
            return content;
        }
        content += getNewline();
        content += createContentCommentHeader("START: create end script", false, true);
        switch (databaseVersionSupport.getDatabaseType())
        {
            case HSQL:
                // For HSQL the leading newline and START header built just above are discarded, so
                // the output is only the end script followed by the END header.
                content = "";
                break;

            default:
                break;
        }
        content += scripts.getCreateScripts().getEndScript();
        content += getNewline();
        content += createContentCommentHeader("END: create end script", false, true);
        return content;
    }

    /**
     * Creates the schema content.
     * 
     * @param databaseVersionSupport
     *            the database version support
     * @param dbProductName
     *            the product name
     * @param schema
     *            the schema
     * @param modelTransformationResult
     *            the modelTransformationResult
     * @return the content
     */
    @Override
    public String createSchemaContent(DatabaseVersionSupport databaseVersionSupport,
                                      String dbProductName,
                                      ISchema schema,
                                      ModelTransformationResult modelTransformationResult)
    {
        if (schema == null)
        {
            return "";
        }
        // Only HSQL and Oracle have a schema statement. HSQL names the schema and gives it to the
        // dba user, Oracle's form uses the schema name as the authorizing user. Any other type
        // gets an empty string.
        switch (databaseVersionSupport.getDatabaseType())
        {
            case HSQL:
                return "CREATE SCHEMA " + schema.getName() + " AUTHORIZATION dba;" + getNewline();
            case ORACLE:
                return "CREATE SCHEMA AUTHORIZATION " + schema.getName() + ";" + getNewline();
            default:
                return "";
        }
    }

    /**
     * Creates the sequence content.
     * 
     * @param databaseVersionSupport
     *            the database version support
     * @param dbProductName
     *            the product name
     * @param sequence
     *            the sequence
     * @return the content
     */
    @Override
    public String createSequenceContent(DatabaseVersionSupport databaseVersionSupport,
                                        String dbProductName,
                                        ISequence sequence,
                                        ModelTransformationResult modelTransformationResult)
    {
        if (sequence == null)
        {
            return "";
        }
        // Each clause goes on its own indented line after the schema-qualified name, and a single
        // semicolon after the order clause ends the statement.
        String content = "CREATE SEQUENCE " + sequence.getSchemaDotName() + getNewline();
        if (sequence.getSeed() != null)
        {
            // Seed and increment are optional, so the START WITH and INCREMENT BY clauses are
            // written only when they are set and otherwise the database default applies.
            content += "    START WITH " + sequence.getSeed() + getNewline();
        }
        if (sequence.getIncrement() != null)
        {
            content += "    INCREMENT BY " + sequence.getIncrement() + getNewline();
        }
        // Unlike seed and increment, a missing minimum is written explicitly as NOMINVALUE rather
        // than left out.
        if (sequence.getMinValue() == null)
        {
            content += "    NOMINVALUE" + getNewline();
        }
        else
        {
            content += "    MINVALUE " + sequence.getMinValue() + getNewline();
        }
        // A missing maximum is likewise written as NOMAXVALUE.
        if (sequence.getMaxValue() == null)
        {
            content += "    NOMAXVALUE" + getNewline();
        }
        else
        {
            content += "    MAXVALUE " + sequence.getMaxValue() + getNewline();
        }
        // Exactly one of cycle or nocycle is always written.
        if (sequence.hasCycle())
        {
            content += "    cycle" + getNewline();
        }
        else
        {
            content += "    nocycle" + getNewline();
        }
        // Without a cache type neither CACHE nor NOCACHE is written. CACHE takes its size from
        // getCacheData, so a sequence with cache data 20 produces "    CACHE 20".
        if (sequence.getCacheType() != null)
        {
            switch (sequence.getCacheType())
            {
                case CACHE:
                    content += "    CACHE " + sequence.getCacheData() + getNewline();
                    break;
                case NOCACHE:
                    content += "    NOCACHE" + getNewline();
                    break;
                default:
                    break;
            }
        }

        // The order clause is the last one and gets no newline, so the closing semicolon lands on
        // the same line, as in "    noorder;".
        if (sequence.hasOrder())
        {
            content += "    order";
        }
        else
        {
            content += "    noorder";
        }
        content += ";" + getNewline();
        return content;
    }

    /**
     * Creates the table content.
     * 
     * @param dbProductName
     *            the product name
     * @param entity
     *            the entity
     * @return the content
     */
    @Override
    public String createTableContent(DatabaseVersionSupport databaseVersionSupport,
                                     String dbProductName,
                                     IEntity entity,
                                     boolean supportTableOptions,
                                     ModelTransformationResult modelTransformationResult)
    {
        if (entity == null)
        {
            return "";
        }
        String content = "";

        // The comment header comes first, so a table's begin scripts appear under it and before
        // the CREATE TABLE statement.
        content += createContentCommentHeader("Add table \"" + entity.getName() + "\"", false, false);
        content += createEntityBeginScripts(databaseVersionSupport,
                                            dbProductName,
                                            entity.getEntityScripts(),
                                            modelTransformationResult);

        content += "CREATE TABLE ";
        content += entity.getSchemaDotName();
        content += " (";
        // Opening parenthesis and newline precede the column lines. createDBAttributeContent
        // leaves the last column without a newline, and the branch below decides how that line
        // ends.
        content += getNewline();
        // db attributes:
        String dbAttributesContent = createDBAttributeContent(databaseVersionSupport,
                                                              dbProductName,
                                                              entity.getAttributes(),
                                                              modelTransformationResult);
        if (dbAttributesContent != null && !dbAttributesContent.isEmpty())
        {
            content += dbAttributesContent;
        }
        // constraints:
        String entityConstraints = createEntityConstraints(databaseVersionSupport,
                                                           dbProductName,
                                                           entity,
                                                           modelTransformationResult);
        // With constraints, a comma ends the last column line and the constraint lines follow.
        // Without them, only a newline ends it. createEntityConstraints already ends its output
        // with a newline, so either way the closing parenthesis starts a fresh line.
        if (entityConstraints != null && !entityConstraints.isEmpty())
        {
            content += "," + getNewline();
            content += entityConstraints;
        }
        else
        {
            content += getNewline();
        }
        content += ")";

        // options:
        if (entity instanceof ITable)
        {
            // Table options are written only for real tables and only when the caller passes
            // supportTableOptions; they go after the closing parenthesis and before the semicolon.
            String tableOptions = ((ITable) entity).getOptions();
            if (supportTableOptions && tableOptions != null && !tableOptions.isEmpty())
            {
                content += getNewline();
                content += tableOptions;
            }
        }
        // The statement is closed here, before the end scripts, so those scripts run after the
        // table exists.
        content += ";";
        content += getNewline();

        // entity scripts:
        content += createEntityEndScripts(databaseVersionSupport,
                                          dbProductName,
                                          entity.getEntityScripts(),
                                          modelTransformationResult);

        // Indexes, check constraints and column comments all refer to the table, so they are
        // appended after CREATE TABLE and the end scripts. Indexes are written only for ITable
        // entities.
        if (entity instanceof ITable)
        {
            // add index:
            content += createIndexContent(databaseVersionSupport,
                                          dbProductName,
                                          ((ITable) entity).getIndex(),
                                          modelTransformationResult);
        }
        // add check constraints:
        content += createEntityCheckConstraints(databaseVersionSupport,
                                                dbProductName,
                                                entity,
                                                modelTransformationResult);

        // description
        content += createEntityDescription(databaseVersionSupport,
                                           dbProductName,
                                           entity,
                                           modelTransformationResult);
        return content;
    }

    /**
     * Creates the trigger content.
     * 
     * @param databaseVersionSupport
     *            the database version support
     * @param dbProductName
     *            the product name
     * @param trigger
     *            the trigger
     * @return the content
     */
    @Override
    public String createTriggerContent(DatabaseVersionSupport databaseVersionSupport,
                                       String dbProductName,
                                       ITrigger trigger,
                                       ModelTransformationResult modelTransformationResult)
    {
        if (trigger == null)
        {
            return "";
        }
        String content = "";
        String schemaName = "";
        // The trigger's parent must be an IEntity, since it is cast for its schema, its qualified
        // name and its attributes. The schema prefix stays empty when the entity has no schema.
        ISchema schema = ((IEntity) trigger.getParent()).getSchema();
        if (schema != null)
        {
            schemaName = schema.getName() + ".";
        }
        String statement = trigger.getStatement();
        switch (databaseVersionSupport.getDatabaseType())
        {
            case HSQL:
                // not supported for the moment
                break;
            // For Oracle a default body is generated only when an attribute of the parent entity
            // is linked to the trigger's sequence name; a stored statement is then used in place
            // of the generated body.
            case ORACLE:
                {
                    IDBAttribute dbAttribute = searchAttributeBySequence(trigger.getSequenceName(),
                                                                         ((IEntity) trigger.getParent()).getAttributes(),
                                                                         modelTransformationResult);
                    if (dbAttribute != null)
                    {
                        if (statement == null)
                        {
                            // The generated trigger fills the linked column before each insert
                            // with the next value of that attribute's sequence, selected from DUAL
                            // and qualified with the entity's schema when there is one.
                            content += "CREATE OR REPLACE TRIGGER " + trigger.getName() + getNewline();
                            content += "BEFORE INSERT ON " + ((IEntity) trigger.getParent()).getSchemaDotName() + " FOR EACH ROW" + getNewline();
                            content += "BEGIN" + getNewline();
                            content += "  SELECT " + schemaName + dbAttribute.getAttributeSequenceName() + ".NEXTVAL" + getNewline();
                            content += "  INTO :NEW." + dbAttribute.getName() + getNewline();
                            content += "  FROM DUAL;" + getNewline();
                            content += "END;" + getNewline();
                            content += getNewline();
                        }
                        else
                        {
                            // A stored statement replaces the generated text and is used as
                            // written, trimmed.
                            content = statement.trim();
                            content += getNewline();
                        }
                        break;
                    }
                }
            // Reached directly for MySQL, and also from the Oracle case when no attribute matches,
            // because that case breaks only inside the match. Either way no trigger text is
            // produced.
            case MYSQL:
                int kk = 0;
                // TODO: implements (see database connector:
                break;
            case POSTGRESQL:
                // TODO: implements (see database connector:
                kk = 0;
                break;
            default:
                // For any other type a non-blank stored statement is copied trimmed. Without one
                // the trigger is left out and a warning naming it and the database version is
                // recorded.
                if (statement != null && statement.trim().length() > 0)
                {
                    content += statement.trim();
                    content += getNewline();
                }
                else
                {
                    modelTransformationResult.addWarn("Ignore trigger " + trigger.getSchemaDotName() + " on "
                        + databaseVersionSupport + " generation.");
                }
                break;
        }
        return content;
    }

    /**
     * Creates the foreign key constraint content.
     * 
     * @param databaseVersionSupport
     *            the database version support
     * @param prooductName
     *            the product name
     * @param relationship
     *            the relationship
     * @return the content
     */
    @Override
    public String createForeignKeyConstraintContent(DatabaseVersionSupport databaseVersionSupport,
                                                    String prooductName,
                                                    IDBRelationship relationship,
                                                    ModelTransformationResult modelTransformationResult)
    {
        if (relationship == null)
        {
            return "";
        }
        String content = "";
        // build sql add statements for FK:
        ILinkedDBAttributes dbAttr = relationship.getLinkedAttributes();
        // A foreign key statement is written only when the linked attributes, their foreign key
        // attribute and its referenced DB attribute are all present; otherwise the result is
        // empty.
        if (relationship.getLinkedAttributes() != null && dbAttr.getForeignKeyAttribute() != null
            && dbAttr.getForeignKeyAttribute().getDBAttributeRef() != null)
        {
            // TODO: add option to generate stmnts enabled/disabled
            content += "ALTER TABLE " + relationship.getChildTable().getSchemaDotName();
            // The constraint takes the relationship's name and is added with ALTER TABLE on the
            // child table, after the table has been created.
            content += " ADD CONSTRAINT " + relationship.getName() + " ";
            // The key has a single column, and the same column name is used on the child side and,
            // below, on the referenced parent side.
            content += "FOREIGN KEY (" + dbAttr.getForeignKeyAttribute().getDBAttributeRef().getName() + ")";
            content += " REFERENCES " + relationship.getParentTable().getSchemaDotName() + " ("
                + dbAttr.getForeignKeyAttribute().getDBAttributeRef().getName() + ");";
            content += getNewline();
        }
        return content;
    }

    /**
     * @see torvatra.model.database.impl.transformation.plugin.AbstractDatabaseScriptTransformationPlugin#createViewContent(torvatra.model.database.impl.transformation.plugin.AbstractDatabaseScriptTransformationPlugin.DatabaseVersionSupport,
     *      java.lang.String, torvatra.model.database.IView, torvatra.model.transformation.ModelTransformationResult)
     */
    @Override
    public String createViewContent(DatabaseVersionSupport databaseVersionSupport,
                                    String dbProductName,
                                    IView view,
                                    ModelTransformationResult modelTransformationResult)
    {
        String content = "";
        // view must not be null, since its name is read here.
        content += createContentCommentHeader("Add view \"" + view.getName() + "\"", false, false);
        // TODO: add support for tableType attribute "select", "subselect" or "insert"
        String stmnt = view.getStatement();
        // A stored statement is used as written except for clauses the target database does not
        // support, which are cut off together with everything after them.
        if (stmnt != null)
        {
            // let everything as it is defined
            stmnt = StringHelper.trimRight(stmnt.trim(), '\n');
            // The clause search is case-insensitive because it runs on a lowercased copy, while
            // the cut keeps the original casing. A clause is removed only when it is found after
            // the start of the statement.
            if (!supportViewWithReadOnly())
            {
                int idx = stmnt.toLowerCase().indexOf("with read only");
                if (idx > 0)
                {
                    stmnt = stmnt.substring(0, idx).trim();
                }
            }
            if (!supportViewWithCheckOptionConstraint())
            {
                int idx = stmnt.toLowerCase().indexOf("with check option constraint");
                if (idx > 0)
                {
                    stmnt = stmnt.substring(0, idx).trim();
                }
            }
            // Cutting at the first "alter view" also drops every later statement, such as ALTER
            // VIEW constraint additions appended to the view text.
            if (!supportAlterView())
            {
                int idx = stmnt.toLowerCase().indexOf("alter view");
                if (idx > 0)
                {
                    stmnt = stmnt.substring(0, idx).trim();
                }
            }
            // Trailing newlines and blanks left by the cuts are removed before checking for the
            // semicolon, so a statement ending in ";" plus a newline does not get a second one.
            stmnt = StringHelper.trimRight(stmnt.trim(), '\n');
            stmnt = stmnt.trim();
            if (!stmnt.endsWith(";"))
            {
                stmnt = stmnt + ";";
            }
            content += stmnt;
            content += getNewline();
        }
        else
        {
            // With no stored statement, the view is built from its attributes: each column is
            // prefixed with a short alias for its parent entity, and the distinct parents make up
            // the FROM list.
            content += "CREATE OR REPLACE VIEW " + view.getSchemaDotName() + " AS" + getNewline();
            content += "SELECT ";
            // When the view has no statement of its own, this branch builds a CREATE OR REPLACE
            // VIEW from the view's attributes, one FROM entry per source table.
            // attributes:
            List<IDBAttribute> attributes = view.getAttributes();
            // fromList and fromShortList are parallel: the same index holds a parent name and its
            // alias.
            List<String> fromList = new ArrayList<String>();
            List<String> fromShortList = new ArrayList<String>();
            if (attributes != null && !attributes.isEmpty())
            {
                int i = 0;
                for (IDBAttribute dbAttr : attributes)
                {
                    // build from list:
                    String from = dbAttr.getParent().getName();
                    // Each parent is added once, on first sight, and later columns of the same
                    // parent reuse its alias.
                    int fromIdx = fromList.indexOf(from);
                    if (fromIdx < 0)
                    {
                        fromList.add(from);

                        // find a short name which is not used yet
                        String f = "" + from.charAt(0);
                        // The alias is the first letter of the parent name, numbered on clashes.
                        // For example, parents orders, orderline and customer get o, o1 and c:
                        // orderline first tries o, finds it taken and takes o1.
                        int counter = 1;
                        while (fromShortList.contains(f))
                        {
                            f = "" + from.charAt(0) + counter++;
                        }
                        fromShortList.add(f);
                        // After a new parent is added, fromIdx points to the entry just appended.
                        fromIdx = fromList.size() - 1;
                    }
                    // Every column is qualified with the short alias of its table in the FROM
                    // list.
                    content += "       " + fromShortList.get(fromIdx) + "." + dbAttr.getName();
                    // A comma follows every column except the last, so the select list ends
                    // cleanly before FROM.
                    if (i < attributes.size() - 1)
                    {
                        content += ",";
                    }
                    content += getNewline();
                    i++;
                }
            }
            // view from:
            if (fromList.size() > 1)
            {
                // Several parents are listed one per line with their aliases, separated by commas.
                // The counter has already been incremented, so only the last entry ends without a
                // comma.
                content += "  FROM " + getNewline();
                int counter = 0;
                for (String f : fromList)
                {
                    content += "       " + f + " " + fromShortList.get(counter++);
                    if (counter > 0 && counter < fromList.size())
                    {
                        content += "," + getNewline();
                    }
                    else
                    {
                        content += getNewline();
                    }
                }
            }
            else
            {
                // A single parent goes on the FROM line itself. This branch reads the first entry,
                // so a view without a statement needs at least one attribute.
                content += "  FROM " + fromList.get(0) + " " + fromShortList.get(0) + getNewline();
            }

            // A generated view always ends with a check option constraint named after the view
            // plus "_check". The supportViewWithCheckOptionConstraint switch is applied only to
            // stored statements.
            content += "WITH CHECK OPTION CONSTRAINT " + view.getName() + "_check;" + getNewline();

            // pk attributes:
            List<IDBRefAttribute> pkAttributes = view.getPkAttributes();
            if (pkAttributes != null && !pkAttributes.isEmpty())
            {
                for (IDBRefAttribute attr : pkAttributes)
                {
                    // The view primary key constraint name is derived from the key attribute's
                    // name by replacing "_key" with "_vpk".
                    String constraintName = StringHelper.replace(attr.getName(), "_key", "_vpk");

                    content += "ALTER VIEW " + view.getSchemaDotName() + " ADD CONSTRAINT " + constraintName
                        + getNewline();
                    // RELY DISABLE NOVALIDATE declares the key without enforcing or checking it,
                    // which is how Oracle accepts constraints on views.
                    content += "    PRIMARY KEY (" + attr.getName() + ") RELY DISABLE NOVALIDATE;" + getNewline();
                }
            }

        }
        // A blank line separates the view from its COMMENT statements, which
        // createEntityDescription adds for the view and its columns.
        content += getNewline();

        // add description if set:
        content += createEntityDescription(databaseVersionSupport, dbProductName, view, modelTransformationResult);
        return content;
    }

    /**
     * Creates the index content.
     * 
     * @param databaseVersionSupport
     *            the database version support
     * @param dbProductName
     *            the product name
     * @param index
     *            the index
     * @return the content
     */
    @Override
    public String createIndexContent(DatabaseVersionSupport databaseVersionSupport,
                                     String dbProductName,
                                     Set<IIndex> index,
                                     ModelTransformationResult modelTransformationResult)
    {
        // A null or empty index set yields an empty string, so tables without indexes add nothing.
        if (index == null || index.isEmpty())
        {
            return "";
        }
        String content = "";
        for (IIndex idx : index)
        {
            // A non-BTREE type such as UNIQUE or BITMAP is printed before INDEX. With no type or
            // BTREE, the statement reads "CREATE  INDEX", with two spaces.
            content += "CREATE ";
            // With no index type or BTREE (the plain index) the statement reads "CREATE  INDEX",
            // with two spaces.
            if (idx.getIndexType() != null && idx.getIndexType() != IIndex.IndexType.BTREE)
            {
                content += idx.getIndexType().toString();
            }
            // The index name comes from the index itself and the table from its parent, which must
            // be an IEntity for the cast.
            content += " INDEX " + idx.getSchemaDotName() + " ON " + ((IEntity) idx.getParent()).getSchemaDotName() + " (";
            List<IIndexColumn> idxColumns = idx.getIndexColumns();
            if (idxColumns != null && !idxColumns.isEmpty())
            {
                // i counts down from the number of columns, so a comma follows each column except
                // the last. For example, columns a with sort order ASC and b give "(a ASC, b)".
                int i = idxColumns.size();
                for (IIndexColumn c : idxColumns)
                {
                    content += c.getName();
                    if (c.getColumnSortOrder() != null)
                    {
                        content += " " + c.getColumnSortOrder().toString();
                    }
                    if (i > 1)
                    {
                        content += ", ";
                    }
                    i--;
                }
            }
            content += ")";
            // Index options, when set, follow the closing parenthesis before the semicolon.
            if (idx.getOptions() != null)
            {
                content += " " + idx.getOptions();
            }
            content += ";" + getNewline();
        }
        return content;
    }

    /**
     * Creates the entity begin scripts.
     * 
     * @param databaseVersionSupport
     *            the database version support
     * @param dbProductName
     *            the product name
     * @param entityScripts
     *            the entity scripts
     * @return the content
     */
    protected String createEntityBeginScripts(DatabaseVersionSupport databaseVersionSupport,
                                              String dbProductName,
                                              IEntityScripts entityScripts,
                                              ModelTransformationResult modelTransformationResult)
    {
        // Entity begin scripts are written only when the plugin supports table scripts and the
        // script is non-blank; it is then copied as written, untrimmed, followed by a newline.
        if (!supportTableScripts()
            || (entityScripts == null)
            || (entityScripts.getBeginScript() == null)
            || (entityScripts.getBeginScript().trim().length() == 0))
        {
            return "";
        }
        String content = "";
        content += entityScripts.getBeginScript();
        content += getNewline();
        return content;
    }

    /**
     * Creates the entity end scripts.
     * 
     * @param databaseVersionSupport
     *            the database version support
     * @param dbProductName
     *            the product name
     * @param entityScripts
     *            the entity scripts
     * @return the content
     */
    protected String createEntityEndScripts(DatabaseVersionSupport databaseVersionSupport,
                                            String dbProductName,
                                            IEntityScripts entityScripts,
                                            ModelTransformationResult modelTransformationResult)
    {
        // Same rules as createEntityBeginScripts, applied to the end script.
        if (!supportTableScripts()
            || (entityScripts == null)
            || (entityScripts.getEndScript() == null)
            || (entityScripts.getEndScript().trim().length() == 0))
        {
            return "";
        }
        String content = "";
        content += entityScripts.getEndScript();
        content += getNewline();
        return content;
    }

    /**
     * Creates the entity description.
     * 
     * @param databaseVersionSupport
     *            the database version support
     * @param dbProductName
     *            the product name
     * @param entity
     *            the entity
     * @return the content
     */
    protected String createEntityDescription(DatabaseVersionSupport databaseVersionSupport,
                                             String dbProductName,
                                             IEntity entity,
                                             ModelTransformationResult modelTransformationResult)
    {
        String content = "";
        // The description is inserted inside single quotes with each single quote doubled, so
        // "it's" becomes 'it''s'.
        if (entity.getDescription() != null && !entity.getDescription().isEmpty())
        {
            // The description is inserted inside single quotes, with each single quote doubled.
            content += "COMMENT ON TABLE " + entity.getSchemaDotName() + " IS '" + entity.getDescription().replace("'", "''") + "';";
            content += getNewline();
        }
        // attributes:
        if (entity.getAttributes() != null && !entity.getAttributes().isEmpty())
        {
            // Every attribute gets a COMMENT ON COLUMN, even without a description, in which case
            // the comment is the empty string ''. An alias, when set, is used as the column name
            // in place of the attribute name.
            for (IDBAttribute attr : entity.getAttributes())
            {
                String name = attr.getName();
                if (attr.getAlias() != null && !attr.getAlias().isEmpty())
                {
                    name = attr.getAlias();
                }
                content += "COMMENT ON COLUMN " + entity.getSchemaDotName() + "." + name + " IS '"
                    + (attr.getDescription() == null ? "" : attr.getDescription().replace("'", "''")) + "';";
                content += getNewline();
            }
        }
        return content;
    }

    /**
     * Creates the entity constraints.
     * 
     * @param databaseVersionSupport
     *            the database version support
     * @param dbProductName
     *            the product name
     * @param entity
     *            the table
     * @return the content
     */
    protected String createEntityConstraints(DatabaseVersionSupport databaseVersionSupport,
                                             String dbProductName,
                                             IEntity entity,
                                             ModelTransformationResult modelTransformationResult)
    {
        String pkAttr = "";
        String constraintOptions = "";
        // primary keys:
        if (entity.getPkAttributes() != null && !entity.getPkAttributes().isEmpty())
        {
            // counter counts down over the key attributes, so ", " is added after each name except
            // the last. Keys id and version give "id, version".
            int counter = entity.getPkAttributes().size();
            for (IDBRefAttribute attr : entity.getPkAttributes())
            {
                pkAttr += attr.getName();
                // Only the first key attribute with non-empty constraint options supplies them;
                // options on later key attributes are ignored.
                if (attr.getConstraintOptions() != null
                    && !attr.getConstraintOptions().isEmpty()
                    && (constraintOptions == null || constraintOptions.isEmpty()))
                {
                    constraintOptions = attr.getConstraintOptions();
                }
                if (counter > 1)
                {
                    pkAttr += ", ";
                }
                counter--;
            }
        }
        String content = "";
        if (pkAttr != null && !pkAttr.isEmpty())
        {
            // The primary key constraint is named PK_ plus the entity name. The options are
            // appended only when the plugin supports constraint options.
            content += "    CONSTRAINT PK_" + entity.getName() + " PRIMARY KEY (" + pkAttr + ")";
            if (supportConstraintOptions())
            {
                if (constraintOptions != null && !constraintOptions.isEmpty())
                {
                    content += " " + constraintOptions;
                }
            }
        }
        // unique constraints:
        List<IEntityUniqueConstraint> uniqueConstraints = entity.getUniqueConstraints();
        // Unique and check constraints are joined to whatever precedes them with a comma and a
        // newline, so the first constraint written, whichever kind it is, gets no leading comma.
        if (uniqueConstraints != null && !uniqueConstraints.isEmpty())
        {
            int counter = uniqueConstraints.size();
            for (IEntityUniqueConstraint constraint : uniqueConstraints)
            {
                String attrList = "";
                if (constraint.getConstraintAttributes() != null && !constraint.getConstraintAttributes().isEmpty())
                {
                    for (IDBRefAttribute attr : constraint.getConstraintAttributes())
                    {
                        // Column names inside one unique constraint are joined with ", ". A
                        // constraint without attributes is still written, with empty parentheses.
                        if (!attrList.isEmpty())
                        {
                            attrList += ", ";
                        }
                        attrList += attr.getName();
                    }
                }
                if (!content.isEmpty())
                {
                    content += "," + getNewline();
                }
                content += "    CONSTRAINT " + constraint.getName() + " UNIQUE (" + attrList + ")";
                counter--;
            }
        }
        // check constraints:
        List<IEntityCheckConstraint> checkConstraints = entity.getCheckConstraints();
        if (checkConstraints != null && !checkConstraints.isEmpty())
        {
            int counter = checkConstraints.size();
            for (IEntityCheckConstraint constraint : checkConstraints)
            {

                if (!content.isEmpty())
                {
                    content += "," + getNewline();
                }
                // The check expression is copied as written into the parentheses.
                content += "    CONSTRAINT " + constraint.getName() + " CHECK (" + constraint.getCheckConstraint() + ")";
                counter--;
            }
        }
        // The closing newline is added only when at least one constraint was written.
        // createTableContent relies on this to tell whether constraints follow the columns.
        if (!content.isEmpty())
        {
            content += getNewline();
        }
        return content;
    }

    /**
     * Creates the check constraint content.
     * 
     * @param databaseVersionSupport
     *            the database version support
     * @param dbProductName
     *            the product name
     * @param entity
     *            the entity
     * @return the content
     */
    protected String createEntityCheckConstraints(DatabaseVersionSupport databaseVersionSupport,
                                                  String dbProductName,
                                                  IEntity entity,
                                                  ModelTransformationResult modelTransformationResult)
    {
        // add check constraints:
        String content = "";
        // Attribute check constraints are added after the table with one ALTER TABLE each, unlike
        // entity-level check constraints, which createEntityConstraints places inside CREATE
        // TABLE. The entity's attribute list must not be null here.
        for (IDBAttribute attr : entity.getAttributes())
        {
            // The test is on the constraint name only, so the check expression is copied even when
            // it is null.
            if (attr.getCheckConstraintName() != null && attr.getCheckConstraintName() != null)
            {
                content += "ALTER TABLE " + entity.getSchemaDotName();
                content += " ADD CONSTRAINT " + attr.getCheckConstraintName() + getNewline();
                content += "    CHECK (" + attr.getCheckConstraint() + ");" + getNewline();
            }
        }
        return content;

    }

    /**
     * Creates the db attribute content.
     * 
     * @param dbProductName
     *            the product name
     * @param dbAttributeList
     *            the db attribute list
     * @return the content
     */
    protected String createDBAttributeContent(DatabaseVersionSupport databaseVersionSupport,
                                              String dbProductName,
                                              List<IDBAttribute> dbAttributeList,
                                              ModelTransformationResult modelTransformationResult)
    {
        // dbAttributeList must not be null. Each column goes on its own four-space-indented line,
        // and the last gets neither comma nor newline so that createTableContent can choose how
        // that line ends.
        int i = 0;
        int max = dbAttributeList.size();
        String content = "";
        for (IDBAttribute attr : dbAttributeList)
        {
            content += "    " + attr.getName();
            content += " " + createDBArributeType(databaseVersionSupport, dbProductName, attr, modelTransformationResult);
            if (++i < max)
            {
                content += ",";
                content += getNewline();
            }
        }
        return content;
    }

    /**
     * Creates the db attribute type.
     * 
     * @param dbProductName
     *            the product name
     * @param attr
     *            the attribute
     * @return the content
     */
    protected String createDBArributeType(DatabaseVersionSupport databaseVersionSupport,
                                          String dbProductName,
                                          IDBAttribute attr,
                                          ModelTransformationResult modelTransformationResult)
    {
        // The type is the type name, plus precision in parentheses when set and scale after a
        // comma when both are set. For example, NUMBER with precision 10 and scale 2 gives
        // "NUMBER(10,2)". Scale without precision is ignored.
        String content = attr.getTypeName();
        if (attr.getPrecision() != null)
        {
            content = content + "(" + attr.getPrecision();
            if (attr.getScale() != null)
            {
                content = content + "," + attr.getScale();
            }
            content += ")";
        }
        // A column counts as generated when it is auto-increment or has a non-blank sequence name.
        if (attr.isAutoIncrement() || (attr.getAttributeSequenceName() != null && attr.getAttributeSequenceName().trim().length() > 0))
        {
            switch (databaseVersionSupport.getDatabaseType())
            {
                case HSQL:
                    // HSQL makes such a column an identity column and uses the default value as
                    // its start. For example, default "100" gives "IDENTITY(START WITH 100,
                    // INCREMENT BY 1)", and with no default it starts at 1, so no DEFAULT clause
                    // is written.
                    String defaultValue = "1";
                    if (attr.getDefaultValue() != null && !attr.getDefaultValue().isEmpty())
                    {
                        defaultValue = attr.getDefaultValue();
                    }
                    content += " GENERATED BY DEFAULT AS IDENTITY(START WITH " + defaultValue + ", INCREMENT BY 1)";
                    break;

                default:
                    // On other databases a generated column keeps its plain DEFAULT; the sequence
                    // itself is filled in elsewhere, for example by the Oracle trigger from
                    // createTriggerContent.
                    if (attr.getDefaultValue() != null && !attr.getDefaultValue().isEmpty())
                    {
                        content += " DEFAULT " + attr.getDefaultValue();
                    }
                    break;
            }
        }
        else
        {
            if (attr.getDefaultValue() != null && !attr.getDefaultValue().isEmpty())
            {
                content += " DEFAULT " + attr.getDefaultValue();
            }

        }

        // NOT NULL comes last, after any DEFAULT or identity clause. When a not-null constraint
        // name is set, it is placed before NOT NULL as a named CONSTRAINT, giving for example "
        // CONSTRAINT nn_id NOT NULL".
        if (attr.isNotNull())
        {
            if (attr.getNotNullConstraintName() != null)
            {
                content = content + " CONSTRAINT " + attr.getNotNullConstraintName();
            }
            content += " NOT NULL";
        }
        return content;
    }
}
