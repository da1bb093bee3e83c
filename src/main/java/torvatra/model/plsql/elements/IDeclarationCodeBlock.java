package torvatra.model.plsql.elements;

/**
 * Code block with declaration code.
 */
public interface IDeclarationCodeBlock extends ICodeBlock
{
  /**
   * Clones this declaration code block.
   * @see torvatra.model.plsql.elements.ICodeBlock#clone()
   */
  @Override
  public IDeclarationCodeBlock clone();

}
