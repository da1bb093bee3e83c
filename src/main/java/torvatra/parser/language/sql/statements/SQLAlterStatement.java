package torvatra.parser.language.sql.statements;

import torvatra.parser.language.sql.statements.elements.SQLParameters;

/**
 * An alter statement: ALTER type parameters, e.g. ALTER VIEW v PRIMARY KEY ( a ).
 */
public class SQLAlterStatement extends SQLStatement
{
  /** The object type. */
  private final String type;

  /** The parameters. */
  private final SQLParameters parameters;

  /**
   * Constructor.
   *
   * @param type the object type, e.g. TABLE.
   * @param parameters the expressions after the type.
   */
  public SQLAlterStatement(String type, SQLParameters parameters)
  {
    // Both values are stored as passed, with no check, so null parameters stay null.
    this.type = type;
    this.parameters = parameters;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    // Every alter statement reports ALTER; the object type is only in getType().
    return "ALTER";
  }

  /**
   * @return the object type in upper case with its modifiers, e.g. TABLE or UNIQUE INDEX.
   */
  public String getType()
  {
    return type;
  }

  /**
   * @return the expressions after the type.
   */
  public SQLParameters getParameters()
  {
    return parameters;
  }
}
