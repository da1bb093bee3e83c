package torvatra.model.database;

/**
 * How well an index fits an access.
 */
public enum IndexMatch
{
  /** The index columns match the access exactly. */
  EXACT_INDEX,
  /** An index exists which covers a part of the access. */
  INDEX_EXISTS,
  /** The index does not fit the access. */
  BAD_INDEX;
}
