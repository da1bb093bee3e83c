package torvatra.model.plsql.elements;

/**
 * Describes the different trigger actions.
 */
public enum TriggerAction
{
  /**
   * Statements that fire a trigger; one trigger may hold several.
   */
  DELETE,
  INSERT,
  UPDATE
}
