package torvatra.parser.language.sql.statements;

import torvatra.parser.language.sql.statements.elements.SQLFrom;
import torvatra.parser.language.sql.statements.elements.SQLWhere;

/**
 * A delete statement: DELETE FROM table [ WHERE ... ].
 */
public class SQLDeleteStatement extends SQLStatement
{
  /** The from part. */
  private final SQLFrom from;

  /** The where clause. */
  private final SQLWhere where;

  /**
   * Constructor.
   *
   * @param from the from part.
   * @param where the where clause, can be null.
   */
  public SQLDeleteStatement(SQLFrom from, SQLWhere where)
  {
    // A null where clause means the statement has no WHERE. Callers must check getWhere() before
    // using it.
    this.from = from;
    this.where = where;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    return "DELETE";
  }

  /**
   * @return the from part.
   */
  public SQLFrom getFrom()
  {
    return from;
  }

  /**
   * @return the where clause, null if there is none.
   */
  public SQLWhere getWhere()
  {
    return where;
  }
}
