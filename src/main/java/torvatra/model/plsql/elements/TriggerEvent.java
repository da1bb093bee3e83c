package torvatra.model.plsql.elements;

/**
 * Describes the different event states.
 */
public enum TriggerEvent
{
  /**
   * Whether the trigger body runs before or after the statement.
   */
  BEFORE,
  AFTER
}
