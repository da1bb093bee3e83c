package torvatra.model.oo.dependency;

import torvatra.model.dependency.IDependencyResolver;

/**
 * Interface for resolving internal source code dependencies.
 */
public interface ISourceDependencyResolver<T> extends IDependencyResolver<T>
{
  /**
   * Add a new source path.
   * 
   * @param sourcePath the source root path
   * @param classpathOrModulepathEntry the classpath or module path entry.
   */
  void addSourcePath(String sourcePath, String classpathOrModulepathEntry);

}
