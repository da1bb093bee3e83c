package torvatra.model.compare;

/**
 * The result of the comparison of a model element with the same element of another model version.
 */
public interface IModelElementCompareResult
{
  /**
   * Returns the compare status.
   * 
   * @return the compare status
   */
  IModelElementCompareStatus getStatus();
}
