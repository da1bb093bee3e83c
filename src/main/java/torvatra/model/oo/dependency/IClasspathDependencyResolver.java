package torvatra.model.oo.dependency;

import java.util.List;

import torvatra.model.dependency.IDependencyResolver;

/**
 * Interface for resolving classpath dependencies.
 */
public interface IClasspathDependencyResolver<T> extends IDependencyResolver<T>
{
  /**
   * Resolves the given name.
   * 
   * @param externalName the external name to resolve
   * @return the list of resolved names.
   */
  @Override
  List<String> resolveName(String externalName);

}
