/*
 * Resolves database schema information for parsed SQL statements against a database repository:
 * which table or view a column belongs to, the column's database type, the output columns of a
 * select, its input parameters, primary keys declared by alter statements, and the indexes a
 * statement touches. searchSQLOutputParameters walks a select's token list, rebuilds each column's
 * text and calls resolveEntityName and resolveColumnType to name and type it, merging entries at
 * the same position through addResultParameter. resolveEntityName chooses a strategy per statement
 * kind and falls back through WITH elements, FROM entities, reserved key words and sub-queries,
 * with existColumnName doing the repository lookup and caching hits. Reserved key words loaded in
 * the constructor short-circuit type resolution in every resolve method. Instance state (the
 * column cache, the failed-entity list and the runtime error counter) builds up across calls, and
 * resetRuntimeErrorCount clears only the counter.
 */
package torvatra.parser.language.sql;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import torvatra.database.product.DatabaseProductAttributeType;
import torvatra.database.product.JDBCTypeMapping;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.ModelGeneratorResult;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDBRefAttribute;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.IEntity;
import torvatra.model.database.IView;
import torvatra.model.database.ResolvedIndex;
import torvatra.model.database.impl.DBAttributeImpl;
import torvatra.model.database.impl.DBRefAttributeImpl;
import torvatra.model.impl.MetaDataReferencesImpl;
import torvatra.model.oo.dao.DBAttributeMapping;
import torvatra.parser.StringParser;
import torvatra.parser.language.sql.statements.SQLAlterStatement;
import torvatra.parser.language.sql.statements.SQLDeleteStatement;
import torvatra.parser.language.sql.statements.SQLDropStatement;
import torvatra.parser.language.sql.statements.SQLInsertStatement;
import torvatra.parser.language.sql.statements.SQLSelectStatement;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.parser.language.sql.statements.SQLUpdateStatement;
import torvatra.parser.language.sql.statements.elements.ColumnNameData;
import torvatra.parser.language.sql.statements.elements.ColumnNameDataHandler;
import torvatra.parser.language.sql.statements.elements.FunctionColumnData;
import torvatra.parser.language.sql.statements.elements.SQLAttributes;
import torvatra.parser.language.sql.statements.elements.SQLFrom;
import torvatra.parser.language.sql.statements.elements.SQLParameters;
import torvatra.parser.language.sql.statements.elements.SQLWith;
import torvatra.parser.language.sql.statements.elements.TextColumnData;
import torvatra.parser.language.sql.util.SQLInterpreterIndexUtil;
import torvatra.parser.language.sql.util.SQLInterpreterUtil;
import torvatra.resource.Configuration;
import torvatra.util.ByteArray;
import torvatra.util.KeyValueHolder;
import torvatra.util.NaturalOrderMap;
import torvatra.util.StringHelper;
import torvatra.util.formatter.SQLFileFormatter;
import torvatra.util.generator.util.FileGeneratorUtil;
import torvatra.validation.ValidationType;
import torvatra.validation.impl.Validator;

/**
 * Class for resolving database schema information of sql statements.
 * 
 */
public class SQLInterpreter
{
    /** The log. */
    private static Logger log = Logger.getLogger(SQLInterpreter.class);
    
    /** Database type. */
    private final static DatabaseProductAttributeType DOUBLE_DB_TYPE = new DatabaseProductAttributeType("DOUBLE", null, 12L, null, 3L, false, Integer.valueOf(8));
    
    /** Database type. */
    private final static DatabaseProductAttributeType INTEGER_DB_TYPE = new DatabaseProductAttributeType("DOUBLE", null, 10L, null, null, false, Integer.valueOf(4));

    /**
     * Entity names whose metadata lookup failed. resolveColumnType and the catch block of
     * existColumnName check it so that a failing entity is warned about once, not on every column.
     * Nothing in this class removes entries, so the suppression lasts for the life of the
     * instance.
     */
    private List<String> tableErrorCache = new ArrayList<String>();

    
    /**
     * Cache from the key "entityName.columnName", as passed to existColumnName, to the resolved
     * entity and column pair. Only successful lookups are stored, so a miss is searched again on
     * every call. The key holds no statement context, so a cached pair is reused by any later
     * statement that uses the same entity and column text.
     */
    private Map<String, KeyValueHolder<String, String>> columnExpressionMap;
    
    /**
     * Passed to every log call of this instance; each increaseHierarchyLevel in the methods below
     * is paired with a decreaseHierarchyLevel on the normal path so the indentation stays
     * balanced.
     */
    private LogInformation logInfo;
    
    /**
     * Counts lookups that could not be answered from the repository: a null entity name, a null
     * repository, an entity that does not exist, or an exception while reading metadata. A column
     * missing from an existing entity is not counted.
     */
    private int runtimeErrors = 0;
    
    // search primary key expression
    private List<Object> searchViewAlterPrimaryKey = null;
    
    /**
     * Upper-cased reserved word mapped to a synthetic attribute that carries its type. It stays
     * null when the constructor gets no configuration, and then containsKeywordDBAttribute returns
     * false and resolveKeywordDBAttribute returns null, which switches every key word branch in
     * this class off.
     */
    private Map<String, IDBAttribute> keyWordAttributes;
    
    

    /**
     * Constructor.
     * 
     * @param logInfo the log information object
     * @param reservedKeyWords the reserved key words from Configuration
     * @param verbose show resolved key words
     */
    public SQLInterpreter(LogInformation logInfo, Configuration reservedKeyWords, boolean verbose)
    {
        this.logInfo = logInfo;
        // init attribute column cache
        columnExpressionMap = new ConcurrentHashMap<String, KeyValueHolder<String, String>>();
        // A null map is the "no reserved key words" state tested by the key word helpers, so it is
        // set even before the configuration is checked.
        keyWordAttributes = null;        
        if (reservedKeyWords != null) {
            // addResultParameter reads the key set of this map type as an indexed List, so the
            // same map type is used for all maps in this class whose order matters.
            keyWordAttributes = new NaturalOrderMap<String, IDBAttribute>();
            for (Object key : reservedKeyWords.getProperties().keySet()) {
                // String concatenation turns any property key object into its text, so non-String
                // keys are accepted.
                String reservedWord = ""+key;
                // The property value is read as a Java type name; it becomes the mapped object
                // type and is the input from which JDBCTypeMapping derives the JDBC type.
                String value = reservedKeyWords.getProperty(reservedWord);
                IDBAttribute attr = new DBAttributeImpl(reservedWord);
                attr.setTypeName(reservedWord);
                attr.setMappedObjectType(value);
                attr.setJDBCType(JDBCTypeMapping.getJDBCTypeFromJavaType(value));
                // Precision and scale are left empty, so a type built from a key word attribute
                // carries no size information.
                attr.setPrecision(null);
                attr.setScale(null);
                attr.setDescription("Defined reserved key word: "+reservedWord);
                // The key is upper-cased here and every lookup upper-cases its argument too, so
                // matching is case-insensitive: an entry "nextval" is found for "NEXTVAL" or
                // "NextVal". The attribute itself keeps the original spelling as its name.
                keyWordAttributes.put(reservedWord.toUpperCase(), attr);
                
                log.debug(logInfo, "Register reserved key word '"+reservedWord+"' ==> "+attr);
            }
        }
    }
    
    
    /**
     * Returns the runtime errors which may occur on resolving data structures from the DB.<br>
     * e.g.<br>
     *   An access to meta data model is not possible.<br>
     *
     * @return the runtimeErrors number
     */
    public int getRuntimeErrorCount()
    {
        return runtimeErrors;
    }
    
    /**
     * Reset the runtime error count.
     * 
     * @see #getRuntimeErrorCount()
     */
    public void resetRuntimeErrorCount()
    {
        // Only the counter is cleared; the column cache and the failed-entity list keep their
        // contents, so warnings already given are not repeated.
        runtimeErrors = 0;
    }

    /**
     * Searches all input parameters of the sql statements executionStatement.<br>
     * This method include columns which are defined after the parameter place holder.<br>
     * e.g.<br>
     * <pre>
     *    select col1, col2 from table1 where col1 = ? and col4 = ?;
     * 
     *    => Resolved parameters: col1, col4
     * </pre>
     * 
     * 
     * 
     * @param databaseRepository the database meta data model
     * @param sqlStatement the sql execution statement
     * @return map of column data, having the parameter position as key
     */
    public Map<Long, List<ColumnNameData>> searchSQLInputParameters(IDatabaseRepository databaseRepository, SQLStatement sqlStatement)
    {
        log.debug(logInfo, "Search SQL input parameters...");
        log.increaseHierarchyLevel(logInfo);
        // Key is the parameter position and value the columns that parameter is compared with; the
        // helper fills the map in place.
        Map<Long, List<ColumnNameData>> map = new NaturalOrderMap<Long, List<ColumnNameData>>();
        // Scratch list handed to the helper and dropped afterwards; only the position map is
        // returned.
        List<Long> emptyParameters = new ArrayList<Long>();
        SQLInterpreterUtil util = SQLInterpreterUtil.getInstance();
        // The interpreter passes itself so the helper can call back into the resolve methods of
        // this class with the same caches and key words.
        util.searchSQLInputParameters(logInfo, databaseRepository, this, map, emptyParameters, null, sqlStatement);
        log.decreaseHierarchyLevel(logInfo);
        return map;
    }
    
    /**
     * Search all output parameters from all select statements from the given sqlStatement.<br>
     * 
     * @param databaseRepository the database meta data
     * @param sqlStmnt the sql statement
     * @return a map, with column name data and database type
     */
    public Map<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>> searchSQLOutputParameters(
            IDatabaseRepository databaseRepository, 
            SQLStatement sqlStmnt)
    {
        log.debug(logInfo, "Search SQL output parameters...");
        // A top-level call uses the statement's own WITH clause as the parent context.
        return searchSQLOutputParameters(databaseRepository, sqlStmnt.getWith(), sqlStmnt);
    }
    
    /**
     * Search all output parameters from all select statements from the given sqlStatement.<br>
     * 
     * @param databaseRepository the database meta data
     * @param parentSQLWith current parent SQLWith
     * @param sqlStmnt the sql statement
     * @return a map, with column name data and database type
     */
    public Map<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>> searchSQLOutputParameters(
        IDatabaseRepository databaseRepository, 
        SQLWith parentSQLWith,
        SQLStatement sqlStmnt)
    {
        log.debug(logInfo, "Search SQL output parameters...");
        
        // nothing to do
        if (databaseRepository  == null) {
            // A missing repository gives null, not an empty map, and returns before the hierarchy
            // level is raised so the log levels stay balanced; callers must handle null.
            return null;
        }
        log.increaseHierarchyLevel(logInfo);
        // Insertion order is the output column order; the position counter below indexes into this
        // map.
        NaturalOrderMap<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>> result = new NaturalOrderMap<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>>();
        // SQLInterpreterUtil picks the WITH context used for lookups from the parent context and
        // the statement, and that context is passed to every recursive call.
        SQLWith sqlWith = SQLInterpreterUtil.getInstance().selectSQLWith(parentSQLWith, sqlStmnt);
        
        // check if it is a select statement
        if (sqlStmnt instanceof SQLSelectStatement) {
            // Only a select produces real output columns; every other statement kind goes to the
            // else branch at the end and yields a single row-count column.
            SQLSelectStatement sqlStatement = (SQLSelectStatement)sqlStmnt;
            // Collects the text of the current column between commas; it is reset after each
            // column is stored.
            String stmnt = "";
            // token and lastToken hold the last two symbol tokens so spacing around parentheses
            // can be decided when the column text is rebuilt.
            SQLSymbolToken token = SQLSymbolToken.NULL;
            SQLSymbolToken lastToken = SQLSymbolToken.NULL;
            ColumnNameData data = null;

            // check union statement
            if (sqlStatement.getUnion() != null) {
                // For a union, the map starts with the columns of the union branch, and the
                // columns of this select are then merged into those positions by
                // addResultParameter. Example: with a union of two selects of one column each,
                // position 0 is filled by the union branch first and this select's column is
                // merged into it. The cast holds because the recursive call returns the map built
                // here, which is never null for a non-null repository.
                result = (NaturalOrderMap<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>>)searchSQLOutputParameters(
                    databaseRepository, 
                    sqlWith, 
                    sqlStatement.getUnion().getSelectStatement());
            }
            
            // create data map with parameter and return type
            List<KeyValueHolder<SQLSymbolToken, Object>> expressionList = sqlStatement.getAttributes().getExpressions();
            // Each entry carries either a symbol token as key or raw text as value; the loop
            // branches on which of the two is set.
            Iterator<KeyValueHolder<SQLSymbolToken, Object>> it = expressionList.iterator();
            
            // init result parameters
            int pos = 0;
            // Iterates tokens manually because the LPAREN and NULL branches consume extra entries
            // from the same iterator.
            while (it.hasNext()) {
                KeyValueHolder<SQLSymbolToken, Object> expression = it.next();
                
                // ignore NULL enum
                if (expression.getKey() != null && SQLSymbolToken.NULL.toString().equalsIgnoreCase((expression.getKey()+""))) {
                    // A NULL token is skipped by taking the following expression; if NULL is the
                    // last expression, the list ends here.
                    if (!it.hasNext()) {
                        break;
                    }
                    expression = it.next();
                }
                
                // handle next entry
                if (expression.getKey() != null) {
                    // lastToken is only updated on symbol tokens; raw text entries leave both
                    // variables unchanged.
                    lastToken = token;
                    token = expression.getKey();
                    
                    // read all attributes of the table
                    if (SQLSymbolToken.MUL.equals(token)) {
                        // MUL handles both "*" and "alias.*": the text collected before the star
                        // names the entity whose columns are wanted.
                        String selectedSchemaName = "";
                        String selectedEntityName = "";
                        
                        // Example: for "e.*" the collected text is "e.", trimRight drops the dot
                        // and "e" is the selected entity; for "s.t.*" the schema is "s" and the
                        // entity "t". For a plain "*" both names stay empty and every FROM entity
                        // matches.
                        if (stmnt != null && stmnt.length() > 0) {
                            // Read an expression like a b.*
                            selectedEntityName = StringHelper.trimRight(stmnt, '.');
                            int idx = selectedEntityName.indexOf('.');
                            if (idx > 0) {
                                selectedSchemaName = selectedEntityName.substring(0, idx);
                                selectedEntityName = selectedEntityName.substring(idx+1);
                            }
                        }
                        
                        log.debug(logInfo, "Read all attributes: "+token);
                        // Each FROM entry contributes its columns in FROM order, so "select * from
                        // a, b" lists all columns of a before those of b.
                        List<SQLFrom.SQLFromEntry> froms = sqlStatement.getFrom().getFromEntries();
                        if (froms != null && froms.size() > 0) {
                            for (SQLFrom.SQLFromEntry entry : froms) {
                                // read all attributes of the table => add table
                                if (entry.isEntityName()) {
                                		// A FROM entity name may carry a schema prefix, split at
                                		// the first dot.
                                		String entityFullName = entry.getEntity();
                                    String schema = "";
                                    String entityName = entityFullName;
                                    int idx = entityFullName.indexOf('.');
                                    if (idx > 0) {
                                        schema = entityFullName.substring(0, idx);
                                        entityName = entityFullName.substring(idx+1);
                                    }

                                    // if alias selection, get the alias expression
                                    if (entry.getAlias() != null && entry.getAlias().length() > 0 && entry.getAlias().equals(selectedEntityName)) {
                                        log.debug(logInfo, "Alias selection, use entity: "+entityFullName);
                                        
                                        // When the star prefix equals this entry's alias, the
                                        // selection switches to the entry's real schema and name;
                                        // the switched names stay in effect for the remaining FROM
                                        // entries of this loop.
                                        selectedSchemaName = schema;
                                        selectedEntityName = entityName;
                                    }
                                    
                                    // check if the current selection is only on a selected table
                                    boolean schemaNameAreValid = selectedSchemaName.trim().length() == 0 ||  schema.equalsIgnoreCase(selectedSchemaName);
                                    // Both comparisons are case-insensitive, and an empty
                                    // selection matches any entry.
                                    boolean entityNameAreValid = selectedEntityName.trim().length() == 0 || entityName.equalsIgnoreCase(selectedEntityName); 
                                    
                                    // An entry is only expanded when both schema and entity name
                                    // match the selection; other entries are logged and skipped.
                                    if (entityNameAreValid && schemaNameAreValid) {
                                        log.debug(logInfo, "   - entityname: "+entityFullName);
                                        
                                        // Tables are searched before views with the same schema
                                        // and name.
                                        IEntity entity = databaseRepository.getTable(schema, entityName);
                                        if (entity == null) {
                                            entity = databaseRepository.getView(schema, entityName);
                                            if (entity != null) {
                                                log.debug(logInfo, "Use view "+ entity.getName());
                                            }
                                            else {
                                                log.debug(logInfo, "Could not found view.");
                                            }
                                                
                                        }
                                        if (entity != null) {
                                            List<IDBAttribute> dbAttrs = entity.getAttributes();
                                            if (dbAttrs != null && dbAttrs.size() > 0) {
                                                for (IDBAttribute attribute : dbAttrs) {
                                                    // The attribute's parent name is used as table name
                                                    // when present; otherwise the entity's
                                                    // schema-qualified name is used.
                                                    String parentName = null;
                                                    if (attribute.getParent() != null) {
                                                        parentName = attribute.getParent().getName();
                                                    }
                                                    else {
                                                        parentName = entity.getSchemaDotName();
                                                    }
                                                    data = ColumnNameDataHandler.createColumnNameData(logInfo, attribute.getName(), parentName);
                                                    
                                                    // A column alias is copied only when it holds
                                                    // non-blank text.
                                                    if (attribute.getAlias() != null && attribute.getAlias().trim().length() > 0) {
                                                        data.setColumnAlias(attribute.getAlias());
                                                    }
                                                    
                                                    log.debug(logInfo, "       - attribute: "+attribute.getName()+": "+data);
                                                    // Each attribute takes its own output position, and
                                                    // its type is built straight from the attribute
                                                    // rather than through resolveColumnType.
                                                    addResultParameter(pos++, result, data, new DatabaseProductAttributeType(attribute));
                                                }
                                            }
                                        }
                                        
                                    }
                                    else {
                                        log.debug(logInfo, "   ignore entityname: "+entityFullName + "("+schema+"/"+entityName+"), because it is not selected ("+selectedSchemaName+"/"+selectedEntityName+")");
                                    }
                                }
                                // read all columns from the sub select
                                else if (entry.isSelectStatement()) {
                                    SQLSelectStatement select = ((SQLFrom.SQLFromSelectEntry)entry).getSelectStatement();
                                        
                                    log.debug(logInfo, "Inner select found: "+toString(select));
                                    // A sub-select in FROM is resolved recursively with the same
                                    // WITH context, and its columns are taken as they come.
                                    Map<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>> subQuery = searchSQLOutputParameters(databaseRepository, sqlWith, select);
                                    // Columns of a subselect are added with putAll and pos is
                                    // advanced past them.
                                    result.putAll(subQuery);
                                    pos += subQuery.size();
                                }
                                else {
                                    log.debug(logInfo, "Ignore "+entry);
                                }
                            }
                                
                        }
                        // The star consumed the collected prefix, so the next column starts with
                        // empty text.
                        stmnt = "";
                    }
                    // standard token => add column
                    else if (SQLSymbolToken.COMMA.equals(token)) {
                        // A comma ends the current column: its text is classified as arithmetic,
                        // function or plain expression, then typed and stored.
                        DatabaseProductAttributeType type = null;

                        // arithmetic statement
                        if (ColumnNameDataHandler.isArithmeticExpression(stmnt)) {
                            log.debug(logInfo, "Handle arithemtic expression...");
                            // Arithmetic text gets no table or column name; only a type is
                            // resolved for it below.
                            data = ColumnNameDataHandler.createColumnNameData(logInfo, stmnt, null, null);
                        }
                        // function statement
                        else if (ColumnNameDataHandler.isFunctionExpression(stmnt)) {
                            log.debug(logInfo, "Handle function expression...");
                            data = ColumnNameDataHandler.createColumnNameData(logInfo, stmnt, null, null);
                           
                            // Defaults for a function that is not parsed into a
                            // FunctionColumnData: the whole text is the expression and the column
                            // name the function name.
                            String functionName = data.getColumnName();
                            String functionExpression = stmnt;
                            List<ColumnNameData> columnDataList;
                            // A parsed function gives its name, expression and argument columns.
                            // Otherwise the column alias, when set, stands in for the function
                            // name and the column itself is the only argument.
                            if (data instanceof FunctionColumnData) {
                                FunctionColumnData functionColumn = (FunctionColumnData)data;
                                functionName = functionColumn.getFunctionName();
                                functionExpression = functionColumn.getFunctionExpression();
                                columnDataList = functionColumn.getColumnNameDataList();
                            }
                            else {
                                if (data.getColumnAlias() != null && data.getColumnAlias().trim().length() > 0) {
                                    functionName = data.getColumnAlias();
                                }
                                columnDataList = Arrays.asList(data);
                            }
                            
                            // math function and count()
                            if ("max".equalsIgnoreCase(functionName) || "min".equalsIgnoreCase(functionName) || "avg".equalsIgnoreCase(functionName) || "count".equalsIgnoreCase(functionName)) {
                                // is from
                                KeyValueHolder<String, String> holder = resolveEntityName(databaseRepository, functionExpression, sqlWith, sqlStatement, null);
                                // For max, min, avg and count, the entity resolved from the whole
                                // function expression becomes the table name, and its value part,
                                // when present, replaces the column name. resolveEntityName never
                                // returns null, so no null check is needed.
                                data.addTableName(holder.getKey());
                                if (holder.getValue() != null) {
                                    data.setColumnName(holder.getValue());
                                }
                            }
                            // coalesce and nvl handling
                            else if ("nvl".equalsIgnoreCase(functionName) || "coalesce".equalsIgnoreCase(functionName)) {
                                // For nvl and coalesce the first argument supplies the table
                                // names. Later arguments are compared with it by column data type,
                                // and the first match sets the column text to the first argument's
                                // column name, so the type is resolved from that column. Example:
                                // coalesce(t.a, t.b) with two plain columns resolves its type from
                                // the column name of t.a. Without a match the text stays the full
                                // function call.
                                if (columnDataList != null && columnDataList.size() > 0) {
                                    ColumnNameData currentNameData = null;
                                    for (ColumnNameData c : columnDataList) {
                                        if (currentNameData == null) {
                                            currentNameData = c;
                                            type = null;
                                            if (c.getTableNames() != null) {
                                                for (String tableName : c.getTableNames()) {
                                                    data.addTableName(tableName);
                                                }
                                            }
                                        }
                                        else {
                                            // compatible column types
                                            if (currentNameData.getColumnNameDataType().equals(c.getColumnNameDataType())) {
                                                stmnt = currentNameData.getColumnName();
                                                log.debug(logInfo, "Compatibel column data type, "+currentNameData.getColumnName()+" and "+ c.getColumnName()+": "+stmnt);
                                                break;
                                            }
                                            else {
                                                log.debug(logInfo, "Incompatibel column data type, "+currentNameData.getColumnName()+" and "+ c.getColumnName()+": "+currentNameData+"!="+c);
                                            }
                                        }
                                    }
                                }
                                else {
                                    // Without an argument list the entity is resolved from the
                                    // whole expression, and only its table name is kept on the
                                    // column data.
                                    KeyValueHolder<String, String> holder = resolveEntityName(databaseRepository, functionExpression, sqlWith, sqlStatement, null);
                                    resolveColumnType(databaseRepository, sqlWith, sqlStatement, null, stmnt);
                                    if (holder != null) {
                                        data.addTableName(holder.getKey());
                                    }
                                }
                            }                            
                        }
                        // normal expression
                        else {
                            log.debug(logInfo, "Handle expression...");
                            // The value of the pair is the column name without table prefix and
                            // the key is the resolved entity, which may be null.
                            KeyValueHolder<String, String> holder = resolveEntityName(databaseRepository, stmnt, sqlWith, sqlStatement, null);
                            data = ColumnNameDataHandler.createColumnNameData(logInfo, stmnt, holder.getValue(), holder.getKey());
                        }
                        // resolve type
                        if (type == null) {
                            // No branch above leaves a non-null type, so resolveColumnType runs
                            // for every column ended by a comma.
                            type = resolveColumnType(databaseRepository, sqlWith, sqlStatement, null, stmnt);
                        }
                        // The column is placed or merged at the current position; pos then moves
                        // on and the text is cleared.
                        addResultParameter(pos, result, data, type);
                        
                        stmnt = "";
                        pos++;
                    }
                    // brace statement found, read up to the closing brace
                    else if (SQLSymbolToken.LPAREN.equals(token)) {
                        // An opening parenthesis starts a nested read that collects everything up
                        // to the matching closing one, with step as nesting depth. Commas inside
                        // are appended as text, so function arguments do not split columns.
                        // Example: tokens count, (, *, ) give "count( * )".
                        stmnt += token.toSQL();
                        
                        // read next tokens
                        int step = 1;
                        // If the token list ends before the matching parenthesis, the loop stops
                        // and the partial text is kept.
                        while (step > 0 && it.hasNext()) {
                            expression = it.next();
                                
                            // handle next entry
                            if (expression.getKey() != null) {
                                lastToken = token;
                                token = expression.getKey();
                                
                                // Nested parentheses raise the depth and get a blank after them; a
                                // closing parenthesis lowers it and gets a blank before it.
                                if (SQLSymbolToken.LPAREN.equals(token)) {
                                    step++;
                                    stmnt += token.toSQL();
                                    stmnt += " ";
                                }
                                else if (SQLSymbolToken.RPAREN.equals(token)) {
                                    step--;
                                    stmnt += " ";
                                    stmnt += token.toSQL();
                                }
                                else {
                                    // After a parenthesis a blank is inserted before the next
                                    // symbol token.
                                    if (SQLSymbolToken.LPAREN.equals(lastToken) || SQLSymbolToken.RPAREN.equals(lastToken)) {
                                        stmnt += " ";
                                    }
                                    stmnt += token.toSQL();
                                }
                            }
                            else if (expression.getValue() != null) {
                                // Raw text is separated from previous text by exactly one blank.
                                if (stmnt != null && stmnt.length() > 0 && !stmnt.endsWith(" ")) {
                                    stmnt += " ";
                                }
                                stmnt += (String)expression.getValue();
                            }
                        }
                    }
                    else if (SQLSymbolToken.AS.equals(token)) {
                        // AS is kept in the text with blanks around it, so "a as b" stays one
                        // column text; resolveEntityName later splits it at the first blank.
                        stmnt += " "+token.toSQL()+" ";
                    }
                    // handle other tokens
                    else {
                        // expression found
                        if (SQLSymbolToken.LPAREN.equals(lastToken) || SQLSymbolToken.RPAREN.equals(lastToken)) {
                            // When the previous token was a parenthesis, only a blank is appended
                            // in this branch; otherwise the token's SQL form is appended after a
                            // blank.
                            stmnt += " ";
                        }
                        else {
                            // print all non lang tokens!
                            if (token != null) {
                                stmnt += " "+token.toSQL();
                            }
                        }
                    }
                }
                else if (expression.getValue() != null) {
                    // Raw text outside parentheses is joined with a single blank, so "t1.a x" is
                    // collected as one column.
                    if (stmnt != null && stmnt.length() > 0 && !stmnt.endsWith(" ")) {
                        stmnt += " ";
                    }
                    stmnt += (String)expression.getValue();
                }
            }
            
            // save last column
            if (stmnt != null && stmnt.trim().length() > 0) {
                // The last column has no trailing comma, so it is handled after the loop; its type
                // is resolved before the column data is built.
                DatabaseProductAttributeType type = resolveColumnType(databaseRepository, sqlWith, sqlStatement, null, stmnt);
                
                if (ColumnNameDataHandler.isFunctionExpression(stmnt)) {
                    // Example: for "max(t.a)" the lower-cased text is cut after the four
                    // characters "max(" and before the final ")", giving "t.a" for entity
                    // resolution. All three prefixes are four characters long, so the same cut
                    // works for min and avg.
                    String functionName = stmnt.toLowerCase().trim();
                    if (functionName.startsWith("max(") || functionName.startsWith("min(") || functionName.startsWith("avg(")) {
                        KeyValueHolder<String, String> holder = resolveEntityName(databaseRepository, functionName.substring(4, functionName.length()-1).trim(), sqlWith, sqlStatement, null);
                        data = ColumnNameDataHandler.createColumnNameData(logInfo, stmnt, holder.getValue(), holder.getKey());
                    }
                    else if (functionName.startsWith("count(")) {
                        // count() keeps no table or column reference; its type comes from the
                        // resolveColumnType call above.
                        data = ColumnNameDataHandler.createColumnNameData(logInfo, stmnt, null, null);
                    }
                    else {
                        data = ColumnNameDataHandler.createColumnNameData(logInfo, stmnt, null, null);
                    }
                }
                // arithmetic statement
                else if (ColumnNameDataHandler.isArithmeticExpression(stmnt)) {
                    data = ColumnNameDataHandler.createColumnNameData(logInfo, stmnt, null, null);
                }
                // normal expression
                else {
                    // A plain last column is resolved like one ended by a comma: entity as key,
                    // column without table prefix as value.
                    KeyValueHolder<String, String> holder = resolveEntityName(databaseRepository, stmnt, sqlWith, sqlStatement, null);
                    data = ColumnNameDataHandler.createColumnNameData(logInfo, stmnt, holder.getValue(), holder.getKey());
                }
                addResultParameter(pos, result, data, type);
                pos++;
            }
        }
        // update statement => return the numeric counter
        else {
            // Non-select statements report one column at position 0 describing the number of
            // modified rows.
            addResultParameter(0, result, new TextColumnData("The number of modified rows", null), INTEGER_DB_TYPE);
        }        

        // Balances the increase done after the null repository check.
        log.decreaseHierarchyLevel(logInfo);
        // done
        return result;
    }
    
    /**
     * Search for a primary key definition. Create an IDBRefAttribute and add to the view.
     * 
     * @param view the view
     * @param sqlStatement the alter statement
     */
    public void createPrimaryKeysBasedOnView(IView view, SQLAlterStatement sqlStatement)
    {
        // Only alter statements on a view or table that carry parameters are searched for a
        // primary key.
        if (sqlStatement != null && sqlStatement.getParameters() != null && ("VIEW".equalsIgnoreCase(sqlStatement.getType()) || "TABLE".equalsIgnoreCase(sqlStatement.getType()))) {
            // search primary key expression
            if (searchViewAlterPrimaryKey == null) {
                // The token pattern PRIMARY KEY ( is built once on first use and reused by this
                // instance; getSubExpressionList uses it to find the key column list.
                searchViewAlterPrimaryKey = new ArrayList<Object>();
                searchViewAlterPrimaryKey.add("PRIMARY");
                searchViewAlterPrimaryKey.add("KEY");
                searchViewAlterPrimaryKey.add(SQLSymbolToken.LPAREN);
            }
            
            // get parameters for the alter statement
            SQLParameters param = sqlStatement.getParameters();
            List<KeyValueHolder<SQLSymbolToken, Object>> list = param.getSubExpressionList(searchViewAlterPrimaryKey);
            if (list != null && !list.isEmpty()) {
                // Primary key attributes are numbered from 0 in the order they are listed, and
                // names not found on the view do not use a number.
                int id = 0;
                List<IDBRefAttribute> pkAttributes = new ArrayList<IDBRefAttribute>();
                // read attributes as long as RPAREN	
                for (int i = 0; i < list.size() && !SQLSymbolToken.RPAREN.equals(list.get(i).getKey()); i++) {
                    // Reading stops at the first closing parenthesis; entries without a value,
                    // such as commas, are skipped. Example: "PRIMARY KEY (a, b)" gives a with id 0
                    // and b with id 1.
                    if (list.get(i).getValue() != null) {
                        String attr = list.get(i).getValue().toString();
                        if (attr != null) {
                            IDBAttribute dbAttr = view.getAttribute(attr);
                            if (dbAttr != null) {
                                // The view's own attribute is marked as primary key, and a
                                // reference attribute pointing to it is added to the list.
                                dbAttr.setIsPrimaryKeyAttribute(true);
                                IDBRefAttribute pkAttr = new DBRefAttributeImpl(attr, view, dbAttr);
                                pkAttr.setId(id);
                                pkAttr.setDescription(dbAttr.getDescription());
                                pkAttributes.add(pkAttr);
                                id++;
                            }
                            else {
                                log.warn(logInfo, "Could not find attribute "+attr+" on view "+view);
                            }
                        }
                        else {
                            log.warn(logInfo, "Invalid empty attribute on alter script in view "+view.getName()+"("+list+")!");
                        }
                    }
                }
                // The name list is only built when debug output is on.
                if (log.isDebugEnabled()) {
                    StringBuffer buf = new StringBuffer();
                    int count = 0;
                    for (IDBRefAttribute a : pkAttributes) {
                        if (count > 0) {
                            buf.append(", ");
                        }
                        buf.append(a.getName());
                        count++;
                    }
                    log.debug(logInfo, "Update primary key attributes on view " + view.getName()+":"+buf);
                }

                // The view's key list is replaced whenever a key expression was found, even when
                // none of its names matched an attribute and the list is empty.
                view.setPkAttributes(pkAttributes);
            }
        }
    }

    /**
     * Resolves the database type of the given statement.<br>
     *
     *
     *
     * @param databaseRepository the database model
     * @param columnIdentifier the column name (t1.col1, col2, ?)
     * @param sqlStatement the surrounding of the column
     * @param queryAliasName the name of the sub sql query (e.g. with (...) as myTable)
     * @return the DatabaseProductAttributeType, null if the type could not be resolved
     */
    public DatabaseProductAttributeType resolveType(IDatabaseRepository databaseRepository, String columnIdentifier, SQLStatement sqlStatement, String queryAliasName)
    {
        // A top-level call uses the statement's own WITH clause as the parent context.
        return resolveType(databaseRepository, columnIdentifier, sqlStatement.getWith(), sqlStatement, queryAliasName);
    }
    
    /**
     * Resolves the database type of the given statement.<br>
     * 
     * 
     * 
     * @param databaseRepository the database model
     * @param columnIdentifier the column name (t1.col1, col2, ?)
     * @param parentSQLWith current parent sqlWith
     * @param sqlStatement the surrounding of the column
     * @param queryAliasName the name of the sub sql query (e.g. with (...) as myTable)
     * @return the DatabaseProductAttributeType, null if the type could not be resolved
     */
    public DatabaseProductAttributeType resolveType(IDatabaseRepository databaseRepository, String columnIdentifier, SQLWith parentSQLWith, SQLStatement sqlStatement, String queryAliasName)
    {
        // A reserved key word returns its configured type without touching the repository.
        if (columnIdentifier != null && containsKeywordDBAttribute(columnIdentifier)) {
            IDBAttribute dbAttrType = resolveKeywordDBAttribute(columnIdentifier);
            log.debug(logInfo, "Reserved key word type found: "+columnIdentifier+" ==> "+dbAttrType);
            return new DatabaseProductAttributeType(dbAttrType);
        }
        SQLWith sqlWith = SQLInterpreterUtil.getInstance().selectSQLWith(parentSQLWith, sqlStatement);
        // The entity key of the pair may be null; resolveColumnType then logs an error, counts a
        // runtime error and returns null.
        KeyValueHolder<String, String> result = resolveEntityName(databaseRepository, columnIdentifier, sqlWith, sqlStatement, queryAliasName);
        return resolveColumnType(databaseRepository, result.getKey(), result.getValue());
        
    }
    
    /**
     * Resolves the entity name including the schema prefix for the given column identifier.
     * 
     * 
     * 
     * @param databaseRepository the database meta data
     * @param columnIdentifier the column identifier (table.column, column, table.*, table.null)
     * @param sqlStatement the sql statement
     * @param queryAliasName the query alias name
     * @return the entity name (key) and resolved column name (value - cut table names)
     */
    public KeyValueHolder<String, String> resolveEntityName(
        IDatabaseRepository databaseRepository, 
        String columnIdentifier,
        SQLStatement sqlStatement, 
        String queryAliasName)
    {
        // A top-level call uses the statement's own WITH clause as the parent context.
        return resolveEntityName(databaseRepository, columnIdentifier, sqlStatement.getWith(), sqlStatement, queryAliasName);
    }
    
    /**
     * Resolves the entity name including the schema prefix for the given column identifier.
     * 
     * 
     * 
     * @param databaseRepository the database meta data
     * @param columnIdentifier the column identifier (table.column, column, table.*, table.null)
     * @param parentSQLWith current parent sqlWith
     * @param sqlStatement the sql statement
     * @param queryAliasName the query alias name
     * @return the entity name (key) and resolved column name (value - cut table names)
     */
    public KeyValueHolder<String, String> resolveEntityName(
        IDatabaseRepository databaseRepository, 
        String columnIdentifier, 
        SQLWith parentSQLWith,
        SQLStatement sqlStatement, 
        String queryAliasName)
    {
        // Returns a pair of entity name (key, schema-qualified where resolvable) and column name
        // without qualifier (value). It never returns null: unresolved columns give a null key.
        String aliasName = null;
        String columnEntityName = null;
        String columnName = columnIdentifier;
        KeyValueHolder<String, String> result = null;
        // The WITH context is chosen once here and passed down to each recursive and helper call.
        SQLWith sqlWith = SQLInterpreterUtil.getInstance().selectSQLWith(parentSQLWith, sqlStatement);
        
        // IMPORTANT must be first statement to support "null alias" statement
        if (columnName.toLowerCase().startsWith("null") && columnName.length() > 4) {
            // Example: "null dummy" becomes "dummy", so a selected null with an alias is resolved
            // under its alias name.
            columnName = columnName.substring(4).trim();
            log.debug(logInfo, "Null attribute with alias found: "+columnName+"...");
        }

        log.debug(logInfo, "Resolve entity name: "+columnName+"...");
        // Returns before the hierarchy level is raised, so no matching decrease is needed.
        if (columnName == null || columnName.trim().length() == 0) {
            return new KeyValueHolder<String, String>(null, columnName);
        }
        log.increaseHierarchyLevel(logInfo);
            
        // check the expression type
        if (ColumnNameDataHandler.isFunctionExpression(columnName) ||
        	ColumnNameDataHandler.isArithmeticExpression(columnName) ||
        	ColumnNameDataHandler.isTextExpression(columnName)) {
            // IGNORE HERE
        }
        else {
            // cut alias with blank columnName [ABC] '[A b c]'
            int idx = columnName.indexOf(' ');
            // Function, arithmetic and text expressions are left whole. For others the text after
            // the first blank is the alias and a dot splits the qualifier. Example: "t1.xyz xyz1"
            // gives alias "xyz1", qualifier "t1", column "xyz".
            if (idx >= 0) {
                aliasName = columnName.substring(idx+1);
                columnName = columnName.substring(0, idx);
            }
            // check ignore columnName table name [t1.xyz xyz1]
            idx = columnName.indexOf('.');
            if (idx >= 0) {
                columnEntityName = columnName.substring(0, idx);
                columnName = columnName.substring(idx+1);
            }
        }
        
        // check special columnName like "like"
        if (keyWordAttributes != null && ((aliasName == null || aliasName.trim().length() == 0) && containsKeywordDBAttribute(columnName) || 
                containsKeywordDBAttribute(columnEntityName))) {
            // The condition reads as (no alias and column is a key word) or (qualifier is a key
            // word), since && binds tighter than ||. The result has no entity, and its value is
            // the column when that is the key word, otherwise the qualifier.
            log.debug(logInfo, "Reserved key word type found: "+columnName+"/"+columnEntityName+" => "
                    +resolveKeywordDBAttribute(columnName)+" / "+resolveKeywordDBAttribute(columnEntityName));
            if (containsKeywordDBAttribute(columnName)) {
                result = new KeyValueHolder<String, String>(null, columnName);
            }
            else {
                result = new KeyValueHolder<String, String>(null, columnEntityName);
            }
        }
        // search entity name
        else if (sqlStatement instanceof SQLSelectStatement) {
            // For a select the search order is: qualifier through WITH elements, then through FROM
            // aliases, then unqualified search over FROM entities, then key word attributes, then
            // sub-queries.
            SQLSelectStatement stmnt = (SQLSelectStatement)sqlStatement;
            
            // get information about calling tables
            SQLFrom from = stmnt.getFrom();

            log.debug(logInfo, "Check select statement attributes: '"+stmnt.getAttributes()+"'...");
            
            // check the from table names
            if (columnEntityName != null) {
                // A qualified column is first searched in each WITH element's select, recursing
                // with the matching sub-WITH, and the first non-null result is returned at once.
                log.increaseHierarchyLevel(logInfo);
                
                // check with
                if (sqlWith != null && !sqlWith.isEmpty()) {
                    int i = 0;
                    for (SQLWith.SQLWithAliasElement aliasElement : sqlWith.getSQLWithAliasElementList(true)) {
                        i++;
                        SQLWith subWith = parentSQLWith.getSubWith(i);
                        result = resolveEntityName(databaseRepository, columnIdentifier, subWith, aliasElement.getSelectStatement(), queryAliasName);
                        if (result != null) {
                            log.debug(logInfo, "Resolved column '"+columnName+"' in with entity "+aliasElement.getName()+"=>"+result.getValue()+" ("+queryAliasName+")");
                            return result;
                        }
                    }
                }
                
                // SQLFrom maps the qualifier, which may be an alias, to the entity name it stands
                // for.
                String resolvedEntityName = from.resolveEntityName(columnEntityName);
                if (resolvedEntityName != null) {
                    result = new KeyValueHolder<String, String>(resolvedEntityName, columnName);
                    log.debug(logInfo, "Found: "+result);
                }
                else {
                    log.debug(logInfo, "Could not resolve column '"+columnName+"' from entity '"+(columnEntityName)+"' ("+queryAliasName+")");
                }
                log.decreaseHierarchyLevel(logInfo);
            }
            
            // an unresolved text expression is a literal
            if ((result != null && result.getKey() != null) || !ColumnNameDataHandler.isTextExpression(columnName)) {
                // The fallbacks below run only when no entity was found yet.
                if (result == null || result.getKey() == null) {
                    // get the last entity in the list
                    List<String> list = from.getEntityNames();
                    if (list != null && !list.isEmpty()) {
                        // FROM entities are tried from last to first, and the loop stops at the
                        // first non-null pair from existColumnName. Example: in "from a, b" the
                        // column is looked for in b before a.
                        for (int i = list.size() - 1; result == null && i >= 0; i--) {
                        	String name = list.get(i);
                            log.debug(logInfo, "Check entity '"+name+"' if column '"+columnName+"' exists.");
                            result = existColumnName(databaseRepository, name, columnName, sqlWith, ((SQLSelectStatement)sqlStatement).getFrom());
                        }
                    }
                    else if (columnEntityName != null) {
                        // Without FROM entities, the qualifier itself is tried as an entity name.
                        log.debug(logInfo, "Check entity with alias name '"+(columnEntityName)+"' if column '"+columnName+"' exists.");
                        result = existColumnName(databaseRepository, columnEntityName, columnName, sqlWith, ((SQLSelectStatement)sqlStatement).getFrom());
                    }
                    
                    // handle reserved key words in the attributes, e.g. "select nextval('order_seq')"
                    if ((result == null || result.getKey() == null) && ((SQLSelectStatement)sqlStatement).getAttributes() != null && keyWordAttributes != null) {
                        // Scans the select's raw text values for a reserved key word directly
                        // followed by the column name. Example: values "nextval" then "seq_id"
                        // make "seq_id" resolve to the entity named by the nextval key word
                        // attribute. Any value that is not a key word, and any symbol token,
                        // clears the candidate.
                        KeyValueHolder<String, String> resultCandidate = null;
                        SQLAttributes attrs = ((SQLSelectStatement)sqlStatement).getAttributes();
                        for (KeyValueHolder<SQLSymbolToken, Object> token : attrs.getExpressions()) {
                            log.debug(logInfo, "Attribute: "+token);
                            if (token.getValue() != null) {
                            	String name = (token.getValue() + "").toUpperCase();
                                if (resultCandidate != null && name.equalsIgnoreCase(columnName)) {
                                    log.debug(logInfo, "Found: "+resultCandidate.getValue());
                                    result = resultCandidate;
                                    break;
                                }
                                // check for a possible key word tab (e.g. nextval('order_seq'))
                                if (containsKeywordDBAttribute(name)) {
                                    log.debug(logInfo, "Reserved key word type found: "+name+" => "+resolveKeywordDBAttribute(name).getName());
                                    // The candidate's key is the key word attribute's name and its
                                    // value the column being resolved.
                                    resultCandidate = new KeyValueHolder<String, String>(resolveKeywordDBAttribute(name).getName(), columnName);
                                }
                                else {
                                    resultCandidate = null;
                                }
                            }
                            else {
                                resultCandidate = null;
                            }
                        }
                    }
                    
                    // handle select in select statement [select a, (select b from...) as b ...]     
                    if (result == null || result.getKey() == null) {
                        log.debug(logInfo, "Search attribute ["+(columnName)+"] in sub query...");
                        log.increaseHierarchyLevel(logInfo);
                        List<String> aliasList = new ArrayList<String>();
                        aliasList.add(columnEntityName);
                        // The last step asks SQLInterpreterUtil to find the column in sub-queries,
                        // passing the qualifier, possibly null, as alias. The pair's key may still
                        // be null.
                        result = new KeyValueHolder<String, String>(SQLInterpreterUtil.getInstance().resolveEntityName(logInfo, databaseRepository, this, sqlWith, from, columnName, aliasList), columnName);
                        log.decreaseHierarchyLevel(logInfo);
                    }
                    
                    // could not resolve entity
                    if (result == null || result.getKey() == null) {
                        log.debug(logInfo, "Could not resolve column '"+columnName+"' / '"+(columnEntityName)+"'\nSQL:"+this.toString(sqlStatement));
                    }
                }
            }
            else {
                // A text expression without a resolved entity is treated as a literal and left
                // unresolved.
                log.debug("Literal found: "+columnName);
            }
        }
        else if (sqlStatement instanceof SQLInsertStatement) {
            SQLInsertStatement stmnt = (SQLInsertStatement)sqlStatement;
            // The insert table name may carry an alias after a blank; the lookup uses the name
            // before it, while the FROM built below keeps the full text.
            String tablename = stmnt.getTableName();
            int idx = tablename.indexOf(' ');
            if (idx >= 0) {
                tablename = tablename.substring(0, idx);
            }
            SQLFrom from = new SQLFrom();
            // A one-entry FROM is built so existColumnName can resolve qualifiers in function or
            // arithmetic columns.
            from.addEntityName(stmnt.getTableName());
            result = existColumnName(databaseRepository, tablename, columnName, sqlWith, from);
        }
        else if (sqlStatement instanceof SQLUpdateStatement) {
            SQLUpdateStatement stmnt = (SQLUpdateStatement)sqlStatement;
            String name = stmnt.getTableName();
            SQLFrom from = new SQLFrom();
            // For an update the table name is used as given, with no alias cut.
            from.addEntityName(stmnt.getTableName());
            result = existColumnName(databaseRepository, name, columnName, sqlWith, from);
        }
        else if (sqlStatement instanceof SQLDeleteStatement) {
            SQLDeleteStatement stmnt = (SQLDeleteStatement)sqlStatement;
            // get information about calling tables
            SQLFrom from = stmnt.getFrom();
            
            // Delete statements use their FROM entities from last to first, like the select path.
            List list = from.getEntityNames();
            if (!list.isEmpty()) {
                for (int i = list.size() - 1; result == null && i >= 0; i--) {
                	String name= (String) list.get(i);
                    result = existColumnName(databaseRepository, name, columnName, sqlWith, ((SQLDeleteStatement)sqlStatement).getFrom());
                }
            }
        }
        else if (sqlStatement instanceof SQLAlterStatement) {
            SQLAlterStatement stmnt = (SQLAlterStatement)sqlStatement;
            // it is a table
            if ("TABLE".equalsIgnoreCase(stmnt.getType())) {
                // get information about calling tables
                SQLParameters param = stmnt.getParameters();
                List list = param.getExpressions();
                if (!list.isEmpty()) {
                    // For an alter or drop on a table, each parameter value is tried in order as
                    // an entity name and the first hit wins. No FROM is passed, so no qualifier
                    // lookup through a FROM takes place.
                    for (int i = 0; result == null && i < list.size(); i++) {
                    	String name= (String) ((KeyValueHolder) list.get(i)).getValue();
                        result = existColumnName(databaseRepository, name, columnName, sqlWith, null);
                    }
                }
            }
        }
        else if (sqlStatement instanceof SQLDropStatement) {
            SQLDropStatement stmnt = (SQLDropStatement)sqlStatement;
            // it is a table
            if ("TABLE".equalsIgnoreCase(stmnt.getType())) {
                // get information about calling tables
                SQLParameters param = stmnt.getParameters();
                List list = param.getExpressions();
                if (!list.isEmpty()) {
                    for (int i = 0; result == null && i < list.size(); i++) {
                    	String name= (String) ((KeyValueHolder) list.get(i)).getValue();
                        result = existColumnName(databaseRepository, name, columnName, sqlWith, null);
                    }
                }
            }
        }
        // unknown statement
        else {
            // Other statement kinds are only logged; the column comes back with a null entity.
            log.error(logInfo, "Unknown SQL statement: "+sqlStatement.getMethodName());
        }

        // nothing resolved
        if (result == null) {
            // Guarantees a non-null pair: unresolved columns keep their stripped name and get a
            // null entity.
            result = new KeyValueHolder<String, String>(null, columnName);
        }
        
        // done
        log.debug(logInfo, "Result: "+result);
        // Balances the increase after the empty-name check.
        log.decreaseHierarchyLevel(logInfo);
        return result;
    }

    /**
     * Resolves the DBAttribute for a given keyword.
     * @param keyword the keyword to resolve
     * @return the DBAttribute or null if keyword is unknown
     */
    private IDBAttribute resolveKeywordDBAttribute(String keyword)
    {
        if (keyWordAttributes == null) {
            return null;
        }
        // Concatenation turns null into the text "null", so a null argument is looked up as the
        // key "NULL" instead of failing.
        return keyWordAttributes.get((keyword+"").toUpperCase());
    }
    
    /**
     * If the keywordAttributes according the defined reserved key words are enabled, check if the given expression is a reserved key word.<br>
     * 
     * 
     * 
     * @param keyword the keyword to check
     * @return true if the given expression is a reserved key word, false otherwise and if the functionality of reserved key words is disabled
     */
    private boolean containsKeywordDBAttribute(String keyword)
    {
        if (keyWordAttributes == null) {
            return false;
        }
        // Uses the same upper-casing as resolveKeywordDBAttribute, so both helpers agree on what
        // counts as a key word.
        return keyWordAttributes.containsKey((keyword+"").toUpperCase());
    }
    
    /**
     * Resolves the db attribute based on the given columnNameData.<br>
     * 
     * 
     * 
     * @param fileName the filename
     * @param sqlStatement the SQL statement where the columnNameData is used
     * @param rep the database model
     * @param columnNameData the column name data to resolve
     * @param modelTransformationResult the result object for log information
     * @return the db attribute
     */
    public IDBAttribute resolveDBAttribute(String fileName, SQLStatement sqlStatement, IDatabaseRepository rep, ColumnNameData columnNameData, ModelGeneratorResult modelTransformationResult)
    {
        // A top-level call uses the statement's own WITH clause as the parent context.
        return resolveDBAttribute(fileName, sqlStatement, sqlStatement.getWith(), rep, columnNameData, modelTransformationResult);
    }
    
    /**
     * Resolves the db attribute based on the given columnNameData.<br>
     * 
     * 
     * 
     * @param fileName the filename
     * @param sqlStatement the SQL statement where the columnNameData is used
     * @param parentSQLWith the current parent sqlWith
     * @param rep the database model
     * @param columnNameData the column name data to resolve
     * @param modelTransformationResult the result object for log information
     * @return the db attribute
     */
    private IDBAttribute resolveDBAttribute(
        String fileName, 
        SQLStatement sqlStatement, 
        SQLWith parentSQLWith,
        IDatabaseRepository rep, 
        ColumnNameData columnNameData, 
        ModelGeneratorResult modelTransformationResult)
    {
        // arithmetic or text expressions...
        if (columnNameData.getColumnName() == null) {
            // Arithmetic and text columns have no column name; they yield null without an error
            // being recorded.
            return null;
        }
        SQLWith sqlWith = SQLInterpreterUtil.getInstance().selectSQLWith(parentSQLWith, sqlStatement);
        
        // handle function expressions (extract column names)
        if (columnNameData instanceof FunctionColumnData && 
                ("coalesce".equalsIgnoreCase(((FunctionColumnData)columnNameData).getFunctionName()) || "nvl".equalsIgnoreCase(((FunctionColumnData)columnNameData).getFunctionName()))) {
            // For coalesce and nvl, each argument column is tried in turn, and the first one that
            // maps to a real attribute is returned.
            log.debug(modelTransformationResult, "Resolve function "+columnNameData+"...");
            List<ColumnNameData> columns = ((FunctionColumnData)columnNameData).getColumnNameDataList(); 
            // A missing argument list records an error, and resolution continues with the general
            // path below.
            if (columns == null) {
                String msg = "(DB-MODEL) Could not resolve attributes to "+fileName+", function " + ((FunctionColumnData)columnNameData).getFunctionName()+ ": "+columnNameData;
                modelTransformationResult.addError(msg);
                log.debug(modelTransformationResult, "Statement: "+sqlStatement);
                log.info(modelTransformationResult, msg);
            }
            else {
                if (sqlStatement instanceof SQLSelectStatement) {
                    for (ColumnNameData functionColumnNameData : columns) {
                        if (log.isDebugEnabled()) {
                            log.debug(modelTransformationResult, "      function " + ((FunctionColumnData)columnNameData).getFunctionName()+ ": "+functionColumnNameData);
                        }
                        // The argument's "table.column" text is split by FileGeneratorUtil into
                        // attribute and entity parts.
                        String identifier = functionColumnNameData.getTableNameDotColumnName();
                        String attributeName = FileGeneratorUtil.cutPackageName(identifier);
                        String entityName = FileGeneratorUtil.cutClassNameFromPackage(identifier);
                        String searchSchemaEntityName = null;

                        
                        // check with
                        if (sqlWith != null && !sqlWith.isEmpty()) {
                            // An argument whose entity part equals a WITH element name, compared
                            // case-sensitively, is resolved inside that element's select, and a
                            // hit is returned at once.
                            log.debug("Check sql with...");
                            int i = 0;
                            for (SQLWith.SQLWithAliasElement aliasElement : sqlWith.getSQLWithAliasElementList(true)) {
                                i++;
                                
                                if (entityName.equals(aliasElement.getName())) {
                                    // The sub-with is looked up by this element's ordinal, as in
                                    // resolveEntityName and existColumnName.
                                    SQLWith subWith = parentSQLWith.getSubWith(i);
                                    if (log.isDebugEnabled()) {
                                        log.debug(modelTransformationResult, "      search function in with " + ((FunctionColumnData)columnNameData).getFunctionName()+ ": "+functionColumnNameData);
                                    }
                                    // The recursion passes the whole function column, not the
                                    // single argument, into the WITH element's select.
                                    IDBAttribute result = resolveDBAttribute(fileName, aliasElement.getSelectStatement(), subWith, rep, columnNameData, modelTransformationResult);
                                    
                                    if (result != null) {
                                        log.debug(logInfo, "    ->Hit found (with -> "+aliasElement.getName()+"): " + result);
                                        return result;
                                    }
                                }
                            }
                        }
                        
                        // from
                        SQLFrom from = ((SQLSelectStatement)sqlStatement).getFrom();
                        
                        // read entity name from alias
                        String searchEntityName = from.resolveEntityName(entityName);
                        // When the entity part is not a FROM alias it is used as the entity name
                        // with no schema; otherwise the resolved name is split into schema and
                        // entity.
                        if (searchEntityName == null) {
                            searchEntityName = entityName;
                        }
                        else {
                            searchSchemaEntityName = FileGeneratorUtil.cutClassNameFromPackage(searchEntityName);
                            searchEntityName = FileGeneratorUtil.cutPackageName(searchEntityName);
                        }
                        
                        // Views are searched before tables here, the reverse of the order used
                        // elsewhere in this class.
                        IEntity entity = rep.getView(searchSchemaEntityName, searchEntityName);
                        if (entity == null) {
                            entity = rep.getTable(searchSchemaEntityName, searchEntityName);
                        }
                        
                        log.debug(modelTransformationResult, "identifier:"+identifier+", entityName: ["+searchSchemaEntityName+"].["+searchEntityName+"], attributeName: "+attributeName);
                        if (entity == null) {
                            // invalid
                            String msg = "(DB-MODEL) Could not resolve attributes to "+fileName+", identifier in function " + identifier+ ": "+columnNameData;
                            modelTransformationResult.addError(msg);
                            log.debug(modelTransformationResult, "Statement: "+sqlStatement);
                            log.info(modelTransformationResult, msg);
                        }
                        else {
                            // The attribute name is upper-cased for the lookup; the column alias,
                            // when present, is set on the returned attribute.
                            IDBAttribute attr = entity.getAttribute(attributeName.toUpperCase());
                            if (attr != null) {
                                if (columnNameData.getColumnAlias() != null) {
                                    attr.setAlias(columnNameData.getColumnAlias());
                                }
                                return attr;
                            }
                        }
                    }
                    
                    // invalid
                    String msg = "(DB-MODEL) Could not resolve attributes to "+fileName+", function: "+columnNameData;
                    // Reached when no argument matched an attribute; the error is recorded, then
                    // the general path below still tries the column.
                    modelTransformationResult.addError(msg);
                    log.debug(modelTransformationResult, "Statement: "+sqlStatement);
                    log.info(modelTransformationResult, msg);
                    
                }
            }
        }

        String schemaName = null;
        String entityName = null;

        // check the type of the column
        String attrName;
        log.debug(modelTransformationResult, "Column type: "+columnNameData.getClass().getName());
        
        // normal column name data
        // default, we have a table name ...
        if (columnNameData.getTableNames().size() > 0) {
            // The first table name is used; the first table alias only when there are no table
            // names.
            entityName = columnNameData.getTableNames().get(0);
            log.debug(modelTransformationResult, "Table: "+columnNameData.getTableNames() + ":"+columnNameData+" => "+ entityName);
        }
        // we have a table alias ...
        else if (columnNameData.getTableAlias().size() > 0) {
            entityName = columnNameData.getTableAlias().get(0);
            log.debug(modelTransformationResult, "Table alias: "+columnNameData.getTableAlias() +":"+columnNameData+ " => "+entityName);
        }
        
        log.debug(modelTransformationResult, "ColumnNameData: "+ columnNameData);
        // attrName starts as the column name and may be replaced by the WITH lookup below.
        attrName = columnNameData.getColumnName();
       
        
        IEntity entity = null;
        // handle entity name with and without schema
        if (entityName != null) {
            // A schema prefix is split off at the first dot.
            int idx = entityName.indexOf('.');
            if (idx > 0) {
                schemaName = entityName.substring(0, idx);
                entityName = entityName.substring(idx+1);
            }

            // check with
            if (entity == null && sqlWith != null) {
                // When a WITH element defines the entity, resolveSQLWithEntity maps the column to
                // its underlying table and column, which then replace the entity and attribute
                // names. If the WITH result has neither table names nor aliases, the previous
                // entity name is kept.
                ColumnNameData columnNameDataWith = SQLInterpreterUtil.getInstance().resolveSQLWithEntity(logInfo, rep, this, sqlWith, columnNameData.getTableNameDotColumnName());
                if (columnNameDataWith != null) {
                    if (columnNameDataWith.getTableNames().size() > 0) {
                        entityName = columnNameDataWith.getTableNames().get(0);
                        log.debug(modelTransformationResult, "Table: "+columnNameDataWith.getTableNames() + ":"+columnNameDataWith+" => "+ entityName);
                    }
                    // we have a table alias ...
                    else if (columnNameDataWith.getTableAlias().size() > 0) {
                        entityName = columnNameDataWith.getTableAlias().get(0);
                        log.debug(modelTransformationResult, "Table alias: "+columnNameDataWith.getTableAlias() +":"+columnNameDataWith+ " => "+entityName);
                    }
                    
                    attrName = columnNameDataWith.getColumnName();
                    entity = null;
                    if (entityName != null) {
                        idx = entityName.indexOf('.');
                        if (idx > 0) {
                            schemaName = entityName.substring(0, idx);
                            entityName = entityName.substring(idx+1);
                        }
                    }
                }
            }
            
            // Tables take precedence over views with the same schema and name.
            if (rep.existTable(schemaName, entityName)) {
                entity = rep.getTable(schemaName, entityName);
            }
            if (entity == null) {
                if (rep.existView(schemaName, entityName)) {
                    entity = rep.getView(schemaName, entityName);
                }
            }
            if (log.isDebugEnabled()) {
                log.debug("Entity: "+entity);
            }
        }
        
        // resolving columName
        IDBAttribute dbAttr = null;
        if (entity != null) {
            log.debug(modelTransformationResult, "Search " + attrName + " in " + entity.getSchemaDotName());
            dbAttr = entity.getAttribute(attrName);
            if (dbAttr != null) {
                // The clone is changed below, not the object the entity returned.
                dbAttr = dbAttr.clone();
                 // overwrite name and description
                if (columnNameData.getColumnAlias() != null) {
                    // An alias renames the attribute and sets its description to the column
                    // statement it represents.
                    dbAttr.setName(columnNameData.getColumnAlias());
                    dbAttr.setAlias(columnNameData.getColumnAlias());
                    dbAttr.setDescription("Represents "+entityName+" as "+columnNameData.getColumnStatement());
                    
                    log.debug(modelTransformationResult, "Reserved key word found "+entityName+", resolved attribute "+dbAttr);
                }
            }
        }
        // handle reserved key words
        else if (entityName != null) {
            // Without a matching entity, the entity name itself is tried as a reserved key word;
            // when that fails an error is recorded.
            dbAttr = resolveKeywordDBAttribute(entityName);
            if (dbAttr != null) {
                dbAttr = dbAttr.clone();
                // overwrite name and description
                if (columnNameData.getColumnAlias() != null) {
                    dbAttr.setName(columnNameData.getColumnAlias());
                    dbAttr.setAlias(columnNameData.getColumnAlias());
                    dbAttr.setDescription("Represents "+entityName+" as "+columnNameData.getColumnStatement());
                    
                    log.debug(modelTransformationResult, "Reserved key word found "+entityName+", resolved attribute "+dbAttr);
                }
            }
            
            if (dbAttr == null) {
                String msg = "(SQL-MODEL) Could not resolve entity "+entityName+" in schema "+schemaName+" of SQL in file "+fileName+"!";
                modelTransformationResult.addError(msg);
                log.debug(modelTransformationResult, msg);
            }
        }
        if (dbAttr != null) {
            log.debug(modelTransformationResult, "Found db attribute: "+columnNameData+" ====> "+ dbAttr.getParentDotAttributeName());
        }
        else {
            // handle reserved key words
            IDBAttribute keywordAttr = resolveKeywordDBAttribute(columnNameData.getColumnName());
            if (keywordAttr != null) {
                dbAttr = keywordAttr.clone();

                String keyWordName = columnNameData.getColumnName();
                
                // overwrite name and description
                if (columnNameData.getColumnAlias() != null) {
                    dbAttr.setName(columnNameData.getColumnAlias());
                    dbAttr.setAlias(columnNameData.getColumnAlias());
                    dbAttr.setDescription("Represents "+columnNameData.getColumnAlias()+" as "+columnNameData.getColumnStatement());
                }
                
                log.debug(modelTransformationResult, "Reserved key word type found "+keyWordName+": "+columnNameData+" ====> "+ dbAttr.getParentDotAttributeName());
            }

            // Only at this point is a column that matched nothing recorded as an error for the
            // file.
            if (dbAttr == null) {
                String msg = "(SQL-MODEL) Could not resolve db attribute: "+columnNameData.getTableNameDotColumnName()+" in file "+fileName+"!";
                modelTransformationResult.addError(msg);
                log.debug(modelTransformationResult, msg);
            }
        }

        // column multiplier: the return type must be a list
        if (columnNameData.getColumnMultiplier() && dbAttr != null) {
            // A multiplied column returns a list: the mapped type is wrapped, e.g. java.lang.Long
            // becomes java.util.List<java.lang.Long>, and the INPUT_MULTIPLIER stereotype is
            // added. It works on a fresh clone of the attribute found above.
            dbAttr = dbAttr.clone();
            dbAttr.setMappedObjectType("java.util.List<"+dbAttr.getMappedObjectType()+">");
            
            // add meta data
            if (dbAttr.getMetaDataReferences() == null) {
                dbAttr.setMetaDataReferences(new MetaDataReferencesImpl());
            }
            dbAttr.getMetaDataReferences().addStereotype(DBAttributeMapping.INPUT_MULTIPLIER);
        }
        
        return dbAttr;
    }
    
    /**
     * Returns the sql result column type for the given column name of the specified entity name.
     *
     * @param databaseRepository the database model
     * @param entityName the entity name of the column
     * @param columnIdentifier the column identifier
     * @return the type from databaseRepository
     */
    public DatabaseProductAttributeType resolveColumnType(IDatabaseRepository databaseRepository, String entityName, String columnIdentifier)
    {
        // check for reserved key words
        if (columnIdentifier != null && containsKeywordDBAttribute(columnIdentifier)) {
            // A reserved key word returns its configured type before any parsing.
            IDBAttribute dbAttrType = resolveKeywordDBAttribute(columnIdentifier);
            log.debug(logInfo, "Reserved key word type found: "+columnIdentifier+" ====> "+dbAttrType);
            return new DatabaseProductAttributeType(dbAttrType);
        }
        String columnName = columnIdentifier;
        // cut alias with blank columnName [ABC] '[A b c]'
        int idx = columnName.indexOf(' ');
        // Everything after the first blank is an alias and is dropped, e.g. "t.a x" becomes "t.a".
        if (idx >= 0) {
            columnName = columnName.substring(0, idx);
        }
        
        if (columnName != null) {
            columnName = columnName.trim();
            // Literals are typed without a repository lookup: quoted text is VARCHAR and count( or
            // count ( is DOUBLE. Text starting with a digit is INTEGER when checkNumber accepts it
            // and DOUBLE when checkDoubleNumber does, e.g. "select 1" gives INTEGER; other
            // digit-led text falls through to the lookup.
            if (columnName.startsWith("'")) {
                return DatabaseProductAttributeType.VARCHAR;
            }
            // return type double on count(*)
            else if (columnName.toLowerCase().startsWith("count(") || columnName.toLowerCase().startsWith("count (")) {
                return DatabaseProductAttributeType.DOUBLE;
            }
            else if (columnName.length() > 0 && Character.isDigit(columnName.charAt(0))) {
                // numeric value, e.g. select 1 from ...
                if (ValidationType.VALID.equals(Validator.getInstance().checkNumber(columnName))) {
                    return DatabaseProductAttributeType.INTEGER;
                }
                else if (ValidationType.VALID.equals(Validator.getInstance().checkDoubleNumber(columnName))) {
                    return DatabaseProductAttributeType.DOUBLE;
                }
            }
        }
        
        if (columnName != null) {
            // The table prefix is dropped at the first dot, e.g. "t.a" becomes "a"; the entity
            // comes from the separate parameter.
            idx = columnName.indexOf('.');
            if (idx >= 0) {
                // SQL contains tableName.columnName
                columnName = columnName.substring(idx+1);
            }
        }
        
        // nothing to search
        if (entityName == null) {
            // Without an entity name nothing can be looked up: an error is logged, a runtime error
            // counted, and null returned.
            log.error(logInfo, "Could not found a database entity which contains the attribute name: "+columnName+"!");
            this.runtimeErrors++;
            return null;
        }
        // no conection to the database
        if (databaseRepository  == null) {
            // A missing repository counts as a runtime error and gives null, not a default type.
            if (log.isDebugEnabled()) {
                log.debug(logInfo, "Could not access to database to resolve attribute type: "+columnName+"!");
            }
            this.runtimeErrors++;
            return null;
        }
        // find the table name in the database
        try {
            String schema = null;
            String tableName = entityName;
            // The entity name may carry a schema prefix, split at the first dot.
            idx = entityName.indexOf('.');
            if (idx > 0) {
                schema = entityName.substring(0, idx);
                tableName = entityName.substring(idx+1);
            }
            
            // Tables are searched before views.
            IEntity entity = databaseRepository.getTable(schema, tableName);
            // check view
            if (entity == null) {
                entity = databaseRepository.getView(schema, tableName);
            }
            
            if (entity == null) {
                // A missing entity is warned about only once per name, counted as a runtime error
                // on every call, and typed VARCHAR as default.
                if (!tableErrorCache.contains(entityName)) {
								log.warn(logInfo, "Could not get meta data of table: '" + tableName + "' (schema:"
										+ schema + ")!");
                    tableErrorCache.add(entityName);
                }
                this.runtimeErrors++;
                return DatabaseProductAttributeType.VARCHAR;
            }
            
            log.debug(logInfo, "Found table "+tableName+" in "+schema+".");
            IDBAttribute attr = entity.getAttribute(columnName);
            // A missing column yields VARCHAR without counting a runtime error; quoted names are
            // logged as literals at debug level and others warned about.
            if (attr == null) {
                if (columnName.startsWith("'") || columnName.startsWith("\"")) {
								log.debug(logInfo, "Column '" + columnName + "' is a literal!");
                }
                else {
								log.warn(logInfo, "Could not get column '" + columnName + "' of table: '" + entity
										+ "' (schema:" + schema + ")!");
                }
                tableErrorCache.add(entityName);
                return DatabaseProductAttributeType.VARCHAR;
            }

            // The type is built from the attribute's type name, precision, scale and JDBC type,
            // with numbers widened to Long.
            Long precision = null;
            Long scale = null;
            Integer jdbcType = null;
            if (attr.getJDBCType() != null) {
                jdbcType = attr.getJDBCType();
            }
            if (attr.getPrecision() != null) {
                precision = attr.getPrecision().longValue();
            }
            if (attr.getScale() != null) {
                scale = attr.getScale().longValue();
            }
            // Fields the attribute does not set stay null in the new type.
            DatabaseProductAttributeType type = new DatabaseProductAttributeType(attr.getTypeName(), null, precision, null, scale, false, jdbcType);
            
            log.increaseHierarchyLevel(logInfo);
							log.debug(logInfo, "The type of the " + entityName + "." + columnName + " is: "
									+ type.toDBType());
            log.decreaseHierarchyLevel(logInfo);
            
            return type;
        }
        catch (Exception e) {
            if (!tableErrorCache.contains(entityName)) {
                // The exception message is stripped of leading and trailing CR, LF, tab and blank
                // characters before logging, e.g. a message with line breaks around "timeout" is
                // logged as "timeout".
                String msg = e.getMessage();
                if (msg != null) {
                    int index = 0;
                    while (index < msg.length() && (msg.charAt(index) == '\r' || msg.charAt(index) == '\n' || msg.charAt(index) == '\t' || msg.charAt(index) == ' ')) {
                        index++;
                    }
                    msg = msg.substring(index);
                    
                    index = msg.length()-1;
                    while (index >= 0 && (msg.charAt(index) == '\r' || msg.charAt(index) == '\n' || msg.charAt(index) == '\t' || msg.charAt(index) == ' ')) {
                        index--;
                    }
                    msg = msg.substring(0, index+1);
                }
								log.warn(logInfo, "Could not get meta data of table: '" + entityName + "' (" + msg
										+ ")!", e);
                tableErrorCache.add(entityName);
            }
            // Every exception counts as a runtime error and yields VARCHAR, even when its warning
            // was already given.
            this.runtimeErrors++;
            return DatabaseProductAttributeType.VARCHAR;
        }
    }
    
    /**
     * Returns the sql result column type for the given column name on the searchColumnName.<br>
     * 
     * 
     * 
     * @param databaseRepository the database model
     * @param sqlStatement the sql statement
     * @param queryAliasName the query alias name
     * @param stmnt the sql statement
     * @return the database attribute type
     */
    public DatabaseProductAttributeType resolveColumnType(IDatabaseRepository databaseRepository, SQLSelectStatement sqlStatement, String queryAliasName, String stmnt)
    {
        // A top-level call uses the statement's own WITH clause as the parent context.
        return resolveColumnType(databaseRepository, sqlStatement.getWith(), sqlStatement, queryAliasName, stmnt);
    }
    
    /**
     * Returns the sql result column type for the given column name on the searchColumnName.<br>
     * 
     * 
     * 
     * @param databaseRepository the database model
     * @param parentSQLWith current parent sqlWith
     * @param sqlStatement the sql statement
     * @param queryAliasName the query alias name
     * @param stmnt the sql statement
     * @return the database attribute type
     */
    public DatabaseProductAttributeType resolveColumnType(
        IDatabaseRepository databaseRepository, 
        SQLWith parentSQLWith,
        SQLSelectStatement sqlStatement, 
        String queryAliasName,
        String stmnt)
    {
        // check for reserved key words
        if (stmnt != null && containsKeywordDBAttribute(stmnt)) {
            // The whole column text is first checked against the reserved key words.
            IDBAttribute dbAttrType = resolveKeywordDBAttribute(stmnt);
            log.debug(logInfo, "Reserved key word type found: "+stmnt+" ====> "+dbAttrType);
            return new DatabaseProductAttributeType(dbAttrType);
        }
        // The parser reads the leading word up to the first stop byte; the separator found tells
        // whether the text is a function call, arithmetic or a quoted literal.
        StringParser parser = new StringParser();
        parser.init(stmnt);
        // enable stop bytes
        parser.addStopBytes("(");
        parser.addStopBytes("+");
        parser.addStopBytes("-");
        parser.addStopBytes("*");
        parser.addStopBytes("/");
        parser.addStopBytes("'");
        if (!parser.isEOL()) {
            // data may be a column, number, text or flag
            parser.readBlanks();
            ByteArray data = parser.readBytes();
            ByteArray sep = parser.readSeparator();
            if (sep != null) {
                // function
                if ("(".equals(sep.toString())) {
                    // For a function the word before the parenthesis is compared exactly with the
                    // SQL form of SUM, COUNT and AVG; SUM and AVG give the double type and COUNT
                    // the integer constant. Any other function is VARCHAR.
                    String token = data.toString().trim();
                    if (SQLSymbolToken.SUM.toSQL().equals(token)) {
                        return DOUBLE_DB_TYPE;
                    }
                    else if (SQLSymbolToken.COUNT.toSQL().equals(token)) {
                        return INTEGER_DB_TYPE;
                    }
                    else if (SQLSymbolToken.AVG.toSQL().equals(token)) {
                        return DOUBLE_DB_TYPE;
                    }
                    else {
                        log.debug(logInfo, "Could not resolve database type ["+token+"], take default: "+DatabaseProductAttributeType.VARCHAR);
                        return DatabaseProductAttributeType.VARCHAR;
                    }
                }
                // arithmetic expression
                else if ("+".equals(sep.toString()) || "-".equals(sep.toString()) || "*".equals(sep.toString()) || "/".equals(sep.toString())) {
                    // ignore arithmetic, take the default type
                    log.debug(logInfo, "Arithmetic database type, take default: "+DatabaseProductAttributeType.VARCHAR);
                    // Arithmetic such as "a+b" is not evaluated and is typed VARCHAR.
                    return DatabaseProductAttributeType.VARCHAR;
                }
                // text found
                else if ("'".equals(sep.toString())) {
                    // ignore text
                    data = parser.readBytes();
                    // Quoted text is typed VARCHAR.
                    log.debug(logInfo, "Text database type found: "+DatabaseProductAttributeType.VARCHAR);
                    return DatabaseProductAttributeType.VARCHAR;
                }
            }
            // With no separator, or one not handled above, the leading word is resolved as a
            // column through resolveType in the chosen WITH context, e.g. "t.a" gives the
            // repository type of t.a.
            SQLWith sqlWith = SQLInterpreterUtil.getInstance().selectSQLWith(parentSQLWith, sqlStatement);
            return resolveType(databaseRepository, data.toString().trim(), sqlWith, sqlStatement, queryAliasName);
        }
        else {
            // fallback
            log.debug(logInfo, "Could not resolve database type "+stmnt+", take default: "+DatabaseProductAttributeType.VARCHAR);
            // Empty text falls back to VARCHAR.
            return DatabaseProductAttributeType.VARCHAR;
        }
    }
    
    /**
     * Returns the involved index access definitions.
     * 
     * 
     * 
     * @param databaseRepository the database model 
     * @param sqlStatement the SQLStatement
     * @return the involved index definition for the given SQLStatement
     */
    public Map<String, List<IDBAttribute>> resolveStatementIndexAccess(IDatabaseRepository databaseRepository, SQLStatement sqlStatement)
    {
        // SQLInterpreterIndexUtil returns groups of accessed attributes; they are flattened here
        // and regrouped by the name of their parent entity.
        List<List<IDBAttribute>> indexAccess = SQLInterpreterIndexUtil.getInstance().resolveIndexAccess(logInfo, databaseRepository, this, sqlStatement.getWith(), sqlStatement);
        Map<String, List<IDBAttribute>> result = new NaturalOrderMap<String, List<IDBAttribute>>();
        for (List<IDBAttribute> attributeList : indexAccess) {
            for (IDBAttribute attribute : attributeList) {
                IEntity entity = attribute.getParent();
                // Attributes with no parent, or whose parent has no attributes, are left out.
                if (entity != null && entity.getAttributes().size() > 0) {
                    String entityName = entity.getName();
                    // Gets or creates the list for the entity; the key is the entity name without
                    // schema, and an attribute accessed twice appears twice.
                    List<IDBAttribute> tableAcces = result.get(entityName);
                    if (tableAcces == null) {
                        tableAcces = new ArrayList<IDBAttribute>();
                    }
                    tableAcces.add(attribute);
                    result.put(entityName, tableAcces);
                }
            }
        }
        return result;
    }
 
    /**
     * Resolves a list of the database indexes which are involved to the given sql sqlStatement.<br>
     * 
     * 
     * 
     * @param databaseRepository the database model 
     * @param sqlStatement the sql statement  
     * @return the involved index definition for the given SQLStatement  
     */
    public List<ResolvedIndex> checkIndexAccess(IDatabaseRepository databaseRepository, SQLStatement sqlStatement)
    {
        List<ResolvedIndex> result = new ArrayList<ResolvedIndex>();
        // Each accessed entity is matched against the repository's indexes with a null schema, and
        // only entities for which an index is found are returned.
        Map<String, List<IDBAttribute>> idx = resolveStatementIndexAccess(databaseRepository, sqlStatement);
        Iterator it = idx.keySet().iterator();
        while (it.hasNext()) {
            String tableName = (String)it.next();
            ResolvedIndex index = databaseRepository.resolveIndex(null, tableName, idx.get(tableName));
            if (index != null) {
                result.add(index);
            }
        }
        return result;
    }

    /**
     * Resolves the columnName in the entityName database structure. If the columnName is part of the entityName, the complete columnName with
     * the entityName is returned. Otherwise null is returned.
     *
     * @param databaseRepository the database model
     * @param entityName the entity name which contains the columnName. May be a table alias
     * @param columnName the columnName which should be checked
     * @param parentSQLWith current parent sqlWith
     * @param from the from expression
     * @return the entityName and columnName where the columnName is part, or null if the columnName is not part of the entityName
     */
    private KeyValueHolder<String, String> existColumnName(IDatabaseRepository databaseRepository, String entityName, String columnName, SQLWith parentSQLWith, SQLFrom from)
    {
        // Missing input echoes the names back as a non-null pair without caching, so callers'
        // loops treat the first entity tried as a hit.
        if (databaseRepository  == null || columnName == null || entityName == null) {
            return new KeyValueHolder<String, String>(entityName, columnName);
        }
        // search in the hash
        String id = entityName+"."+columnName;
        // Previously resolved pairs are served from the cache before any repository access, e.g.
        // "t.a" is looked up only once per instance.
        if (columnExpressionMap.containsKey(id)) {
            return columnExpressionMap.get(id);
        }
        
        String returnEntityName = null;
        // The returned column defaults to the trimmed input and may be narrowed to one part of an
        // expression below.
        String returnColumn = columnName.trim();
        KeyValueHolder<String, String> holder = null;
        
        try {
            IEntity entity = null;
            String searchSchemaName = null;
            String searchEntityName = entityName;
            // A schema prefix is split off at the first dot.
            int idx = searchEntityName.indexOf('.');
            if (idx > 0) {
                searchSchemaName = searchEntityName.substring(0, idx);
                searchEntityName = searchEntityName.substring(idx+1);
            }
            log.debug(logInfo, "Search ["+searchSchemaName+"].["+searchEntityName+"].");
            
            // search with
            if (parentSQLWith != null && !parentSQLWith.isEmpty()) {
                int i = 0;
                // An entity name equal to a WITH element name, compared case-insensitively, is
                // resolved inside that element's select. SQLInterpreterUtil finds the column's
                // tables there, and the search recurses into each of them with the element's
                // sub-WITH.
                for (SQLWith.SQLWithAliasElement aliasElement : parentSQLWith.getSQLWithAliasElementList(true)) {
                    i++;

                    // same entity found
                    if (entityName.equalsIgnoreCase(aliasElement.getName())) {
                        // set new sub position
                        SQLWith subWith = parentSQLWith.getSubWith(i);

                        log.debug(logInfo, "Search ["+searchSchemaName+"].["+searchEntityName+"] in with.");
                        ColumnNameData columnNameData = SQLInterpreterUtil.getInstance().getColumnNameData(logInfo, databaseRepository, this, columnName, subWith, aliasElement.getSelectStatement().getFrom());
                        // ok
                        if (columnNameData != null && columnNameData.getTableNames().size() > 0) {
                            Iterator iterator = columnNameData.getTableNames().iterator();
                            while (iterator.hasNext()) {
                            	String tableName = (String) iterator.next();
                                // The first underlying table that gives a non-null pair wins, and
                                // the pair is cached under this level's key.
                                holder = existColumnName(databaseRepository, tableName, columnName, subWith, aliasElement.getSelectStatement().getFrom());
                                if (holder != null) {
                                    log.debug(logInfo, "Found ["+searchSchemaName+"].["+searchEntityName+"] in with: "+holder);
                                    columnExpressionMap.put(id, holder);
                                    return holder;
                                }
                            }
                        }
                    }
                }
            }
            
            // The repository may signal an unknown entity with IllegalStateException; this is
            // treated as not found and the view search follows.
            try {
                entity = databaseRepository.getTable(searchSchemaName, searchEntityName);
            }
            catch (IllegalStateException e) {
                log.debug(" Could not found entity: "+searchSchemaName+"/"+searchEntityName+": "+e.getMessage());
            }
            // check view
            if (entity == null) {
                try {
                    entity = databaseRepository.getView(searchSchemaName, searchEntityName);
                }
                catch (IllegalStateException e) {
                    log.debug(" Could not found entity: "+searchSchemaName+"/"+searchEntityName+": "+e.getMessage());
                }
            }
            
            // For function, arithmetic or text columns the text is split at blanks, parentheses
            // and commas. The first part with a dot resolves its qualifier through the FROM, and
            // otherwise the first bare part that is an attribute of the entity picks this entity.
            // Example: "upper(t.a)" skips "upper", then "t.a" gives column "a" and the entity that
            // t stands for.
            if (entity != null) {
                // function, arithmetic or text expression
                if (ColumnNameDataHandler.isFunctionExpression(returnColumn) || 
                        ColumnNameDataHandler.isArithmeticExpression(returnColumn) ||
                        ColumnNameDataHandler.isTextExpression(returnColumn)
                    ) {
                    StringParser parser = new StringParser();
                    parser.init(returnColumn);
                    parser.addStopBytes(" ");
                    parser.addStopBytes("(");
                    parser.addStopBytes(")");
                    parser.addStopBytes(",");
                    while (!parser.isEOL() && returnEntityName == null) {
                        String columnPart = parser.readText();
                        idx = columnPart.indexOf('.');
                        if (idx >= 0) {
                            returnColumn = columnPart.substring(0, idx);
                            returnEntityName = from.resolveEntityName(returnColumn);
                            returnColumn = columnPart.substring(idx+1);
                        }
                        else if (entity.hasAttribute(columnPart)) {
                            returnColumn = columnPart;
                            returnEntityName = entity.getSchemaDotName();
                        }
                        // The separator is consumed so the next part starts on text.
                        parser.readSeparator();
                    }
                }
                // A plain column, or an expression where no part matched, is checked as a whole
                // name against the entity.
                if (returnEntityName == null && entity.hasAttribute(columnName)) {
                    returnColumn = columnName;
                    returnEntityName = entity.getSchemaDotName();
                }
            }
            else {
                // An unknown entity is warned about on each call and added to the failed-entity
                // list.
                log.warn(logInfo, "Could not read entity information: '"+searchEntityName+"'!");
                this.tableErrorCache.add(entityName);
            }
        }
        catch (Exception e) {
            // Read failures are warned about once per entity but counted on every call.
            if (!tableErrorCache.contains(entityName)) {
								log.warn(logInfo, "Could not read entity meta data: '" + entityName + "' ("
										+ e.getMessage() + ")!", e);
                this.tableErrorCache.add(entityName);
            }
            this.runtimeErrors++;
        }
        
        // Only a hit is cached; a miss returns null and will be searched again next time.
        if (returnEntityName != null) {
            holder = new KeyValueHolder<String, String>(returnEntityName, returnColumn);
            // add to hash map
            this.columnExpressionMap.put(id, holder);
        }

        // done
        return holder;
    }
    
    /**
     * Adds the given data and type to the result list. If the result list already contains an entry at the given position, the entry will be merged with the given information.<br>
     * 
     * 
     * 
     * @param pos the result position
     * @param result the resulted map 
     * @param data the new found column data
     * @param type the database type
     */
    private void addResultParameter(int pos, NaturalOrderMap<ColumnNameData, KeyValueHolder<DatabaseProductAttributeType, String>> result, ColumnNameData data, DatabaseProductAttributeType type)
    {
        // Positions not filled yet are appended at the end, so output order follows the order of
        // the calls.
        if (result.size() <= pos) {
            result.put(data, new KeyValueHolder<DatabaseProductAttributeType, String>(type, null));
        }
        else {
            // merge "unknown" data
            ColumnNameData currentData = (ColumnNameData) ((List) result.keySet()).get(pos);
            
            // the current data is a column
            if ("COLUMN".equals(currentData.getColumnNameDataType())) {
                // Merging happens only when both entries are plain columns with different names;
                // an entry with an equal name is left as is.
                if ("COLUMN".equals(data.getColumnNameDataType()) && !currentData.equalsName(data)) {
                    // get validator
                    Validator validator = Validator.getInstance();
                    
                    // same name, different table names (insert-update based)
                    if (!validator.isEmpty(currentData.getTableNames()) && !validator.isEmpty(data.getTableNames()) && 
                        !validator.isEmpty(currentData.getColumnName()) && !validator.isEmpty(data.getColumnName()) &&
                        currentData.getColumnName().equals(data.getColumnName()) && !currentData.getTableNames().equals(data.getTableNames())) {
                        // add all new table names to the current attribute
                        Iterator it = data.getTableNames().iterator();
                        // Same column name with different tables, e.g. column a from t1 in one
                        // union branch and from t2 in the other: the existing entry keeps its
                        // object and gains the other tables and aliases.
                        while (it.hasNext()) {
                        	String tableName = (String) it.next();
                            currentData.addTableName(tableName);
                        }
                        if (!validator.isEmpty(data.getTableAlias())) {
                            Iterator it1 = data.getTableAlias().iterator();
                            while (it1.hasNext()) {
                            	String tableName = (String) it1.next();
                                currentData.addTableAlias(tableName);
                            }
                        }
                    }
                    else if ((!validator.isEmpty(data.getTableNames()) && !validator.isEmpty(data.getColumnName())) || 
                            validator.isEmpty(currentData.getTableNames()) || validator.isEmpty(currentData.getColumnName())) {
                        // When the new column fills in a column name, table list or alias list
                        // that the existing entry lacks, it replaces the existing key together
                        // with its type.
                        if ((validator.isEmpty(currentData.getColumnName()) && !validator.isEmpty(data.getColumnName())) ||
                                (validator.isEmpty(currentData.getTableNames()) && !validator.isEmpty(data.getTableNames())) ||
                                (validator.isEmpty(currentData.getTableAlias()) && !validator.isEmpty(data.getTableAlias()))
                                ) {
                            // replace the empty object for adding semantic information
                            result.replaceKey(currentData, data, new KeyValueHolder<DatabaseProductAttributeType, String>(type, null));
                            
                        }
                        // find common columns
                        else if (!validator.isEmpty(data.getTableNames()) && !validator.isEmpty(currentData.getTableNames())) {
                            // add all new table names to the current attribute
                            Iterator it = data.getTableNames().iterator();
                            // Both sides have tables but different names: the new tables and
                            // aliases are added to the existing entry.
                            while (it.hasNext()) {
                            	String tableName = (String) it.next();
                                currentData.addTableName(tableName);
                            }
                            if (!validator.isEmpty(data.getTableAlias())) {
                                Iterator it1 = data.getTableAlias().iterator();
                                while (it1.hasNext()) {
                                	String tableName = (String) it1.next();
                                    currentData.addTableAlias(tableName);
                                }
                            }
                        }
                        // different column name, no column alias
                        else if (validator.isEmpty(data.getColumnAlias()) && validator.isEmpty(currentData.getColumnAlias())) {
                            // Different names with no alias on either side cannot be merged; only
                            // a debug message is logged and the existing entry stays.
                            if (log.isDebugEnabled()) {
                                log.debug(logInfo, "Error occured ("+pos+"): incompatible attribute types in statement found! The following attributes are not equals:\n"+currentData+"\n"+data);
                            }
                        }
                        // both alias
                        else if (!validator.isEmpty(data.getColumnAlias()) && !validator.isEmpty(currentData.getColumnAlias())) {
                            // Different aliases are only logged and equal aliases change nothing;
                            // when only the new column has an alias, it replaces the existing
                            // entry, as the branch below this one does.
                            if (!data.getColumnAlias().equalsIgnoreCase(currentData.getColumnAlias())) {
                                if (log.isDebugEnabled()) {
                                    log.debug(logInfo, "Error occured ("+pos+"): incompatible attribute types in statement found! The following attributes alias are not equals:\n"+currentData+"\n"+data);
                                }
                            }
                        }
                        // merge alias
                        else if (!validator.isEmpty(data.getColumnAlias())) {
                            // replace the empty object for adding semantic information
                            result.replaceKey(currentData, data, new KeyValueHolder<DatabaseProductAttributeType, String>(type, null));
                        }
                    }
                }
            }
            // noColumn name, overwrite data
            else if ("COLUMN".equals(data.getColumnNameDataType())) {
                // An existing non-column entry, such as a function or text, is overwritten by a
                // plain column; if neither side is a plain column, the existing entry stays.
                result.replaceKey(currentData, data, new KeyValueHolder<DatabaseProductAttributeType, String>(type, null));
            }
        }
    }

    /**
     * Returns the sql statement string representation in a formatted version.
     * 
     * @param sqlStatement the sql statement
     * @return the sql string
     */
    private String toString(SQLStatement sqlStatement)
    {
        // The formatted text is used only in debug messages of this class.
        SQLFileFormatter sqlFormatter = new SQLFileFormatter("\n", " ", 4, 0, 0);
        // Parameter holder replacement is enabled before the content is built.
        sqlFormatter.enableReplaceParameterHolder(true);
        sqlFormatter.clearContent();
        sqlFormatter.createContent(sqlStatement);
        // The content is cleared and rebuilt on each call, so the returned text holds only the
        // given statement.
        return sqlFormatter.getContent().toString();
    }
}
