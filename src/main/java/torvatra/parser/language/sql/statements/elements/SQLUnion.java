package torvatra.parser.language.sql.statements.elements;

import torvatra.parser.language.sql.statements.SQLSelectStatement;

/**
 * Holds the set operation which joins a select statement with the next one (UNION, UNION ALL,
 * INTERSECT, EXCEPT, MINUS).
 */
public class SQLUnion
{
  /** The set operation, e.g. UNION. */
  private final String methodName;

  /** Flag: the ALL variant. */
  private final boolean all;

  /** The select statement after the set operation. */
  private final SQLSelectStatement selectStatement;

  /**
   * Constructor.
   *
   * @param methodName the set operation, e.g. UNION.
   * @param all true for the ALL variant.
   * @param selectStatement the select statement after the set operation.
   */
  public SQLUnion(String methodName, boolean all, SQLSelectStatement selectStatement)
  {
    this.methodName = methodName;
    // The ALL variant is held by this flag, so for UNION ALL the operation name stays UNION and
    // getAll gives true.
    this.all = all;
    this.selectStatement = selectStatement;
  }

  /**
   * @return the set operation in upper case, e.g. UNION.
   */
  public String getMethodName()
  {
    return methodName;
  }

  /**
   * @return true for the ALL variant (e.g. UNION ALL).
   */
  public boolean getAll()
  {
    return all;
  }

  /**
   * @return the select statement after the set operation.
   */
  public SQLSelectStatement getSelectStatement()
  {
    return selectStatement;
  }
}
