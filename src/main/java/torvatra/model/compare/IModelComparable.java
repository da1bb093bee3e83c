package torvatra.model.compare;

/**
 * A model which can be compared with another version of the same model.
 * 
 * @param <T> the type of the model
 */
public interface IModelComparable<T>
{
  /**
   * Compares this model with the given model version and adds the results to the compared
   * elements.
   * 
   * @param model the model version to compare with
   * @return true if a difference was found
   */
  boolean compareModel(T model);
}
