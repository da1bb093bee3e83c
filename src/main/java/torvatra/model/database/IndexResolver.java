package torvatra.model.database;

import java.util.List;

/**
 * Resolves the index which fits best for an access through a list of attributes.
 */
public interface IndexResolver extends Cloneable
{
  /**
   * Resolves the best index.
   * 
   * @param indexList the indexes to choose from
   * @param attributes the attributes of the access
   * @return the resolved index or null
   */
  ResolvedIndex resolve(List<IIndex> indexList, List<IDBAttribute> attributes);

  /**
   * Clones the resolver.
   * 
   * @return the clone
   */
  IndexResolver clone();
}
