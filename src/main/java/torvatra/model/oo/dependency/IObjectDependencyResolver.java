package torvatra.model.oo.dependency;

import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.oo.IOOModelRepository;

/**
 * Interface for resolving internal object dependencies.
 */
public interface IObjectDependencyResolver<T> extends IDependencyResolver<T>
{
  /**
   * Add a new model repository.<br>
   * @param modelRepository the model repository.
   */
  void addModelRepository(IOOModelRepository modelRepository);

}
