package torvatra.model.oo.base;

/**
 * A static (initializer) block of a class.
 */
public interface IStaticBlock extends IConstructor
{
  /**
   * Clones the static block.
   * 
   * @return the clone
   */
  @Override
  IStaticBlock clone();
}
