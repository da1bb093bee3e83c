package torvatra.parser.language.sql.statements;

import torvatra.parser.language.sql.statements.elements.SQLParameters;

/**
 * A create statement other than CREATE VIEW: CREATE type parameters, e.g. CREATE TABLE t ( ... ).
 */
public class SQLCreateStatement extends SQLStatement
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
  public SQLCreateStatement(String type, SQLParameters parameters)
  {
    this.type = type;
    this.parameters = parameters;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    // A view definition is a SQLViewStatement, which reports VIEW, so callers matching on CREATE
    // do not see views.
    return "CREATE";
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
