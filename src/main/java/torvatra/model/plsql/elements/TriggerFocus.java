package torvatra.model.plsql.elements;

/**
 * Describes the focus of a trigger.
 */
public enum TriggerFocus
{
  /**
   * Only row-level triggers are modeled; no statement-level focus exists.
   */
  FOR_EACH_ROW
}
