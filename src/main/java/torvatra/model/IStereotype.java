package torvatra.model;

/**
 * A stereotype of a model element.
 */
public interface IStereotype extends IModelElementReference
{
  /**
   * Returns the simple name of the stereotype.
   * 
   * @return the name
   */
  @Override
  String getName();

  /**
   * Returns the full qualified name of the stereotype.
   * 
   * @return the full qualified name
   */
  String getFullqualifiedName();

  /**
   * Clones the stereotype.
   * 
   * @return the cloned stereotype
   */
  @Override
  IStereotype clone();
}
