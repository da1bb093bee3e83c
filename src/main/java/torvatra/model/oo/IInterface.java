package torvatra.model.oo;

import torvatra.model.oo.base.IType;

/**
 * An interface type.
 */
public interface IInterface extends IType
{
  /**
   * Clones the interface.
   * 
   * @return the clone
   */
  @Override
  IInterface clone();
}
