package torvatra.model.plsql.elements;

import torvatra.model.IComment;
import torvatra.model.IModelElementReference;

/**
 * Interface to describe the code block of a function or a procedure.
 */
public interface IMethodBody extends IModelElementReference
{
  /**
   * Gets the comment of this method.
   * @return NULL value, if there is no comment
   */
  public IComment getComment();
  
  /**
   * Sets the comment of this method.
   * @param comment to set
   */
  public void setComment(IComment comment);
  
  /**
   * Access the declaration code block.
   * @return noNULL value
   */
  public IDeclarationCodeBlock getDeclarationCodeBlock();
  
  /**
   * Sets the declaration code block.
   * @param declarationCodeBlock to set
   */
  public void setDeclarationCodeBlock(IDeclarationCodeBlock declarationCodeBlock);  
  
  /**
   * Access the execution code block.
   * @return noNULL value
   */
  public IExecutionCodeBlock getExecutionCodeBlock();
  
  /**
   * Sets the execution code block.
   * @param executionCodeBlock to set
   */
  public void setExecutionCodeBlock(IExecutionCodeBlock executionCodeBlock);
  
  /**
   * Access the exception code block.
   * @return NULL value
   */
  public IExceptionCodeBlock getExceptionCodeBlock();
  
  /**
   * Sets the exception code block.
   * @param exceptionCodeBlock to set
   */
  public void setExceptionCodeBlock(IExceptionCodeBlock exceptionCodeBlock);
  
  /**
   * Clones this method bosy.
   * @return noNULL value
   */
  @Override
  public IMethodBody clone();
}
