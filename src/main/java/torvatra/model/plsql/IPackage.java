package torvatra.model.plsql;

import torvatra.model.plsql.elements.IMethodBody;

/**
 * Interface to describe a plsql package.
 * <p>
 * A package has a package body.
 */
public interface IPackage extends IMethodBody
{
  /**
   * Clones this method object and its children.
   * @return noNULL value
   */
  @Override
  public IPackage clone();
}
