/*
 * Resolves class references against the runtime classpath. existDependency and resolveName
 * delegate to the shared ClassPath instance using this resolver's log information. resolve turns
 * each resolved name into a compilation unit through a Java runtime content manager, which is
 * created on first use and kept afterwards.
 */
package torvatra.model.oo.impl.dependency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import torvatra.model.impl.dependency.resolver.AbstractDependencyResolver;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.dependency.IClasspathDependencyResolver;
import torvatra.util.ClassPath;
import torvatra.util.generator.JavaRuntimeContentManager;

/**
 * A classpath dependency resolver for object models.
 * 
 */
public class ClasspathDependencyResolverImpl extends AbstractDependencyResolver<ICompilationUnit> implements IClasspathDependencyResolver<ICompilationUnit>,
                                                                                                             Serializable
{
  private static final long serialVersionUID = -5143514249035843765L;

  /** the content manager */
  private JavaRuntimeContentManager contentManager;

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean existDependency(final String reference)
  {
    // A null or empty reference is rejected before the shared classpath is consulted.
    if (reference == null || reference.length() == 0)
    {
      return false;
    }

    return ClassPath.getInstance().checkClassByName(getLogInformation(), reference);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> resolveName(final String reference)
  {
    // A reference unknown to the classpath yields null, not an empty list. Callers such as resolve
    // rely on that null to skip parsing.
    if (!existDependency(reference))
    {
      return null;
    }

    return ClassPath.getInstance().searchClassByName(getLogInformation(), reference);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ICompilationUnit> resolve(final String reference)
  {
    // The manager is built once, with the log information current at the first resolve call, and
    // reused for every later call.
    if (contentManager == null)
    {
      contentManager = new JavaRuntimeContentManager(getLogInformation());
    }
    List<String> resolvedNames = resolveName(reference);
    List<ICompilationUnit> result = null;
    if (resolvedNames != null)
    {
      result = new ArrayList<ICompilationUnit>();
      for(String name : resolvedNames)
      {
        // Names the manager cannot parse are skipped silently, so the result can be shorter than
        // the name list.
        if (contentManager.parse(name))
        {
          ICompilationUnit sym = contentManager.getCompilationUnit(name);
          // The contains check uses equals on the units, so a unit reached through two names is
          // added once.
          if (sym != null && !result.contains(sym))
          {
            result.add(sym);
          }
        }
      }
    }
    // Null when the name is unknown, otherwise a list that may be empty if nothing parsed.
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return "ClasspathDependencyResolver";
  }
}
