package torvatra.model.database;

import torvatra.model.IModelElementReference;

/**
 * A model element of a database model whose names may be case sensitive.
 */
public interface IDBModelElementReference extends IModelElementReference
{
  /**
   * Tells whether the names are case sensitive.
   * 
   * @return true if the names are case sensitive
   */
  boolean isCaseSensitive();

  /**
   * Sets whether the names are case sensitive.
   * 
   * @param isCaseSensitive true if the names are case sensitive
   */
  void setIsCaseSensitive(boolean isCaseSensitive);
}
