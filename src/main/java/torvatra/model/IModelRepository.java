package torvatra.model;

import java.util.List;

import torvatra.model.compare.IModelComparableElement;

/**
 * A model repository holds one read model (or one model created by a transformation) together with
 * its model information.
 */
public interface IModelRepository extends IModelComparableElement
{
  /**
   * Returns the name of the model.
   * 
   * @return the name of the model
   */
  @Override
  String getName();

  /**
   * Returns the model information.
   * 
   * @return the model information
   */
  IModelInformation getModelInformation();

  /**
   * Tells whether the repository is in read only mode.
   * 
   * @return true if the repository is read only
   */
  boolean isReadOnly();

  /**
   * Switches the repository into the read only mode.
   */
  void readOnly();

  /**
   * Returns the references to other model repositories.
   * 
   * @return the references or null
   */
  List<IModelRepositoryReference> getModelRepositoryReferences();
}
