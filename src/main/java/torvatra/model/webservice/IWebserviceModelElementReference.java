package torvatra.model.webservice;

import torvatra.model.IComment;
import torvatra.model.IModelElementReference;

/**
 * Represents a model element, which could be used as reference.
 *
 */
public interface IWebserviceModelElementReference extends IModelElementReference
{
  /**
   * To set a comment for this model element.
   *
   * @param comment the comment for this model element
   */
  void setComment(final IComment comment);

  /**
   * Returns the comment for this model element.
   *
   * @return the comment for this model element.
   */
  IComment getComment();
}
