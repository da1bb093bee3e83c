package torvatra.parser.language.sql.statements;

import torvatra.model.IComment;
import torvatra.parser.language.sql.statements.elements.SQLWith;

/**
 * Base of the parsed SQL statements.
 */
public abstract class SQLStatement
{
  /** The with clause, can be null. */
  private SQLWith with;

  /** The comment in front of the statement, can be null. */
  private IComment headerComment;

  /**
   * @return the statement kind: SELECT, INSERT, UPDATE, DELETE, MERGE, CREATE, VIEW, ALTER or DROP.
   */
  public abstract String getMethodName();

  /**
   * @return the statement kind, as {@link #getMethodName()}.
   */
  public String getMethodType()
  {
    // Gives the same text as the method name unless a subclass overrides it.
    return getMethodName();
  }

  /**
   * @return the comment in front of the statement, null if there is none.
   */
  public IComment getHeaderComment()
  {
    return headerComment;
  }

  /**
   * @param headerComment the comment in front of the statement.
   */
  public void setHeaderComment(IComment headerComment)
  {
    this.headerComment = headerComment;
  }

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
    // The with clause is held here for every kind of statement, not inside the select.
    this.with = with;
  }
}
