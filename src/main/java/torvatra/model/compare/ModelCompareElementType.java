package torvatra.model.compare;

/**
 * The compared parts of a general model element.
 */
public enum ModelCompareElementType
{
  /** The name of the element. */
  NAME;
}
