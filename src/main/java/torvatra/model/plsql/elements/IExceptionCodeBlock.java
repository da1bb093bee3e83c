package torvatra.model.plsql.elements;

/**
 * Code block for exception handling.
 */
public interface IExceptionCodeBlock extends ICodeBlock
{
  /**
   * Clones this exception code block.
   * @see torvatra.model.plsql.elements.ICodeBlock#clone()
   */
  @Override
  public IExceptionCodeBlock clone();
}
