package torvatra.model.dependency;

import java.util.List;

import torvatra.logger.LogInformation;

/**
 * Resolves a reference (for example a class name) to the model elements it names.
 * 
 * @param <T> the type of the resolved elements
 */
public interface IDependencyResolver<T>
{
  /**
   * Sets the log information.
   * 
   * @param logInfo the log information
   */
  void setLogInformation(LogInformation logInfo);

  /**
   * Tells whether the reference can be resolved.
   * 
   * @param reference the reference
   * @return true if the reference exists
   */
  boolean existDependency(String reference);

  /**
   * Resolves the full names of the reference.
   * 
   * @param reference the reference
   * @return the full names, or null if the reference cannot be resolved
   */
  List<String> resolveName(String reference);

  /**
   * Resolves the elements of the reference.
   * 
   * @param reference the reference
   * @return the elements, or null if the reference cannot be resolved
   */
  List<T> resolve(String reference);
}
