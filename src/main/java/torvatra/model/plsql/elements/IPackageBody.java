package torvatra.model.plsql.elements;

/**
 * Interface to describe a package body.
 */
public interface IPackageBody extends IPackageSpecification
{
  /**
   * Clones this package body.
   * @return noNULL value
   */
  @Override
  public IPackageBody clone();
}
