package torvatra.model.oo.base;

import torvatra.model.IComment;
import torvatra.model.IModelElementReference;

/**
 * A member of a type (attribute, constructor, method or static block) with modifiers and a
 * comment.
 */
public interface IMember extends IModelElementReference
{
  /**
   * Sets the name.
   * 
   * @param name the name
   */
  void setName(String name);

  /**
   * Gets the modifiers.
   * 
   * @return the modifiers or null
   */
  IModifiers getModifiers();

  /**
   * Sets the modifiers.
   * 
   * @param modifiers the modifiers
   */
  void setModifiers(IModifiers modifiers);

  /**
   * Gets the comment.
   * 
   * @return the comment or null
   */
  IComment getComment();

  /**
   * Sets the comment.
   * 
   * @param comment the comment
   */
  void setComment(IComment comment);

  /**
   * Clones the member.
   * 
   * @return the clone
   */
  @Override
  IMember clone();
}
