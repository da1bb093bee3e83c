package torvatra.model.oo.base;

import torvatra.model.IModelElement;

/**
 * An import of a compilation unit; its name is the imported type or package
 * (<code>java.util.List</code>, <code>java.util.*</code>).
 */
public interface IImport extends IModelElement
{
  /**
   * Clones the import.
   * 
   * @return the clone
   */
  @Override
  IImport clone();
}
