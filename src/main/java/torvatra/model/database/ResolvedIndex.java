package torvatra.model.database;

import java.io.Serializable;

/**
 * An index together with how well it fits an access.
 */
public class ResolvedIndex implements Serializable
{
  /** The serial version UID. */
  private static final long serialVersionUID = 5843391370914716233L;

  /** The index. */
  private final IIndex index;

  /** The match. */
  private final IndexMatch indexMatch;

  /**
   * Constructor.
   * 
   * @param index the index
   * @param indexMatch the match, null if the index does not fit
   */
  public ResolvedIndex(IIndex index, IndexMatch indexMatch)
  {
    this.index = index;
    this.indexMatch = indexMatch;
  }

  /**
   * Returns the index.
   * 
   * @return the index
   */
  public IIndex getIndex()
  {
    return index;
  }

  /**
   * Returns the match.
   * 
   * @return the match or null
   */
  public IndexMatch getIndexMatch()
  {
    return indexMatch;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // Index and match may both be null. The leading empty string turns the expression into string
    // concatenation, so the result reads e.g. "PK_T (EXACT_INDEX)" or "null (null)".
    return "" + (index == null ? null : index.getName()) + " (" + indexMatch + ")";
  }
}
