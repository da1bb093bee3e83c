package torvatra.parser.language.sql.statements;

import java.util.List;

/**
 * An insert statement: INSERT INTO table [ ( columns ) ] followed by VALUES ( ... ) or a select.
 */
public class SQLInsertStatement extends SQLStatement
{
  /** The table name (with alias if one is given). */
  private final String tableName;

  /** The column names. */
  private final List<String> columnNames;

  /** The values. */
  private final List<String> values;

  /** The select statement. */
  private final SQLSelectStatement selectStatement;

  /**
   * Constructor.
   *
   * @param tableName the table name, followed by a blank and the alias if one is given.
   * @param columnNames the column names, empty if none are listed.
   * @param values the value expressions, null for an insert of a select.
   * @param selectStatement the select statement, null for an insert of values.
   */
  public SQLInsertStatement(String tableName, List<String> columnNames, List<String> values, SQLSelectStatement selectStatement)
  {
    // One of values and selectStatement is expected to be null, but this is not checked here. The
    // lists are stored by reference, so later changes by the caller show through. The table name
    // holds the alias after a blank, e.g. "orders o" for table orders with alias o.
    this.tableName = tableName;
    this.columnNames = columnNames;
    this.values = values;
    this.selectStatement = selectStatement;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    return "INSERT";
  }

  /**
   * @return the table name, followed by a blank and the alias if one is given.
   */
  public String getTableName()
  {
    return tableName;
  }

  /**
   * @return the column names, empty if none are listed.
   */
  public List<String> getColumnNames()
  {
    return columnNames;
  }

  /**
   * @return the value expressions as text, null for an insert of a select.
   */
  public List<String> getValues()
  {
    return values;
  }

  /**
   * @return the select statement, null for an insert of values.
   */
  public SQLSelectStatement getSelectStatement()
  {
    return selectStatement;
  }
}
