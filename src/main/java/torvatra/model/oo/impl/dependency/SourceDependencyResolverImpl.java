/*
 * Resolves references against registered source directories. Each directory is wrapped in a
 * SourcePath, which answers whether it holds a class and which class names match. resolve maps
 * each matching class name to a ".java" file under the path's base directory and parses it with a
 * Java source content manager. That manager is created on the first resolve call and reused
 * afterwards.
 */
package torvatra.model.oo.impl.dependency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.model.impl.dependency.resolver.AbstractDependencyResolver;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.dependency.ISourceDependencyResolver;
import torvatra.util.generator.JavaSourceContentManager;

/**
 * A source dependency resolver for object models.
 * 
 */
public class SourceDependencyResolverImpl extends AbstractDependencyResolver<ICompilationUnit> implements ISourceDependencyResolver<ICompilationUnit>,
                                                                                                          Serializable
{
  /** serialVersionUID */
  private static final long serialVersionUID = -7242066307275875386L;
  /** the logger */
  private static transient Logger log = Logger.getLogger(SourceDependencyResolverImpl.class);

  /** the source paths */
  private List<SourcePath> sourcePaths = new ArrayList<SourcePath>();

  /** the content manager */
  private JavaSourceContentManager contentManager;

  /**
   * {@inheritDoc}
   */
  @Override
  public void addSourcePath(String path, String fileExtension)
  {
    // Null or empty paths are ignored. Each SourcePath takes the log information current at the
    // time it is added.
    if (path != null && path.length() > 0)
    {
      sourcePaths.add(new SourcePath(getLogInformation(), path, fileExtension));
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean existDependency(final String reference)
  {
    // Without any source path every reference is reported as missing.
    if (reference == null || reference.length() == 0 || sourcePaths.size() == 0)
    {
      return false;
    }

    for (SourcePath s : sourcePaths)
    {
      if (s.checkClassByName(reference))
      {
        return true;
      }
    }

    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> resolveName(final String reference)
  {
    // A reference found in no path yields null, while a found one yields the concatenated names of
    // all paths. The same name coming from two paths appears twice.
    if (!existDependency(reference))
    {
      return null;
    }

    List<String> result = new ArrayList<String>();
    for (SourcePath p : sourcePaths)
    {
      List<String> classes = p.searchClassByName(reference);
      if (classes != null)
      {
        result.addAll(classes);
      }
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ICompilationUnit> resolve(final String reference)
  {
    if (contentManager == null)
    {
      contentManager = new JavaSourceContentManager(getLogInformation());
    }
    // Unlike resolveName, this does not call existDependency first. With no source paths, or no
    // matches, it returns an empty list rather than null.
    List<ICompilationUnit> result = new ArrayList<ICompilationUnit>();
    for (SourcePath p : sourcePaths)
    {
      List<String> classes = p.searchClassByName(reference);
      if (classes != null)
      {
        for (String className : classes)
        {
          // For example, base path "/src" and class "a.b.C" give "/src/a/b/C.java".
          String fileName = p.getBasePath() + "/" + className.replace('.', '/') + ".java";
          // Files that fail to parse are skipped, and the contains check keeps one entry per unit
          // across all paths.
          if (contentManager.parse(fileName))
          {
            ICompilationUnit sym = contentManager.getCompilationUnit(className);
            if (!result.contains(sym))
            {
              log.debug(getLogInformation(), "Added source code dependency: " + sym.getName());
              result.add(sym);
            }
          }
        }
      }
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return "SourceDependencyResolver(" + sourcePaths + ")";
  }
}
