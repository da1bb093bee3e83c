package torvatra.parser.language.sql.statements;

import torvatra.parser.language.sql.statements.elements.SQLSet;
import torvatra.parser.language.sql.statements.elements.SQLWhere;

/**
 * An update statement: UPDATE table SET ... [ WHERE ... ].
 */
public class SQLUpdateStatement extends SQLStatement
{
  /** The table name (with alias if one is given). */
  private final String tableName;

  /** The set clause. */
  private final SQLSet updateValues;

  /** The where clause. */
  private final SQLWhere where;

  /**
   * Constructor.
   *
   * @param tableName the table name, followed by a blank and the alias if one is given.
   * @param updateValues the set clause.
   * @param where the where clause, can be null.
   */
  public SQLUpdateStatement(String tableName, SQLSet updateValues, SQLWhere where)
  {
    // The table name keeps the alias after a blank, e.g. "emp e". A null where clause means no
    // WHERE.
    this.tableName = tableName;
    this.updateValues = updateValues;
    this.where = where;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    // Every update reports UPDATE, whatever its set clause.
    return "UPDATE";
  }

  /**
   * @return the table name, followed by a blank and the alias if one is given.
   */
  public String getTableName()
  {
    return tableName;
  }

  /**
   * @return the set clause.
   */
  public SQLSet getUpdateValues()
  {
    return updateValues;
  }

  /**
   * @return the where clause, null if there is none.
   */
  public SQLWhere getWhere()
  {
    return where;
  }
}
