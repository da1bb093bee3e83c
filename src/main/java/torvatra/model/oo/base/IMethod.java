package torvatra.model.oo.base;

/**
 * A method: a constructor with a return type.
 */
public interface IMethod extends IConstructor
{
  /**
   * Gets the return type.
   * 
   * @return the return type or null (void)
   */
  IDeclarationType getReturnType();

  /**
   * Sets the return type.
   * 
   * @param returnType the return type
   */
  void setReturnType(IDeclarationType returnType);

  /**
   * Clones the method.
   * 
   * @return the clone
   */
  @Override
  IMethod clone();
}
