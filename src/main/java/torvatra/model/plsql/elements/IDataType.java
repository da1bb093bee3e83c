package torvatra.model.plsql.elements;

import torvatra.model.IModelElementReference;

/**
 * Interface to describe different plsql datatypes.
 */
public interface IDataType extends IModelElementReference
{
  /**
   * Clones this datatype.
   * @return noNULL value
   */
  @Override
  public IDataType clone();
}
