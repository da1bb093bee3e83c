package torvatra.parser.language.sql.statements;

import torvatra.parser.language.sql.statements.elements.SQLParameters;

/**
 * A drop statement: DROP [ PUBLIC ] type parameters, e.g. DROP TABLE t.
 */
public class SQLDropStatement extends SQLStatement
{
  /** The object type. */
  private final String type;

  /** The parameters. */
  private final SQLParameters parameters;

  /** Flag: DROP PUBLIC. */
  private final boolean publicDrop;

  /**
   * Constructor.
   *
   * @param type the object type, e.g. TABLE.
   * @param parameters the expressions after the type.
   * @param publicDrop true for DROP PUBLIC (e.g. DROP PUBLIC SYNONYM).
   */
  public SQLDropStatement(String type, SQLParameters parameters, boolean publicDrop)
  {
    // PUBLIC is kept only in this flag, so the type holds just the object type (e.g. SYNONYM).
    this.publicDrop = publicDrop;
    this.type = type;
    this.parameters = parameters;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getMethodName()
  {
    // Plain and public drops both report DROP; isPublic() tells them apart.
    return "DROP";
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

  /**
   * @return true for DROP PUBLIC (e.g. DROP PUBLIC SYNONYM).
   */
  public boolean isPublic()
  {
    return publicDrop;
  }
}
