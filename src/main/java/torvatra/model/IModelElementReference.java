package torvatra.model;

import java.util.List;

/**
 * A model element which references other model elements.
 */
public interface IModelElementReference extends IModelElement
{
  /**
   * Returns the referenced elements.
   * 
   * @return the referenced elements
   */
  List<IModelElementReference> getReferences();

  /**
   * Adds a referenced element.
   * 
   * @param ref the referenced element
   */
  void addReference(IModelElementReference ref);

  /**
   * Clones the element.
   * 
   * @return the cloned element
   */
  @Override
  IModelElementReference clone();
}
