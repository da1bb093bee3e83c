package torvatra.model.plsql.elements;

/**
 * Describe the different parameter types.
 */
public enum ParameterType
{
  /**
   * Parameter direction; IN_OUT is a single value for both directions.
   */
  IN,
  OUT,
  IN_OUT
}
