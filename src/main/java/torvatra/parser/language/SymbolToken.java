package torvatra.parser.language;

/**
 * A common token interface.
 */
public interface SymbolToken
{

  /**
   * @return the token name.
   */
  @Override
  public String toString();
}
