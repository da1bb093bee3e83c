package torvatra.model.plsql;

import java.util.List;

import torvatra.model.plsql.elements.IMethodBody;
import torvatra.model.plsql.elements.TriggerAction;
import torvatra.model.plsql.elements.TriggerEvent;
import torvatra.model.plsql.elements.TriggerFocus;

/**
 * Interface to describe plsql trigger data holder.
 * <p>
 * A plsql trigger is a typed method body.
 */
public interface ITrigger extends IMethodBody
{
  /**
   * Get the event.
   * @return noNULL value
   */
  public TriggerEvent getEvent();
  
  /**
   * Set the event.
   * @param event
   */
  public void setEvent(TriggerEvent event);
  
  /**
   * Access the focus.
   * @return noNULL value
   */
  public TriggerFocus getFocus();
  
  /**
   * Set the focus.
   * @param focus
   */
  public void setFocus(TriggerFocus focus);
  
  /**
   * Get the actions.
   * @return noNULL value
   */
  public List<TriggerAction> getActions();
  
  /**
   * Add an action.
   * @param action
   */
  public void addAction(TriggerAction action);
  
  /**
   * Clones this trigger object.
   * @return noNULL value
   */
  @Override
  public ITrigger clone();
}
