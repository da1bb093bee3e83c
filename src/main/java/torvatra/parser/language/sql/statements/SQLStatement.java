package torvatra.parser.language.sql.statements;

import torvatra.parser.language.sql.statements.elements.SQLWith;

/**
 * Base of the parsed SQL statements.
 */
public abstract class SQLStatement
{
  /** The with clause, can be null. */
  private SQLWith with;

  /**
   * @return the statement kind: SELECT, INSERT, UPDATE, DELETE, MERGE, CREATE, VIEW, ALTER or DROP.
   */
  public abstract String getMethodName();

  /**
   * @return the with clause in front of the statement, null if there is none.
   */
  public SQLWith getWith()
  {
    return with;
  }

  /**
   * @param with the with clause in front of the statement.
   */
  public void setWith(SQLWith with)
  {
    this.with = with;
  }
}
