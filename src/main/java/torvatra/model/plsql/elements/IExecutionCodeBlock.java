package torvatra.model.plsql.elements;

/**
 * Code block with the code to execute.
 */
public interface IExecutionCodeBlock extends ICodeBlock
{
  /**
   * Clones this execution code block.
   * @see torvatra.model.plsql.elements.ICodeBlock#clone()
   */
  @Override
  public IExecutionCodeBlock clone();
}
