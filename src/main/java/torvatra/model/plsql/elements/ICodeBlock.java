package torvatra.model.plsql.elements;

import torvatra.model.IModelElementReference;

/**
 * Container pattern.
 */
public interface ICodeBlock extends IModelElementReference
{  
  /**
   * Get the code.
   * @return NULL value, if there is no code
   */
  public String getCode();
  
  /**
   * Add some code.
   * @param code must be not NULL
   */
  public void addCode(String code);
  
  /**
   * Add a reference.
   * @param reference must be not NULL
   */
  public void addReference(String reference);
  
  /** Clones this code block.
   * @see java.lang.Object#clone()
   */
  @Override
  public ICodeBlock clone(); 
}
