package torvatra.model.compare;

import java.util.List;
import java.util.Set;

import torvatra.model.IModelVersion;

/**
 * A model element which can be compared with the same element of another model version. The
 * differences found are kept per compared version as {@link IModelElementCompareResult}s.
 */
public interface IModelComparableElement
{
  /**
   * Returns the name of the element.
   * 
   * @return the name of the element
   */
  String getName();

  /**
   * Compares this element with the given element of the other model version.
   * 
   * @param status the compare status which names the versions and hands out the status objects
   * @param element the element of the other version, or null if it does not exist there
   * @return true if a difference was found
   */
  boolean compareModel(ModelElementCompareStatus status, IModelComparableElement element);

  /**
   * Adds a compare result to this element.
   * 
   * @param compareResult the compare result
   */
  void addModelElementCompareResult(IModelElementCompareResult compareResult);

  /**
   * Returns the model versions this element was compared with.
   * 
   * @return the compared model versions, or null if no result was added
   */
  Set<IModelVersion> getComparedModelVersions();

  /**
   * Returns the compare results of the given version.
   * 
   * @param version the compared model version
   * @return the compare results, or null if there are none
   */
  List<IModelElementCompareResult> getModelElementVersionStatus(IModelVersion version);

  /**
   * Removes all compare results of this element.
   */
  void resetModelElementStatus();
}
