package torvatra.parser.language.sql.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.ITable;
import torvatra.model.database.impl.DBAttributeImpl;
import torvatra.parser.language.sql.SQLInterpreter;
import torvatra.parser.language.sql.SQLSymbolToken;
import torvatra.parser.language.sql.statements.SQLAlterStatement;
import torvatra.parser.language.sql.statements.SQLDeleteStatement;
import torvatra.parser.language.sql.statements.SQLDropStatement;
import torvatra.parser.language.sql.statements.SQLInsertStatement;
import torvatra.parser.language.sql.statements.SQLSelectStatement;
import torvatra.parser.language.sql.statements.SQLStatement;
import torvatra.parser.language.sql.statements.SQLUpdateStatement;
import torvatra.parser.language.sql.statements.elements.AbstractSQLHelper;
import torvatra.parser.language.sql.statements.elements.ColumnNameData;
import torvatra.parser.language.sql.statements.elements.SQLFrom;
import torvatra.parser.language.sql.statements.elements.SQLWith;
import torvatra.util.KeyValueHolder;

/**
 * Interprets and helps to find out the columns which can be accessed via indexes; in other words those columns are
 * allowed to be used in the where clause.
 * @see SQLStatement
 * @see IDatabaseRepository
 */
public class SQLInterpreterIndexUtil
{
    /** log handler */
    private static Logger log = Logger.getLogger(SQLInterpreterIndexUtil.class);

    /** single instance of the class */
    private static SQLInterpreterIndexUtil instance = new SQLInterpreterIndexUtil();

    /**
     *  private constructor
     */
    private SQLInterpreterIndexUtil()
    {
        // do nothing
    }

    /**
     * @return the single instance of the class
     */
    public static SQLInterpreterIndexUtil getInstance()
    {
        // The instance is created when the class is initialised, so every caller shares it and no
        // lazy setup or locking is needed.
        return instance;
    }

    /**
     * Gets all index information of a SQL statement.<br>
     * The return list has to be readed that way:
     * <pre>
     *   The outer list contains for each where clause the list of columns it can access via indexes.<br>
     *   The inner list contains the list of indexes which can be accessed by the expression chain.
     * </pre>
     * 
     * @param logInfo the log information to log the right context
     * @param databaseRepository the database repository
     * @param interpreter the SQLInterpreter
     * @param parentSQLWith the parent with statement (can be null)
     * @param sqlStatement the SQL statement for which the index information shall be calculated
     * @return the information of the index access.<br> The outer list contains for each where clause the list of indexes it can access.<br>
     * The inner list contains the list of indexes which can be accessed by the expression chain.<br>
     */
    public List<List<IDBAttribute>> resolveIndexAccess(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, SQLWith parentSQLWith, SQLStatement sqlStatement)
    {
        // get/create the with statement
        List<List<IDBAttribute>> accessList = new ArrayList<List<IDBAttribute>>();
        // The with context is resolved once here and passed to every branch except insert, which
        // resolves its own.
        SQLWith sqlWith = SQLInterpreterUtil.getInstance().selectSQLWith(parentSQLWith, sqlStatement);

        // select the correct sql statement
        if (sqlStatement instanceof SQLSelectStatement)
        {
            // do select
            SQLSelectStatement stmnt = (SQLSelectStatement) sqlStatement;
            resolveIndexAccess(logInfo, databaseRepository, interpreter, accessList, stmnt.getWhere(), sqlWith, stmnt.getFrom());
        }
        else if (sqlStatement instanceof SQLInsertStatement)
        {
            // do insert: only the embedded select can be resolved
            SQLInsertStatement stmnt = (SQLInsertStatement) sqlStatement;
            // An insert without an embedded select yields the empty list created above.
            if (stmnt.getSelectStatement() != null)
            {
                // The nested result is returned directly, so the select brings its own with
                // context, derived from the parent.
                return resolveIndexAccess(logInfo, databaseRepository, interpreter, parentSQLWith, stmnt.getSelectStatement());
            }
            // else: we can not do anything
        }
        else if (sqlStatement instanceof SQLUpdateStatement)
        {
            // do update
            SQLUpdateStatement stmnt = (SQLUpdateStatement) sqlStatement;

            // An update has no from element, so one is built from its single table name; without
            // it no column could be matched to a table.
            SQLFrom from = new SQLFrom();
            from.addEntityName(stmnt.getTableName());

            resolveIndexAccess(logInfo, databaseRepository, interpreter, accessList, stmnt.getWhere(), sqlWith, from);
        }
        else if (sqlStatement instanceof SQLDeleteStatement)
        {
            // do delete
            SQLDeleteStatement stmnt = (SQLDeleteStatement) sqlStatement;
            resolveIndexAccess(logInfo, databaseRepository, interpreter, accessList, stmnt.getWhere(), sqlWith, stmnt.getFrom());
        }
        else if (sqlStatement instanceof SQLAlterStatement)
        {
            // do alter
            SQLAlterStatement stmnt = (SQLAlterStatement) sqlStatement;
            // With a null from no table is resolved, so the list added for the parameters only
            // holds nothing; nested selects still add their own lists.
            resolveIndexAccess(logInfo, databaseRepository, interpreter, accessList, stmnt.getParameters(), sqlWith, null);
        }
        else if (sqlStatement instanceof SQLDropStatement)
        {
            // do drop
            SQLDropStatement stmnt = (SQLDropStatement) sqlStatement;
            resolveIndexAccess(logInfo, databaseRepository, interpreter, accessList, stmnt.getParameters(), sqlWith, null);
        }
        else
        {
            // no valid SQL statement
            log.error(logInfo, "Unknown SQL statement: " + sqlStatement.getMethodName());
        }

        // Unknown statements also return an empty list rather than null.
        return accessList;
    }

    /**
     * Helper method to resolve index access for a given where clause.
     *
     * @param logInfo the log information to log the right context
     * @param databaseRepository the database repository
     * @param interpreter the SQLInterpreter
     * @param indexAccess the index access list to update
     * @param whereClause the where clause to add
     * @param parentSQLWith the parent with
     * @param from the from element with the referenced tables (can be null)
     */
    private void resolveIndexAccess(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, List<List<IDBAttribute>> indexAccess, AbstractSQLHelper whereClause, SQLWith parentSQLWith, SQLFrom from)
    {
        // get all table names
        List<String> tableNames = (from != null) ? from.getEntityNames() : new ArrayList<String>();
        // Tables are resolved once per where clause, before the expressions are checked against
        // them.
        List<ITable> tables = new ArrayList<ITable>();
        // Without a repository no table resolves and no column qualifies.
        if (databaseRepository != null)
        {
            for (String name : tableNames)
            {
                try
                {
                    // A failing lookup only skips that table, so one unknown name does not stop
                    // the others from being checked. A name "SCHEMA.TABLE" is split as
                    // existColumnName does.
                    int idx = name.indexOf('.');
                    tables.add(databaseRepository.getTable((idx > 0) ? name.substring(0, idx) : null, (idx > 0) ? name.substring(idx + 1) : name));
                }
                catch (Exception e)
                {
                    log.warn(logInfo, "Could not resolve table '"+ name +"'!");
                }
            }
        }

        // A null where clause adds no entry at all, so the outer list holds one entry per present
        // where clause.
        if (whereClause != null)
        {
            // we have a where clause; so let's look for all indexes
            // iterate through all expressions of the where clause
            SQLInterpreterUtil util = SQLInterpreterUtil.getInstance();
            List<IDBAttribute> currentList = new ArrayList<IDBAttribute>();
            // Each expression is a holder whose key is a token, or whose value is a column
            // expression when the key is null.
            Iterator it = whereClause.getExpressions().iterator();
            while (it.hasNext())
            {
                KeyValueHolder expression = (KeyValueHolder) it.next();
                if (expression.getKey() != null)
                {
                    // token
                    SQLSymbolToken token = (SQLSymbolToken) expression.getKey();
                    // The nested select is resolved against its own from, not the enclosing
                    // tables. Its list is added before the enclosing list, so inner where clauses
                    // come first in the result.
                    if (SQLSymbolToken.SELECT.equals(token))
                    {
                        // do select
                        SQLSelectStatement stmnt = (SQLSelectStatement) expression.getValue();
                        SQLWith sqlWith = SQLInterpreterUtil.getInstance().selectSQLWith(parentSQLWith, stmnt);
                        resolveIndexAccess(logInfo, databaseRepository, interpreter, indexAccess, stmnt.getWhere(), sqlWith, stmnt.getFrom());
                    }
                }
                else if (expression.getValue() != null)
                {
                    // value
                    ColumnNameData columnNameData = util.getColumnNameData(logInfo, databaseRepository, interpreter, expression.getValue(), parentSQLWith, from);
                    // A column is kept only if at least one resolved table has an attribute of
                    // that name.
                    ITable table = checkColumnName(tables, columnNameData);
                    if (table != null)
                    {
                        IDBAttribute attr = new DBAttributeImpl(columnNameData.getColumnName(), table);
                        attr.setAlias(columnNameData.getColumnAlias());
                        attr.setTypeName(columnNameData.getColumnNameDataType());

                        // Duplicates are not filtered, so a column used twice in one where clause
                        // appears twice.
                        currentList.add(attr);
                    }
                }
            }

            // add the current list
            indexAccess.add(currentList);
        }
    }

    /**
     * @param tables
     * @param columnNameData
     * @return the first table the column is part of; <code>null</code> if it is part of none!
     */
    private ITable checkColumnName(List<ITable> tables, ColumnNameData columnNameData)
    {
        for (ITable table : tables)
        {
            // Null tables and column data without a name are skipped instead of failing.
            if ((table != null) && (columnNameData != null) && (columnNameData.getColumnName() != null))
            {
                // Any one table holding the name is enough. The table qualifier or alias of the
                // column is not compared.
                if (table.hasAttribute(columnNameData.getColumnName()) == true)
                {
                    return table;
                }
            }
        }
        return null;
    }
}
