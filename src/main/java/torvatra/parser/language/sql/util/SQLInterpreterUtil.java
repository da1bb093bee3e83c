package torvatra.parser.language.sql.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.database.IDBAttribute;
import torvatra.model.database.IDatabaseRepository;
import torvatra.model.database.ITable;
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
import torvatra.parser.language.sql.statements.elements.ColumnNameDataHandler;
import torvatra.parser.language.sql.statements.elements.SQLFrom;
import torvatra.parser.language.sql.statements.elements.SQLHaving;
import torvatra.parser.language.sql.statements.elements.SQLSet;
import torvatra.parser.language.sql.statements.elements.SQLWhere;
import torvatra.parser.language.sql.statements.elements.SQLWith;
import torvatra.util.KeyValueHolder;
import torvatra.util.RegularExpressionHolder;
import torvatra.util.StringHelper;
import torvatra.util.generator.util.FileGeneratorUtil;

/**
 * Util to search for input parameters in SQL statements.
 * 
 */
public class SQLInterpreterUtil
{
  /** The logger. */
  private static Logger log = Logger.getLogger(SQLInterpreterUtil.class);
  
  /** Singleton. */
  private static SQLInterpreterUtil instance = new SQLInterpreterUtil();
  
  /** Search holder for input fields in an SQL statement. */
  private final RegularExpressionHolder sqlReplaceHolder = new RegularExpressionHolder("('?&\\d+'?)|(\\?)"); // analyse &x or ?

  /**
   * Constructor.
   */
  private SQLInterpreterUtil()
  {
    // singleton
  }
  
  /**
   * Get the singleton.
   * 
   * @return the singleton.
   */
  public static SQLInterpreterUtil getInstance()
  {
    return instance;
  }

  /**
   * Searches for all input parameters in the given SQL statement.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param parameters the map with the results: parameter names to column names.
   * @param emptyParameters the list of parameters that could not be resolved.
   * @param parentSQLWith the parent of the SQL with context. Could be null.
   * @param sqlStatement the SQL statement to check for input parameters.
   */
  public void searchSQLInputParameters(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, Map<Long, List<ColumnNameData>> parameters, List<Long> emptyParameters, SQLWith parentSQLWith, SQLStatement sqlStatement)
  {
    // The WITH context is chosen once here and passed down, so nested statements inherit it unless
    // they define their own.
    SQLWith sqlWith = selectSQLWith(parentSQLWith, sqlStatement); // own or parent SQL with context
    if(sqlStatement instanceof SQLSelectStatement)
    {
      searchSelectSQLInputParameters(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlWith, (SQLSelectStatement)sqlStatement);
    }
    else if(sqlStatement instanceof SQLInsertStatement)
    {
      searchInsertSQLInputParameters(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlWith, (SQLInsertStatement)sqlStatement);
    }
    else if(sqlStatement instanceof SQLUpdateStatement)
    {
      searchUpdateSQLInputParameters(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlWith, (SQLUpdateStatement)sqlStatement);
    }
    else if(sqlStatement instanceof SQLDeleteStatement)
    {
      searchDeleteSQLInputParameters(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlWith, (SQLDeleteStatement)sqlStatement);
    }
    else if(sqlStatement instanceof SQLAlterStatement)
    {
      searchSQLInputParametersInWhere(logInfo, databaseRepository, interpreter, parameters, emptyParameters, ((SQLAlterStatement)sqlStatement).getParameters(), sqlWith, null);
    }
    else if(sqlStatement instanceof SQLDropStatement)
    {
      searchSQLInputParametersInWhere(logInfo, databaseRepository, interpreter, parameters, emptyParameters, ((SQLDropStatement)sqlStatement).getParameters(), sqlWith, null);
    }
    else
    {
      // Unknown statement kinds are only logged, and no parameters are added for them.
      log.error(logInfo, "Unknown SQL statement: " + sqlStatement.getMethodName()); // TODO: other statements? or field replacement
    }
  }
  
  
  /**
   * Retrieve the column name data.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param columnName the column name.
   * @param with the with statement. Could be null
   * @param from the from statement.
   * @return the found data.
   */
  public ColumnNameData getColumnNameData(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, Object columnName, SQLWith with, SQLFrom from)
  {
    // The column name may be a String or a select statement. It is turned into text by string
    // concatenation, so a null becomes the text "null".
    ColumnNameData data = ColumnNameDataHandler.createColumnNameData(logInfo, "" + columnName, "" + columnName, null);
    if(from != null)
    {
      // When the name is the text "null" but an alias exists, the data is rebuilt from the alias.
      if ("null".equalsIgnoreCase(data.getColumnName()) && data.getColumnAlias() != null && !data.getColumnAlias().isEmpty())
      {
        // swap: columnName is an alias
        data = ColumnNameDataHandler.createColumnNameData(logInfo, "" + data.getColumnAlias(), "" + data.getColumnAlias(), null);
      }
      
      List<String> alias = data.getTableAlias();
      String tableName = null;
      if(alias != null && alias.size() > 0)
      {
        log.debug(logInfo, "Try to resolve alias: " + columnName + " (" + alias + ")...");
        // A table alias is resolved through the WITH context and the FROM entries. The result may
        // be null and is added as it is.
        tableName = resolveEntityName(logInfo, databaseRepository, interpreter, with, from, "" + columnName, alias);
        log.debug(logInfo, "Alias resolved: " + tableName);
        data.addTableName(tableName);
      }
      else
      {
        List<String> list = from.getEntityNames();
        if(!list.isEmpty())
        {
          // Entities are tried from the last to the first, stopping at the first non-null name.
          for(int i=list.size() -1; i >= 0 && tableName == null; --i)
          {
            tableName = list.get(i);
            String schemaName = null;
            if(tableName != null && tableName.contains("."))
            {
              // A qualified name such as "s.t" is split into schema "s" and table "t".
              schemaName = FileGeneratorUtil.cutClassNameFromPackage(tableName);
              tableName = FileGeneratorUtil.cutPackageName(tableName);
            }
  
            if(tableName != null)
            {
              // A name counts as a real table when the repository knows it or when there is no
              // WITH context at all. Only otherwise is it looked up among the WITH alias elements.
              if(databaseRepository.existTable(schemaName, tableName) || with == null || with.isEmpty())
              {
                if(schemaName != null && !schemaName.isEmpty())
                {
                  data.addTableName(schemaName + "." + tableName);
                }
                else
                {
                  data.addTableName(tableName);
                }
              }
              else
              {
                int j = 0;
                // this is a with context
                for(SQLWith.SQLWithAliasElement e : with.getSQLWithAliasElementList(true))
                {
                  // The counter is raised before getSubWith, so sub-WITH indices start at 1.
                  // resolveSQLWithEntity uses the same numbering.
                  j++;
                  SQLWith subWith = with.getSubWith(j);
                  if(tableName.equalsIgnoreCase(e.getName()))
                  {
                    log.debug(logInfo, "Try to resolve in with [" + e.getName() + "] / " + tableName + " (" + columnName + ")...");
                    // This resolves the column recursively inside the matching WITH element's own
                    // FROM. Its table names and aliases are then merged into the result.
                    ColumnNameData s = getColumnNameData(logInfo, databaseRepository, interpreter, columnName, subWith, e.getSelectStatement().getFrom());
                    if(s != null && s.getTableNames() != null && !s.getTableNames().isEmpty())
                    {
                      for(String t : s.getTableNames())
                      {
                        data.addTableName(t);
                      }
                    }
                    if(s != null && s.getTableAlias() != null && !s.getTableAlias().isEmpty())
                    {
                      for(String a : s.getTableAlias())
                      {
                        data.addTableAlias(a);
                      }
                    }
                  }
                }
              }
            }
          }
        }
      }
    }

    log.debug("Result: " + data);
    return data;
  }
  
  /**
   * Resolve the entity name with the given column and the given table alias name.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param parentSQLWith the SQLWith statement.
   * @param from the SQLFrom statement.
   * @param columnName the column name. Could be null.
   * @param alias the table alias.
   * @return the entity name. Could be null if the same name was not found.
   */
  public String resolveEntityName(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, SQLWith parentSQLWith, SQLFrom from, String columnName, List<String> alias)
  {
    log.debug(logInfo, "Resolve entity name of column " + columnName + " (" + alias + ", " + from.getFromEntries() + ")...");
    if(alias != null && alias.size() > 0)
    {
      // First: resolve directly in the given columnName (may be a with child element)
      if(parentSQLWith != null && !parentSQLWith.isEmpty())
      {
        // WITH elements are searched before the FROM entries. The first table name found there
        // wins.
        ColumnNameData columnNameData = resolveSQLWithEntity(logInfo, databaseRepository, interpreter, parentSQLWith, columnName);
        if(columnNameData != null)
        {
          String result = null;
          if(columnNameData != null && columnNameData.getTableNames().size() > 0)
          {
            result = columnNameData.getTableNames().get(0);
          }
          if(result != null)
          {
            log.debug(logInfo, "    ->Hit found: " + result);
            return result;
          }
        }
      }
      
      // Second: from child statements
      if(from.getFromEntries() == null)
      {
        log.debug(logInfo, "  ->quit, no entities to check");
        return null;
      }
      for(SQLFrom.SQLFromEntry entry : from.getFromEntries())
      {
        String entityAlias = entry.getAlias();
        // Entries are checked in order, and the first one whose alias matches one of the given
        // aliases wins. The comparison ignores case.
        if(entityAlias != null && entry.isEntityName()) // simple alias or alias of joins
        {
          log.debug(logInfo, "  Resolve entity alias " + entityAlias + "...");
          for(String a : alias)
          {
            if(entityAlias.equalsIgnoreCase(a))
            {
              log.debug(logInfo, "    ->Hit found: " + entry.getEntity());
              return entry.getEntity();
            }
          }
        }
        else if(entityAlias != null && entry.isSelectStatement())
        {
          log.debug(logInfo, "  Resolve in select statement (" + entityAlias + "/" + alias + ")...");
          // check directly in the sub from
          for(String a : alias)
          {
            log.debug(logInfo, "  Resolve alias '" + a + "'...");
            // For a sub-select, the alias is first looked up in the sub-select's own FROM. Only
            // then is a select bound to that alias resolved through the interpreter.
            String result = ((SQLFrom.SQLFromSelectEntry)entry).getSelectStatement().getFrom().resolveAliasName(a);
            if(result != null)
            {
              log.debug(logInfo, "    ->Hit found: " + result);
              return result;
            }
            SQLSelectStatement selectStatement = from.resolveSelect(a);
            log.debug(logInfo, "    ->Resolved select statement of alias " + a + ": " + selectStatement);
            if(selectStatement != null && columnName != null)
            {
              // using a sub select
              String columnIdentifier = columnName;
              if(!columnName.equals(a) && columnName.startsWith(a))
              {
                // The alias prefix and its dot are stripped before resolving inside the
                // sub-select. For example, "t.col" with alias "t" becomes "col".
                columnIdentifier = StringHelper.trimLeft(columnName.substring(a.length()), '.');
              }
              SQLWith sqlWith = getInstance().selectSQLWith(parentSQLWith, selectStatement);
              log.increaseHierarchyLevel(logInfo);
              KeyValueHolder<String, String> r = interpreter.resolveEntityName(databaseRepository, columnIdentifier, sqlWith, selectStatement, a);
              log.decreaseHierarchyLevel(logInfo);
              log.debug(logInfo, "      ->Result: " + r);
              if(r != null && r.getKey() != null)
              {
                log.debug(logInfo, "      ->Hit found: " + r.getKey());
                return r.getKey();
              }
            }
          }
          
          
          // is a sub element
          String columnIdentifier = columnName;
          // If no given alias matched, the column is resolved inside the sub-select named by this
          // entry's own alias.
          if(!columnName.equals(entityAlias) && columnName.startsWith(entityAlias))
          {
            columnIdentifier = StringHelper.trimLeft(columnName.substring(entityAlias.length()), '.');
          }
          SQLSelectStatement selectStatement = from.resolveSelect(entityAlias);
          SQLWith sqlWith = getInstance().selectSQLWith(parentSQLWith, selectStatement);
          KeyValueHolder<String, String> r = interpreter.resolveEntityName(databaseRepository, columnIdentifier, sqlWith, selectStatement, entityAlias);
          log.debug(logInfo, "    ->Result: " + r);
          if(r != null && r.getKey() != null)
          {
            log.debug(logInfo, "    ->Hit found: " + r.getKey());
            return r.getKey();
          }
        }
        else if(entityAlias != null && entry.isJoin())
        {
          for(String a : alias)
          {
            if(entityAlias.equalsIgnoreCase(a))
            {
              log.debug(logInfo, "    ->Hit found: " + ((SQLFrom.SQLFromJoinEntry)entry).getJoinDataHeader());
              return ((SQLFrom.SQLFromJoinEntry)entry).getJoinDataHeader();
            }
          }
        }
        else
        {
          log.debug(logInfo, "Unhandeld case: " + columnName + ": " + entry.isSelectStatement() + "/" + entry.isJoin() + "/" + entry.isEntityName() + "/" + entry.getAlias());
          // This is the fallback for entries without an alias or of any other kind: the FROM part
          // resolves the column name directly.
          String result = from.resolveEntityName(columnName);
          if(result != null)
          {
            log.debug(logInfo, "    ->Hit found: " + result);
            return result;
          }
        }
      }
      log.debug(logInfo, "  ->Column " + columnName + " (" + alias + ") not found in " + from.getFromEntries() + " or in " + parentSQLWith);
    }
    else
    {
      log.debug(logInfo, "  ->quit, no alias to check");
    }
    return null;
  }
  
  /**
   * Resolves the with statement definition.<br>
   * Looks for the element name and fetches the column names.<br>
   * However, could go into a recursive ....
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param sqlWith the SQL with context.
   * @param columnName the column name to search.
   * @return the found column name data. Could be null.
   */
  public ColumnNameData resolveSQLWithEntity(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, SQLWith sqlWith, String columnName)
  {
    if(sqlWith == null)
    {
      return null;
    }
    String entityName = "";
    String attrName = "";
    // Only a name with a dot after its first character is split into a WITH element name and an
    // attribute. Otherwise both parts stay empty.
    if(columnName.indexOf('.') > 0)
    {
      attrName = FileGeneratorUtil.cutPackageName(columnName);
      entityName = FileGeneratorUtil.cutClassNameFromPackage(columnName);
    }
    log.debug(logInfo, "Check SQL with " + sqlWith + "...");
    int i=0;
    for(SQLWith.SQLWithAliasElement e : sqlWith.getSQLWithAliasElementList(true))
    {
      i++;
      if(entityName != null && entityName.equalsIgnoreCase(e.getName()))
      {
        // The counter is raised before use, so the sub-WITH index starts at 1, as in
        // getColumnNameData.
        SQLWith subWith = sqlWith.getSubWith(i);
        log.debug(logInfo, "Check SQL with " + e.getName() + "..." + e.getSelectStatement().getFrom());
        
        List<String> aliasList = e.getSelectStatement().getFrom().getAlias();
        if(aliasList == null)
        {
          aliasList = new ArrayList<>();
        }
        // FIXE: is this required?
        aliasList.add(e.getName()); // recursive ...
        
        String result = null;
        ColumnNameData columnNameData = getColumnNameData(logInfo, databaseRepository, interpreter, attrName, subWith, e.getSelectStatement().getFrom());
        if(columnNameData != null && columnNameData.getTableNames().size() > 0)
        {
          result = columnNameData.getTableNames().get(0);
        }
        
        // An element is returned only when it yields at least one table name. Otherwise the
        // remaining elements are tried.
        if(result != null)
        {
          log.debug(logInfo, "    ->Hit found (with -> " + e.getName() + "): " + result);
          return columnNameData;
        }
      }
    }
    return null;
  }
  
  /**
   * Calculates the SQLWith element.
   * 
   * @param sqlWith the parent SQL with.
   * @param sqlStatement the SQL statement to check.
   * @return the SQL with instance of the statement or the parent SQL with.
   */
  public SQLWith selectSQLWith(SQLWith sqlWith, SQLStatement sqlStatement)
  {
    SQLWith with = sqlWith;
    // The statement's own WITH replaces the parent's only when it is non-empty. Otherwise the
    // parent, possibly null, is kept.
    if(sqlStatement != null && sqlStatement.getWith() != null && !sqlStatement.getWith().isEmpty())
    {
      with = sqlStatement.getWith();
    }
    return with;
  }

  /**
   * Searches for all input parameters in a select SQL statement.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param parameters the map with the results: parameter names to column names.
   * @param emptyParameters the list of parameters that could not be resolved.
   * @param parentSQLWith the parent of the SQL with context. Could be null.
   * @param sqlStatement the select statement to check for input parameters. Could be null.
   */
  private void searchSelectSQLInputParameters(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, Map<Long, List<ColumnNameData>> parameters, List<Long> emptyParameters, SQLWith parentSQLWith, SQLSelectStatement sqlStatement)
  {
    if(sqlStatement == null)
    {
      return;
    }
    SQLWith sqlWith = selectSQLWith(parentSQLWith, sqlStatement); // own or parent SQL with context
    if(sqlStatement.getFrom() != null && sqlStatement.getFrom().getFromEntries() != null)
    {
      // The traversal order here matters: FROM sub-selects first, then WHERE, ORDER BY, GROUP BY,
      // HAVING and UNION. Each "?" is numbered from the keys already collected, so reordering
      // these steps renumbers the placeholders.
      searchSQLInputParametersInFrom(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlStatement.getWhere(), sqlWith, sqlStatement.getFrom());
    }
    
    if(sqlStatement.getWhere() != null)
    {
      searchSQLInputParametersInWhere(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlStatement.getWhere(), sqlWith, sqlStatement.getFrom());
    }
    if(sqlStatement.getOrderBy() != null)
    {
      searchSQLInputParametersInWhere(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlStatement.getOrderBy(), sqlWith, sqlStatement.getFrom());
    }

    if(sqlStatement.getGroupBy() != null)
    {
      searchSQLInputParametersInWhere(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlStatement.getGroupBy(), sqlWith, sqlStatement.getFrom());
    }
    
    if(sqlStatement.getHaving() != null)
    {
      searchSQLInputParametersInWhere(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlStatement.getHaving(), sqlWith, sqlStatement.getFrom());
    }
    
    if(sqlStatement.getUnion() != null)
    {
      // The UNION branch is searched with this statement's WITH context.
      searchSelectSQLInputParameters(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlWith, sqlStatement.getUnion().getSelectStatement());
    }
  }

  /**
   * Searches for all input parameters in an insert SQL statement.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param parameters the map with the results: parameter names to column names.
   * @param emptyParameters the list of parameters that could not be resolved.
   * @param parentSQLWith the parent of the SQL with context. Could be null.
   * @param sqlStatement the insert statement to check for input parameters.
   */
  private void searchInsertSQLInputParameters(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, Map<Long, List<ColumnNameData>> parameters, List<Long> emptyParameters, SQLWith parentSQLWith, SQLInsertStatement sqlStatement)
  {
    // select ...
    SQLSelectStatement selectStatement = sqlStatement.getSelectStatement();
    if(selectStatement != null)
    {
      SQLWith sqlWith = selectSQLWith(parentSQLWith, sqlStatement); // own or parent SQL with context
      searchSQLInputParameters(logInfo, databaseRepository, interpreter, parameters, emptyParameters, sqlWith, selectStatement);
    }

    // fetch attribut names
    List<String> columnNames = sqlStatement.getColumnNames();
    String tableName = sqlStatement.getTableName();
    // Column names are read from the repository only when the insert lists none. The lookup passes
    // no schema.
    if(databaseRepository != null && (columnNames == null || columnNames.isEmpty()))
    {
      ITable table = null;
      try
      {
        table = databaseRepository.getTable(null, tableName);
      }
      catch (Exception e)
      {
        log.warn(logInfo, "Could not get meta data of table: '" + tableName + "' (" + e.getMessage() + ")!"); // TODO: warning for statements without entity name
        // If the table metadata cannot be read, the value mapping is skipped entirely.
        return;
      }
      
      columnNames = new ArrayList<>();
      for(IDBAttribute attr : table.getAttributes())
      {
        columnNames.add(attr.getName());
      }
    }
    
    List values = sqlStatement.getValues();
    // Values are matched to columns by position. Extra values are ignored, and if there are fewer
    // values than columns nothing is mapped.
    if(values != null && columnNames != null && values.size() >= columnNames.size())
    {
      for(int i=0; i < columnNames.size(); ++i)
      {
        String columnName = columnNames.get(i);
        String parameter = (String)values.get(i);
        addToParameters(logInfo, parameters, columnName, parameter, tableName);
      }
    }
  }

  /**
   * Searches for all input parameters in an update SQL statement.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param parameters the map with the results: parameter names to column names.
   * @param emptyParameters the list of parameters that could not be resolved.
   * @param parentSQLWith the parent of the SQL with context. Could be null.
   * @param sqlStatement the update statement to check for input parameters.
   */
  private void searchUpdateSQLInputParameters(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, Map<Long, List<ColumnNameData>> parameters, List<Long> emptyParameters, SQLWith parentSQLWith, SQLUpdateStatement sqlStatement)
  {
    SQLSet updateValues = sqlStatement.getUpdateValues();
    
    if(updateValues == null)
    {
      log.error(logInfo, "Invalid update statement!");
      return;
    }
    
    SQLWith sqlWith = selectSQLWith(parentSQLWith, sqlStatement); // own or parent SQL with context
    // The update's target table is wrapped in a FROM part so that the SET and WHERE columns can
    // resolve against it.
    SQLFrom from = new SQLFrom();
    from.addEntityName(sqlStatement.getTableName());
    
    // The SET list is walked with the same expression scanner used for WHERE clauses.
    searchSQLInputParametersInWhere(logInfo, databaseRepository, interpreter, parameters, emptyParameters, updateValues, sqlWith, from);
    
    SQLWhere whereClause = sqlStatement.getWhere();
    if(whereClause != null)
    {
      searchSQLInputParametersInWhere(logInfo, databaseRepository, interpreter, parameters, emptyParameters, whereClause, sqlWith, from);
    }
  }

  /**
   * Searches for all input parameters in an delete SQL statement.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param parameters the map with the results: parameter names to column names.
   * @param emptyParameters the list of parameters that could not be resolved.
   * @param parentSQLWith the parent of the SQL with context. Could be null.
   * @param sqlStatement the delete statement to check for input parameters. 
   */
  private void searchDeleteSQLInputParameters(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, Map<Long, List<ColumnNameData>> parameters, List<Long> emptyParameters, SQLWith parentSQLWith, SQLDeleteStatement sqlStatement)
  {
    SQLWith sqlWith = selectSQLWith(parentSQLWith, sqlStatement); // own or parent SQL with context
    SQLWhere whereClause = sqlStatement.getWhere();
    if(whereClause == null)
    {
      // no where clause, nothing to check
      return;
    }
    searchSQLInputParametersInWhere(logInfo, databaseRepository, interpreter, parameters, emptyParameters, whereClause, sqlWith, sqlStatement.getFrom());
  }
  
  /**
   * Analyse the from part of the statement.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param parameters the map with the results: parameter names to column names.
   * @param emptyParameters the list of parameters that could not be resolved.
   * @param whereClause the where part of the statement.
   * @param with the SQL with context.
   * @param from the from statement to check for input parameters.
   */
  private void searchSQLInputParametersInFrom(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, Map<Long, List<ColumnNameData>> parameters, List<Long> emptyParameters, AbstractSQLHelper whereClause, SQLWith with, SQLFrom from)
  {
    for(SQLFrom.SQLFromEntry fromEntry : from.getFromEntries())
    {
      if(fromEntry.isSelectStatement())
      {
        // a sub select in from
        SQLSelectStatement stmnt = ((SQLFrom.SQLFromSelectEntry)fromEntry).getSelectStatement();
        // Only sub-selects in FROM are searched, and plain table entries are skipped. The WITH
        // context is passed on unchanged.
        searchSelectSQLInputParameters(logInfo, databaseRepository, interpreter, parameters, emptyParameters, with, stmnt);
      }
    }
  }
  
  /**
   * Analyse the where part of the statement.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param parameters the map with the results: parameter names to column names.
   * @param emptyParameters the list of parameters that could not be resolved.
   * @param whereClause the where part to check for input parameters.
   * @param with the SQL with context.
   * @param from the from statement.
   */
  private void searchSQLInputParametersInWhere(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, Map<Long, List<ColumnNameData>> parameters, List<Long> emptyParameters, AbstractSQLHelper whereClause, SQLWith with, SQLFrom from)
  {
    SQLSymbolToken token;
    Stack<Object> tokenStack = new Stack<>();
    log.debug(logInfo, "Check where part...");
    for(Iterator<KeyValueHolder<SQLSymbolToken, Object>> it=whereClause.getExpressions().iterator(); it.hasNext(); )
    {
      KeyValueHolder<SQLSymbolToken, Object> expression = it.next();
      if(expression.getKey() != null)
      {
        log.debug(logInfo, "Check key " + expression);
        token = expression.getKey();
        // Every token is kept on the stack so that searchLastItemInStack can walk back from a
        // parameter to the column it is compared with.
        tokenStack.push(token);
        if(SQLSymbolToken.SELECT.equals(token))
        {
          // A sub-select inside the clause is searched recursively with the current WITH context.
          searchSQLInputParameters(logInfo, databaseRepository, interpreter, parameters, emptyParameters, with, (SQLSelectStatement)expression.getValue());
        }
        else if(SQLSymbolToken.HAVING.equals(token))
        {
          searchSQLInputParametersInWhere(logInfo, databaseRepository, interpreter, parameters, emptyParameters, (SQLHaving)expression.getValue(), with, from);
        }
        else if(SQLSymbolToken.IN.equals(token))
        {
          log.debug(logInfo, "Input function IN found.");
          searchSQLInputParametersInFunction(logInfo, databaseRepository, interpreter, parameters, emptyParameters, tokenStack, searchLastItemInStack(tokenStack), it, with, from, true);
          // The stack is cleared after the function so the next comparison does not pick up
          // operands from this one.
          tokenStack.clear();
        }
        else if(SQLSymbolToken.BETWEEN.equals(token))
        {
          log.debug(logInfo, "Input function BETWEEN found.");
          // The column operand is taken once and reused for both bounds of "x BETWEEN a AND b".
          Object object = searchLastItemInStack(tokenStack);
          // With isMultiplier false and no opening parenthesis, this call consumes exactly one
          // expression: the lower bound.
          searchSQLInputParametersInFunction(logInfo, databaseRepository, interpreter, parameters, emptyParameters, tokenStack, object, it, with, from, false);

          // This expects the next expression to be the AND that separates the two bounds. The
          // following call then consumes the upper bound.
          expression = it.next();
          if(expression.getKey() != null)
          {
            token = expression.getKey();
            if(SQLSymbolToken.AND.equals(token))
            {
              log.debug(logInfo, "Input function AND found.");
              searchSQLInputParametersInFunction(logInfo, databaseRepository, interpreter, parameters, emptyParameters, tokenStack, object, it, with, from, false);
            }
          }
          tokenStack.clear();
        }
      }
      else if(expression.getValue() != null)
      {
        log.debug(logInfo, "Check value " + expression + " / from: " + from);
        String expr = (String)expression.getValue();
        tokenStack.push(expr);
        if(sqlReplaceHolder.match(expr))
        {
          // test first for correct replace
          Object object = searchLastItemInStack(tokenStack);
          Long number = cutCharacters(parameters, expr);
          List<ColumnNameData> values = null;
          if(number != null && parameters.containsKey(number))
          {
            // An existing list for this number is extended in place, so a repeated "&1" collects
            // column data for each place it occurs.
            values = fillUpColumnNameData(logInfo, databaseRepository, interpreter, parameters.get(number), object, with, from);
          }
          else
          {
            values = fillUpColumnNameData(logInfo, databaseRepository, interpreter, null, object, with, from);
          }

          // An empty result marks the parameter as unresolved. It is still stored below with its
          // empty list, so it remains in the map.
          if((number != null && values == null) || values.size() == 0)
          {
            log.debug(logInfo, "Could not resolve input paramater: " + expr + "!");
            emptyParameters.add(number);
          }
          
          parameters.put(number, values);
          tokenStack.clear();
        }
        else
        {
          // Constants, numbers and similar text are removed so they are never taken as the column
          // for a following parameter.
          if(ColumnNameDataHandler.isTextExpression(expr)) // just an alias, a constants, an a number, ...
          {
            tokenStack.pop();
          }
        }
      }
    }
  }
  
  /**
   * Search for input fields in in/between function.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param parameters the parameters in the SQL.
   * @param emptyParameters the parameters that could not be looked up.
   * @param tokenStack the token stack.
   * @param object the current object.
   * @param it the iterator of the SQL string (part).
   * @param with the with statement.
   * @param from the from statement.
   * @param isMultiplier if true, then this is a multiple value expression.
   */
  private void searchSQLInputParametersInFunction(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, Map<Long, List<ColumnNameData>> parameters, List<Long> emptyParameters, Stack tokenStack, Object object, Iterator<KeyValueHolder<SQLSymbolToken, Object>> it, SQLWith with, SQLFrom from, boolean isMultiplier)
  {
    int parent = 0;
    KeyValueHolder<SQLSymbolToken, Object> expression;
    SQLSymbolToken token;
    Long emptyParameter = null;
    // Only the first entry in the unresolved list at call time is a candidate for being filled
    // from a plain column expression inside the parentheses.
    if(emptyParameters.size() > 0)
    {
      emptyParameter = emptyParameters.get(0); // TODO: could be wrong?
    }
    
    // At least one expression is always consumed. For IN the first one is normally "(", which
    // raises the depth, and reading continues until the matching ")". If no parenthesis follows,
    // only a single expression is consumed.
    do
    {
      expression = it.next();
      if(expression.getKey() != null)
      {
        token = expression.getKey();
        if(SQLSymbolToken.LPAREN.equals(token))
        {
          ++parent;
        }
        else if(SQLSymbolToken.RPAREN.equals(token))
        {
          --parent;
        }
        else if(SQLSymbolToken.SELECT.equals(token))
        {
          searchSQLInputParameters(logInfo, databaseRepository, interpreter, parameters, emptyParameters, with, (SQLSelectStatement)expression.getValue());
        }
      }
      else if(expression.getValue() != null)
      {
        String expr = (String)expression.getValue();
        if(sqlReplaceHolder.match(expr))
        {
          Long number = cutCharacters(parameters, expr);
          List<ColumnNameData> values = null;
          if(number != null && parameters.containsKey(number))
          {
            values = fillUpColumnNameData(logInfo, databaseRepository, interpreter, parameters.get(number), object, with, from);
          }
          else
          {
            values = fillUpColumnNameData(logInfo, databaseRepository, interpreter, null, object, with, from);
          }
  
          if((number != null && values == null) || values.size() == 0)
          {
            log.debug(logInfo, "Could not resolve input paramater (in function): " + expr + "!");
            emptyParameters.add(number);
          }
          else if(isMultiplier)
          {
            for(ColumnNameData c : values)
            {
              // Each resolved column is marked as multi-valued only for IN, because IN passes true
              // here.
              c.setColumnMultiplier(isMultiplier);
            }
          }
          parameters.put(number, values);
        }
        else if(emptyParameter != null)
        {
          List<ColumnNameData> values = null;
          values = fillUpColumnNameData(logInfo, databaseRepository, interpreter, null, expression.getValue(), null, from);
          if(values != null && values.size() > 0)
          {
            parameters.put(emptyParameter, values);
            // The argument is a Long, so List.remove(Object) is used and the element is removed by
            // value, not by index.
            emptyParameters.remove(emptyParameter);
          }
        }
      }
    }
    while(parent > 0 && it.hasNext());
  }
  
  /**
   * Search the last item (test to look for its column name).
   * 
   * @param tokenStack the token stack.
   * @return the last item in the stack.
   */
  private Object searchLastItemInStack(Stack tokenStack)
  {
    // The top of the stack is the item just pushed (the parameter or the IN/BETWEEN keyword), so
    // it is dropped first. The loop then walks back over keyword tokens to the nearest operand.
    // For example, the stack [col, =, ?] yields col, and [col, IN] yields col.
    Object object = tokenStack.pop();
    if(!tokenStack.isEmpty())
    {
      SQLSymbolToken lastToken = null;
      do
      {
        if(object instanceof SQLSymbolToken)
        {
          // ignore all parenthesis
          lastToken = (SQLSymbolToken)object;
        }
        if(tokenStack.isEmpty())
        {
          object = null;
          break;
        }
        object = tokenStack.pop();
        // When the last token passed over was an opening parenthesis, the operand right before it
        // is skipped and the one in front of that is returned.
        if(SQLSymbolToken.LPAREN.equals(lastToken) && !(object instanceof SQLSymbolToken))
        {
          object = tokenStack.pop(); // skip the item in front of the parenthesis
        }
      }
      while(object instanceof SQLSymbolToken);
    }
    else
    {
      // A stack holding only the current item has no operand, so null is returned. The caller then
      // adds no column data and records the parameter as unresolved.
      object = null;
    }
    return object;
  }
  
  /**
   * Add a new parameter.
   * 
   * @param logInfo the log information.
   * @param parameters the parameters of the SQL.
   * @param columnName the internal column name (the real column name in the table).
   * @param parameter the parameter name.
   * @param tableName the table name of the parameter.
   */
  private void addToParameters(LogInformation logInfo, Map<Long, List<ColumnNameData>> parameters, String columnName, String parameter, String tableName)
  {
    // Values that are not parameters, such as literals, add nothing.
    if(sqlReplaceHolder.match(parameter))
    {
      Long p = cutCharacters(parameters, parameter);
      List<ColumnNameData> names = new ArrayList<>();
      names.add(ColumnNameDataHandler.createColumnNameData(logInfo, columnName, columnName, tableName));
      // Any earlier entry for the same number is replaced.
      parameters.put(p, names);
    }    
  }

  /**
   * Cuts out ' and & and creates a number and returns it.
   * 
   * @param parameters the parameters.
   * @param exp the expression.
   * @return the number of the parameter. Could be null.
   */
  private Long cutCharacters(Map<Long, List<ColumnNameData>> parameters, String exp)
  {
    Long result = null;
    String expression = exp;
    expression = StringHelper.trimLeft(expression, '\'');
    expression = StringHelper.trimRight(expression, '\'');
    expression = StringHelper.trimLeft(expression, '&');

    if("?".equals(expression)) // TODO: Check if it is a prepared statement!
    {
      // test ?
      result = 0L;
      for(Long v : parameters.keySet())
      {
        if(v > result)
        {
          result = v;
        }
      }
      // A "?" has no number of its own, so it gets one more than the highest key seen so far. With
      // keys {1, 3} it becomes 4, and with an empty map it becomes 1. The order in which the
      // statement parts are walked therefore decides the numbers given to "?" placeholders.
      result = result + 1; // could be wrong, but we look for new parameter ;-)
      
    }
    else
    {
      try
      {
        // A text such as "'&12'" loses its quotes and the leading '&' and becomes 12. A text that
        // still does not parse as a number yields null.
        result = Long.parseLong(expression);
      }
      catch (NumberFormatException e)
      {
        // == null
      }
    }
    
    return result;
  }
  
  /**
   * Search from the column name data and adds it to the given list.<br>
   * If the list is empty, then a new list will be created.
   * 
   * @param logInfo the log information.
   * @param databaseRepository the database repository.
   * @param interpreter the SQL interpreter to resolve alias names.
   * @param values the column name data list.
   * @param columnName the column name. Could be an String or SQLSelectStatement.
   * @param with the with statement. Could be null.
   * @param from the from statement.
   * @return a not null list with the updated column name list.
   */
  private List<ColumnNameData> fillUpColumnNameData(LogInformation logInfo, IDatabaseRepository databaseRepository, SQLInterpreter interpreter, List<ColumnNameData> values, Object columnName, SQLWith with, SQLFrom from)
  {
    // The given list is modified and returned, not copied. A null list is replaced by a new one,
    // so the result is never null.
    List<ColumnNameData> val = values;
    if(val == null)
    {
      val = new ArrayList<>();
    }
    if(columnName != null)
    {
      // A null column name adds nothing, which leaves a new list empty.
      val.add(getColumnNameData(logInfo, databaseRepository, interpreter, columnName, with, from));
    }
    return val;
  }
}
