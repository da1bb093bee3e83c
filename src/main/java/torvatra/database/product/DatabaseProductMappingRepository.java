/*
 * Keeps one shared table that maps each database product to rules turning source column types into
 * target type templates, and uses it to rewrite column types. The single instance is created when
 * the class loads, and its constructor fills the table through initDefaultProductMapping, keyed by
 * lowercased product names. convertType resolves one type against a product's rules and keeps or
 * drops its precision and scale. convertStatement parses SQL text and splits each CREATE TABLE
 * column list into one token run per column. It hands each run to processCreateLine, which calls
 * convertType and edits the tokens in place, and then renders every parsed statement back to text.
 */
package torvatra.database.product;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import torvatra.logger.Logger;
import torvatra.parser.ParseException;
import torvatra.parser.language.sql.SQLParser;
import torvatra.parser.language.sql.SQLSymbolTable;
import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.parser.language.sql.statements.SQLCreateStatement;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.parser.language.sql.statements.elements.SQLParameters;
import torvatra.util.KeyValueHolder;
import torvatra.util.formatter.SQLFileFormatter;

/**
 * This is the database type mapping repository.
 * It is used to map (convert) datatypes between different databases (vendors).
 */
public class DatabaseProductMappingRepository
{
    /** The current version of this class. */
    public static final String VERSION = "$Revision: 1.8 $";

    // ==========================================================================
    // Class fields.

    /** The default logger. */
    private static Logger log = Logger.getLogger(DatabaseProductMappingRepository.class);

    /** The singleton object. */
    private static DatabaseProductMappingRepository instance = new DatabaseProductMappingRepository();

    // ==========================================================================
    // Fields.

    /** The attribute mapping. */
    private Map<String, DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType>> databaseType;

    // ==========================================================================
    // Class methods.

    /**
     * The base constructor.
     */
    private DatabaseProductMappingRepository()
    {
        // Builds the table before getInstance can hand out the object; without it databaseType is
        // null and every lookup throws NullPointerException.
        initDefaultProductMapping();
    }

    /**
     * Returns the singleton database product mapping repository.
     *
     * @return the instance
     */
    public static DatabaseProductMappingRepository getInstance()
    {
        // The field is set once during class initialisation, so every call returns the same
        // object.
        return instance;
    }

    // ==========================================================================
    // Instance methods.

    /**
     * Returns the database product mapping.
     *
     * @return map with the different mappings.
     */
    public Map<String, DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType>> getDatabaseProductMapping()
    {
        // Returns the live map itself, so entries put into the result are seen by convertType and
        // convertStatement.
        return databaseType;
    }

    /**
     * Sets the database product mapping.
     *
     * @param mapping map to set
     * @throws IllegalArgumentException if the parameter is invalid
     */
    public void setDatabaseProductMapping(Map<String, DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType>> mapping)
    {
        if (mapping == null)
        {
            throw new IllegalArgumentException("Invalid product mapping!");
        }

        // Replaces the whole table; lookups lowercase the product name they get, so keys in the
        // supplied map must be lowercase to be found.
        this.databaseType = mapping;
    }

    /**
     * Returns the database product mapping.
     *
     * @param product the product to lookup
     * @return the mapping
     * @throws IllegalArgumentException if the parameter is invalid
     */
    public DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType> getProductMapping(String product)
    {
        // Blank names are rejected, but a non-blank name is only lowercased, not trimmed, before
        // the lookup; an unknown product yields null from the map.
        if ((product == null) || (product.trim().length() == 0))
        {
            throw new IllegalArgumentException("Invalid product mapping!");
        }

        // As in convertType, the key is lowercased to match the stored entries.
        return databaseType.get(product.toLowerCase());
    }

    /**
     * Sets the database product mapping.
     *
     * @param product the product to set
     * @param productMap the mapping to set
     * @throws IllegalArgumentException if the parameter is invalid
     */
    public void setProductMapping(String product, DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType> productMap)
    {
        // An existing entry under the same lowercased name is replaced.
        if ((product == null) || (product.trim().length() == 0))
        {
            throw new IllegalArgumentException("Invalid product!");
        }
        if (productMap == null)
        {
            throw new IllegalArgumentException("Invalid product mapping!");
        }

        // The key is stored in lowercase to match the lookup in convertType.
        databaseType.put(product.toLowerCase(), productMap);
    }

    /**
     * Converts the given type from the VENDOR database to the DESTINATION database type.
     *
     * @param product the database product
     * @param type the type
     * @param implicitConvertToBigPrecisionToMaxPrecision $true replaces the precision bigger than max precision to max precision.
     * @return the datatype which replaces the original one (or the original one if no replacement exists)
     */
    public DatabaseProductAttributeType convertType(String product, DatabaseProductAttributeType type, boolean implicitConvertToBigPrecisionToMaxPrecision)
    {
        // A null type yields null; a blank product, or one without an entry, yields the very
        // object passed in, unconverted.
        if (type == null)
        {
            return null;
        }
        if ((product == null) || (product.trim().length() == 0))
        {
            return type;
        }
        DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType> productMap = databaseType.get(product.toLowerCase());
        if (productMap == null)
        {
            if (log.isDebugEnabled())
            {
                log.debug("No mapping found for database '" + product + "'.");
            }
            return type;
        }

        // resolveType picks the template for this source type; null means the product has no rule
        // for it, so the input is returned unchanged.
        DatabaseProductAttributeType productType = productMap.resolveType(type);

        if (productType == null)
        {
            return type;
        }

        // The resolved template belongs to the shared table, so the setters below act on the
        // result of clone() rather than on that entry.
        productType = productType.clone();

        // A non-null template precision only marks that the target takes one: it is replaced by
        // the source precision, which may itself be null, while a null template precision stays
        // null and the source's is dropped. Example: if the MySQL NUMBER template (precision and
        // scale NO_LIMIT) is resolved, precision 10 and scale 2 come back as BIGINT with 10 and 2;
        // the Oracle BIGINT template, both null, gives NUMBER with neither.
        if (productType.getPrecision() != null)
        {
            productType.setPrecision(type.getPrecision());
        }
        // Scale follows the same rule as precision.
        if (productType.getScale() != null)
        {
            productType.setScale(type.getScale());
        }

        // Logged before the clamp below, so the message shows the carried-over precision.
        if (log.isDebugEnabled())
        {
            log.debug("Convert data type for database product '" + product + "' from type '" + type.toDBType() + "' to '" + productType.toDBType() + "'.");
        }

        if (implicitConvertToBigPrecisionToMaxPrecision)
        {
            // Clamps only when both a maximum and a precision exist and the precision is larger;
            // e.g. a maximum of 29 and a precision of 38 become 29.
            if ((productType.getMaxPrecision() != null) && (productType.getPrecision() != null) && (productType.getPrecision() > productType.getMaxPrecision()))
            {
                productType.setPrecision(productType.getMaxPrecision());
            }
        }

        return productType;
    }

    /**
     * Converts a statement to the given database product.
     *
     * @param product the product.
     * @param stmnt the statement to convert.
     * @return the converted statement.
     * @throws ParseException if the parsing failed.
     */
    public String convertStatement(String product, String stmnt) throws ParseException
    {
        // A fresh parser and symbol table per call keep statements from earlier calls out of the
        // output.
        SQLSymbolTable symbolTable = new SQLSymbolTable();
        SQLParser parser = new SQLParser();

        // stmnt must not be null, since trim() would throw NullPointerException; a missing final
        // semicolon is appended, and one already present is not doubled.
        String inputSql = stmnt.trim();
        if (inputSql.endsWith(";") == false)
        {
            inputSql += ";";
        }
        parser.parse("convertStatement", inputSql, symbolTable);

        // Statements are edited in place in this map and the same map is rendered at the end, so
        // every parsed statement appears in the output, converted or not.
        Map<String, SQLStatement> statements = symbolTable.getStatements();
        for (String sql : statements.keySet())
        {
            SQLStatement sqlStatement = statements.get(sql);
            if (sqlStatement instanceof SQLCreateStatement)
            {
                SQLCreateStatement createStmnt = (SQLCreateStatement)sqlStatement;
                // Only CREATE TABLE is rewritten; other CREATE kinds and other statements pass
                // through untouched.
                if ("TABLE".equalsIgnoreCase(createStmnt.getType()))
                {
                    SQLParameters parameters = createStmnt.getParameters();
                    List<KeyValueHolder<SQLSymbolToken, Object>> expressionList = parameters.getExpressions();

                    List<KeyValueHolder<SQLSymbolToken, Object>> lineStack;
                    List<KeyValueHolder<SQLSymbolToken, Object>> newExpressionList = new ArrayList<>();

                    KeyValueHolder<SQLSymbolToken, Object> param;
                    Iterator<KeyValueHolder<SQLSymbolToken, Object>> iterator = expressionList.iterator();

                    // Copies tokens up to and including the first LPAREN, the opening bracket of
                    // the column list, unchanged. next() runs before any hasNext() check, so an
                    // empty expression list throws NoSuchElementException.
                    do
                    {
                        param = iterator.next();
                        newExpressionList.add(param);

                    } while (iterator.hasNext() && SQLSymbolToken.LPAREN.equals(param.getKey()) == false);

                    // Only the local reference is dropped; the iterator keeps reading the original
                    // list.
                    expressionList = null;

                    // count is the bracket depth inside the column list: at 0 a COMMA ends a
                    // column definition and an RPAREN closes the list.
                    int count = 0;
                    lineStack = new ArrayList<>();

                    while (iterator.hasNext())
                    {
                        param = iterator.next();
                        lineStack.add(param);

                        // Tokens with a null key carry a value such as a name, type or number;
                        // they never change the depth or end a definition.
                        if (param.getKey() == null)
                        {
                            continue;
                        }
                        else if (SQLSymbolToken.LPAREN.equals(param.getKey()))
                        {
                            count++;
                        }
                        else if (SQLSymbolToken.RPAREN.equals(param.getKey()))
                        {
                            // An RPAREN at depth 0 closes the column list: the last definition,
                            // with this bracket at its end, is converted and emitted, and the scan
                            // stops.
                            if (count == 0)
                            {
                                processCreateLine(product, lineStack);
                                newExpressionList.addAll(lineStack);

                                break;
                            }

                            // Closes a nested group such as the (10,2) in NUMBER(10,2), whose
                            // comma is at depth 1 and so does not split the definition.
                            count--;
                        }
                        else if (SQLSymbolToken.COMMA.equals(param.getKey()) && (count == 0))
                        {
                            // A top-level comma ends one column definition and stays at the end of
                            // that run; the next run starts fresh, so processCreateLine always
                            // sees the column name at index 0.
                            processCreateLine(product, lineStack);
                            newExpressionList.addAll(lineStack);

                            lineStack = new ArrayList<>();
                        }
                    }

                    // Tokens after the closing bracket of the column list are copied unchanged.
                    while (iterator.hasNext())
                    {
                        newExpressionList.add(iterator.next());
                    }

                    // The statement now holds the rewritten tokens, which the formatter renders
                    // below.
                    parameters.setExpressions(newExpressionList);

                    newExpressionList = null;
                }
            }
        }

        SQLFileFormatter sqlFormatter = new SQLFileFormatter();
        sqlFormatter.createContent(statements);
        // Concatenating with an empty string yields a String from whatever getContent returns.
        return "" + sqlFormatter.getContent();
    }

    /**
     * Creates de default mapping
     */
    protected void initDefaultProductMapping()
    {
        // ---------------------------------------------------------------

        databaseType = new HashMap<>();

        // ---------------------------------------------------------------

        DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType> hsqlTypes = new DatabaseProductAttributeTypeMapping<>(null);
        // Keys are lowercased because every lookup lowercases the product name. In each template
        // the third and fifth arguments fill the slots processCreateLine uses for precision and
        // scale, and convertType treats them as flags: NO_LIMIT keeps the source value, null drops
        // it. Here VARCHAR2 loses its precision while NUMBER keeps it.
        databaseType.put("HSQL Database Engine".toLowerCase(), hsqlTypes);
        hsqlTypes.add("VARCHAR2", new DatabaseProductAttributeType("LONGVARCHAR", DatabaseProductAttributeType.NO_LIMIT, null, null, DatabaseProductAttributeType.NO_LIMIT, true, Types.LONGVARCHAR));
        hsqlTypes.add("NUMBER", new DatabaseProductAttributeType("NUMERIC", DatabaseProductAttributeType.NO_LIMIT, DatabaseProductAttributeType.NO_LIMIT, null, DatabaseProductAttributeType.NO_LIMIT, false, Types.BIGINT));
        hsqlTypes.add("DECIMAL", new DatabaseProductAttributeType("DECIMAL", DatabaseProductAttributeType.NO_LIMIT, DatabaseProductAttributeType.NO_LIMIT, null, DatabaseProductAttributeType.NO_LIMIT, false, Types.DECIMAL));
        hsqlTypes.add("DATE", DatabaseProductAttributeType.parseDBType("TIMESTAMP"));

        // ---------------------------------------------------------------

        DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType> db2Types = new DatabaseProductAttributeTypeMapping<>(null);
        // Unlike HSQL, DB2 keeps the VARCHAR2 precision and drops its scale, while NUMBER drops
        // the precision and keeps the scale.
        databaseType.put("DB2/NT".toLowerCase(), db2Types);
        db2Types.add("VARCHAR2", new DatabaseProductAttributeType("LONGVARCHAR", DatabaseProductAttributeType.NO_LIMIT, DatabaseProductAttributeType.NO_LIMIT, null, null, true, Types.LONGVARCHAR));
        db2Types.add("NUMBER", new DatabaseProductAttributeType("BIGINT", DatabaseProductAttributeType.NO_LIMIT, null, DatabaseProductAttributeType.NO_LIMIT, DatabaseProductAttributeType.NO_LIMIT, false, Types.BIGINT));
        db2Types.add("DATE", DatabaseProductAttributeType.parseDBType("TIMESTAMP"));

        // ---------------------------------------------------------------

        DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType> mysqlTypes = new DatabaseProductAttributeTypeMapping<>(null);
        // Besides plain VARCHAR2 there are separate keys written with a bracketed size; which
        // entry applies to a given source type is decided by resolveType.
        databaseType.put("mysql".toLowerCase(), mysqlTypes);
        mysqlTypes.add("VARCHAR2", new DatabaseProductAttributeType("TEXT", 65535L, DatabaseProductAttributeType.NO_LIMIT, null, null, true, Types.VARCHAR));
        mysqlTypes.add("VARCHAR2(65536)", new DatabaseProductAttributeType("LONGBLOB", DatabaseProductAttributeType.NO_LIMIT, DatabaseProductAttributeType.NO_LIMIT, null, null, true, Types.LONGVARCHAR));
        mysqlTypes.add("LONG(29)", new DatabaseProductAttributeType("LONGBLOB", 2147483648L, DatabaseProductAttributeType.NO_LIMIT, null, null, true, Types.LONGVARCHAR));
        mysqlTypes.add("NUMBER", new DatabaseProductAttributeType("BIGINT", 29L, DatabaseProductAttributeType.NO_LIMIT, null, DatabaseProductAttributeType.NO_LIMIT, false, Types.BIGINT));
        mysqlTypes.add("DATE", DatabaseProductAttributeType.parseDBType("TIMESTAMP"));

        // ---------------------------------------------------------------

        DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType> oracleTypes = new DatabaseProductAttributeTypeMapping<>(null);
        // These rules run the other way, from TEXT, BIGINT and TIMESTAMP to VARCHAR2, NUMBER and
        // DATE; the first two templates have null precision and scale, so converted columns lose
        // both.
        databaseType.put("oracle".toLowerCase(), oracleTypes);
        oracleTypes.add("TEXT", new DatabaseProductAttributeType("VARCHAR2", 2147483648L, null, null, null, true, Types.VARCHAR));
        oracleTypes.add("BIGINT", new DatabaseProductAttributeType("NUMBER", 40L, null, null, null, false, Types.BIGINT));
        oracleTypes.add("TIMESTAMP", DatabaseProductAttributeType.parseDBType("DATE"));

        // ---------------------------------------------------------------

        DatabaseProductAttributeTypeMapping<DatabaseProductAttributeType> sqlServerTypes = new DatabaseProductAttributeTypeMapping<>(null);
        databaseType.put("Microsoft SQL Server".toLowerCase(), sqlServerTypes);
        // Templates from parseDBType carry whatever precision and scale parseDBType sets for the
        // bare name, which decides whether convertType keeps the source values.
        sqlServerTypes.add("VARCHAR2", DatabaseProductAttributeType.parseDBType("TEXT"));
        sqlServerTypes.add("NUMBER", new DatabaseProductAttributeType("DECIMAL", DatabaseProductAttributeType.NO_LIMIT, DatabaseProductAttributeType.NO_LIMIT, null, DatabaseProductAttributeType.NO_LIMIT, false, Types.DECIMAL));
        sqlServerTypes.add("DATE", DatabaseProductAttributeType.parseDBType("DATETIME"));
    }

    /**
     * Processes a line create statement expression.
     *
     * @param product the database product to adapt the expression to.
     * @param lineStack the expression to adapt.
     */
    @SuppressWarnings("boxing")
    private void processCreateLine(String product, List<KeyValueHolder<SQLSymbolToken, Object>> lineStack)
    {
        // Reads one column definition by position: index 0 the column name, 1 the type value, and
        // optionally 2 LPAREN, 3 precision, 4 COMMA or RPAREN, 5 scale, 6 RPAREN, then the
        // separating COMMA or closing RPAREN.
        Long precision = null;
        Long scale = null;
        String type = "";

        // ------------------------------------------------------------

        if ((lineStack.size() > 1) && (lineStack.get(1).getValue() != null))
        {
            // Reached only when the second token has a value; other definitions are left
            // unchanged.
            type = (String) lineStack.get(1).getValue();

            if (lineStack.size() >= 5)
            {
                // Example: [price, NUMBER, (, 10, ,, 2, ), ,] has COMMA at index 4, so precision
                // 10 is read here and, with RPAREN at index 6, scale 2 below; [name, VARCHAR2, (,
                // 20, ), ,] gives precision 20 and no scale.
                if (SQLSymbolToken.LPAREN.equals(lineStack.get(2).getKey()) && (SQLSymbolToken.COMMA.equals(lineStack.get(4).getKey()) || SQLSymbolToken.RPAREN.equals(lineStack.get(4).getKey())))
                {
                    try
                    {
                        precision = Long.valueOf((String) lineStack.get(3).getValue());
                    }
                    catch (NumberFormatException e)
                    {
                        // A non-numeric value only logs a warning and leaves precision null, so
                        // the column is converted as if it had none.
                        log.warn("Could not parse precision (" + (String) lineStack.get(3).getValue() + ")!");
                    }
                }
                if ((lineStack.size() > 6) && SQLSymbolToken.RPAREN.equals(lineStack.get(6).getKey()) && SQLSymbolToken.COMMA.equals(lineStack.get(4).getKey()))
                {
                    try
                    {
                        scale = Long.valueOf((String) lineStack.get(5).getValue());
                    }
                    catch (NumberFormatException e)
                    {
                        log.warn("Could not parse scale (" + (String) lineStack.get(5).getValue() + ")!");
                    }
                }
            }

            // Wraps the parsed values in the slots convertType reads and converts without
            // clamping; without a rule for this product and type the same object comes back, so
            // the checks below see the parsed values.
            DatabaseProductAttributeType convertedType = convertType(product, new DatabaseProductAttributeType(type, null, precision, null, scale, true, null), false);
            // The bracket group is kept or rewritten when the result has a precision, unless that
            // precision is NO_LIMIT and the line gave none; otherwise the else branch removes it.
            if ((convertedType.getPrecision() != null) && (DatabaseProductAttributeType.NO_LIMIT.equals(convertedType.getPrecision()) == false || (precision != null)))
            {
                // When the precision is the NO_LIMIT constant, the values parsed from the line are
                // written back.
                if (convertedType.getPrecision() == DatabaseProductAttributeType.NO_LIMIT)
                {
                    if (lineStack.size() >= 5)
                    {
                        if (SQLSymbolToken.LPAREN.equals(lineStack.get(2).getKey()) && SQLSymbolToken.RPAREN.equals(lineStack.get(4).getKey()))
                        {
                            lineStack.get(3).setValue("" + precision);
                        }
                        else if ((lineStack.size() > 6) && SQLSymbolToken.LPAREN.equals(lineStack.get(2).getKey()) && SQLSymbolToken.COMMA.equals(lineStack.get(4).getKey()) && SQLSymbolToken.RPAREN.equals(lineStack.get(6).getKey()))
                        {
                            lineStack.get(3).setValue("" + precision);
                            lineStack.get(5).setValue("" + scale);
                        }
                    }
                }
                else
                {
                    if (lineStack.size() >= 5)
                    {
                        if (SQLSymbolToken.LPAREN.equals(lineStack.get(2).getKey()) && SQLSymbolToken.RPAREN.equals(lineStack.get(4).getKey()))
                        {
                            // A single-number group gets the converted precision; e.g. if the DB2
                            // VARCHAR2 template is resolved, VARCHAR2(20) keeps 20 and becomes
                            // LONGVARCHAR(20) once the type token is replaced below.
                            lineStack.get(3).setValue("" + convertedType.getPrecision());
                        }
                        else if ((lineStack.size() > 6) && SQLSymbolToken.LPAREN.equals(lineStack.get(2).getKey()) && SQLSymbolToken.COMMA.equals(lineStack.get(4).getKey()) && SQLSymbolToken.RPAREN.equals(lineStack.get(6).getKey()))
                        {
                            // A two-number group gets the parsed precision and scale written back.
                            lineStack.get(3).setValue("" + precision);
                            lineStack.get(5).setValue("" + scale);
                        }
                    }
                    else
                    {
                        // With no bracket group after the type, one is inserted; each add at index
                        // 2 lands in front of the tokens added before it, so the RPAREN ends up
                        // last and the LPAREN first.
                        lineStack.add(2, new KeyValueHolder<>(SQLSymbolToken.RPAREN, null));
                        lineStack.add(2, new KeyValueHolder<>(null, "" + convertedType.getPrecision()));

                        // Scale is inserted only when it is neither the NO_LIMIT constant nor
                        // null.
                        if ((convertedType.getScale() != DatabaseProductAttributeType.NO_LIMIT) && (convertedType.getScale() != null))
                        {
                            lineStack.add(2, new KeyValueHolder<>(SQLSymbolToken.COMMA, null));
                            lineStack.add(2, new KeyValueHolder<>(null, "" + convertedType.getScale()));
                        }

                        lineStack.add(2, new KeyValueHolder<>(SQLSymbolToken.LPAREN, null));
                    }
                }
            }
            else
            {
                // With no precision to show, the bracket group is dropped; each remove(2) shifts
                // the next token into index 2. Example: if the HSQL VARCHAR2 template is resolved,
                // [name, VARCHAR2, (, 20, ), ,] becomes [name, LONGVARCHAR, ,] after the type
                // replacement below.
                if (lineStack.size() >= 5)
                {
                    if (SQLSymbolToken.LPAREN.equals(lineStack.get(2).getKey()) && SQLSymbolToken.RPAREN.equals(lineStack.get(4).getKey()))
                    {
                        lineStack.remove(2);
                        lineStack.remove(2);
                        lineStack.remove(2);
                    }
                    else if ((lineStack.size() > 6) && SQLSymbolToken.LPAREN.equals(lineStack.get(2).getKey()) && SQLSymbolToken.COMMA.equals(lineStack.get(4).getKey()) && SQLSymbolToken.RPAREN.equals(lineStack.get(6).getKey()))
                    {
                        // Five removals drop LPAREN, precision, COMMA, scale and RPAREN.
                        lineStack.remove(2);
                        lineStack.remove(2);
                        lineStack.remove(2);
                        lineStack.remove(2);
                        lineStack.remove(2);
                    }
                }
            }

            // The type token becomes a value-only token (null key) holding the converted name, or
            // the original name when no rule applied.
            lineStack.set(1, new KeyValueHolder<SQLSymbolToken, Object>(null, convertedType.getType()));
        }
    }
}
