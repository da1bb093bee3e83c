package torvatra.model.compare;

/**
 * The kinds of difference of a model element between a base model (version 1) and the model it is
 * compared with (version 2).
 */
public enum CompareStatusType
{
  /** The element exists only in version 2: it was added. */
  ADDED,

  /** The element exists only in version 1: it was removed. */
  REMOVED,

  /** The element exists in both versions but differs: it was changed. */
  CHANGED;
}
