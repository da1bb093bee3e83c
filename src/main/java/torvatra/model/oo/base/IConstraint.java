package torvatra.model.oo.base;

import java.util.List;

import torvatra.model.IComment;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;

/**
 * A constraint of model elements (such as an OCL rule or <code>ordered</code>).
 */
public interface IConstraint extends IModelElementReference
{
  /**
   * Sets the comment.
   * 
   * @param comment the comment
   */
  void setComment(IComment comment);

  /**
   * Gets the comment.
   * 
   * @return the comment or null
   */
  IComment getComment();

  /**
   * Gets the language of the constraint statement.
   * 
   * @return the language or null
   */
  String getLanguageType();

  /**
   * Sets the language of the constraint statement.
   * 
   * @param languageType the language
   */
  void setLanguageType(String languageType);

  /**
   * Gets the constrained elements.
   * 
   * @return the constrained elements or null
   */
  List<IModelElement> getConstrainedElementList();

  /**
   * Sets the constrained elements.
   * 
   * @param modelElementList the constrained elements
   */
  void setConstrainedElementList(List<IModelElement> modelElementList);

  /**
   * Gets the constraint statement.
   * 
   * @return the statement or null
   */
  IStatement getConstraintStatement();

  /**
   * Sets the constraint statement.
   * 
   * @param constraintStatement the statement
   */
  void setConstraintStatement(IStatement constraintStatement);

  /**
   * Gets the comment as one compact line.
   * 
   * @return the compact comment
   */
  String getCompactConstraintComment();

  /**
   * Clones the constraint.
   * 
   * @return the cloned constraint
   */
  @Override
  IConstraint clone();
}
