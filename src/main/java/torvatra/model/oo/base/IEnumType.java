package torvatra.model.oo.base;

/**
 * An enumeration constant, which may have an initializer and a body.
 */
public interface IEnumType extends IType
{
  /**
   * Gets the initializer (the constructor arguments).
   * 
   * @return the initializer or null
   */
  IStatement getInitializer();

  /**
   * Sets the initializer.
   * 
   * @param initializer the initializer
   */
  void setInitializer(IStatement initializer);

  /**
   * Clones the constant.
   * 
   * @return the clone
   */
  @Override
  IEnumType clone();
}
