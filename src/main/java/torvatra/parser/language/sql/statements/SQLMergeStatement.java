package torvatra.parser.language.sql.statements;

import torvatra.parser.language.sql.statements.elements.SQLParameters;

/**
 * A merge statement; everything after MERGE is kept as its parameters.
 */
public class SQLMergeStatement extends SQLStatement
{
  /** The parameters. */
  private final SQLParameters parameters;

  /**
   * Constructor.
   *
   * @param parameters the expressions after MERGE.
   */
  public SQLMergeStatement(SQLParameters parameters)
  {
    // All text after MERGE is kept unstructured in the parameters.
    this.parameters = parameters;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    return "MERGE";
  }

  /**
   * @return the expressions after MERGE.
   */
  public SQLParameters getParameters()
  {
    return parameters;
  }
}
