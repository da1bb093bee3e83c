/*
 * Combines three resolvers, in a fixed order: object models, source paths and the classpath. Name
 * and unit lookups are merged across them, with earlier resolvers taking precedence. The
 * constructor creates the three delegates; configuration calls for log information, source paths
 * and model repositories are forwarded to the matching delegate. When the cache size is positive,
 * merged names and merged units are kept in two LRU map caches keyed by the reference string.
 */
package torvatra.model.oo.impl.dependency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import torvatra.cache.strategy.CacheStrategyFactory;
import torvatra.cache.strategy.impl.map.IMapCacheImpl;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.dependency.IDependencyResolver;
import torvatra.model.impl.dependency.resolver.AbstractDependencyResolver;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.dependency.IClasspathDependencyResolver;
import torvatra.model.oo.dependency.IObjectDependencyResolver;
import torvatra.model.oo.dependency.ISourceDependencyResolver;
import torvatra.util.NaturalOrderMap;

/**
 * A combined dependency resolver for object models, sources and the classpath.
 * 
 */
public class CombinedDependencyResolverImpl extends AbstractDependencyResolver<ICompilationUnit> implements IObjectDependencyResolver<ICompilationUnit>,
                                                                                                            IClasspathDependencyResolver<ICompilationUnit>,
                                                                                                            ISourceDependencyResolver<ICompilationUnit>,
                                                                                                            Serializable
{
  /** the logger */
  private static final Logger log = Logger.getLogger(CombinedDependencyResolverImpl.class);
  /** serialVersionUID */
  private static final long serialVersionUID = -5143514249035843765L;

  private ObjectModelDependencyResolverImpl objResolver;

  private SourceDependencyResolverImpl sourceresolver;

  private ClasspathDependencyResolverImpl classPathResolver;

  private int cacheSize;

  private IMapCacheImpl<String, List<String>> resolvedNamesCache;

  private IMapCacheImpl<String, List<ICompilationUnit>> resolvedObjectCache;

  /**
   * Constructor.
   */
  public CombinedDependencyResolverImpl()
  {
    // Defaults to 200 entries per cache.
    this(200);
  }

  /**
   * Constructor.<br>
   * Use the given cache size.
   * 
   * @param cacheSize the cache size for the resolved objects
   */
  public CombinedDependencyResolverImpl(int cacheSize)
  {
    super();
    this.cacheSize = cacheSize;
    objResolver = new ObjectModelDependencyResolverImpl();
    sourceresolver = new SourceDependencyResolverImpl();
    classPathResolver = new ClasspathDependencyResolverImpl();

    // With a size of zero or below both caches stay null. Every cache access below is guarded by
    // the same cacheSize > 0 test.
    if (cacheSize > 0)
    {
      resolvedNamesCache = CacheStrategyFactory.getInstance().createNewMapCache(CacheStrategyFactory.MapCacheType.LRU, cacheSize, true);
      resolvedObjectCache = CacheStrategyFactory.getInstance().createNewMapCache(CacheStrategyFactory.MapCacheType.LRU, cacheSize, true);
    }
  }

  /**
   * The log information is pushed into all three delegates as well, so their logging and lazily
   * created content managers use the same context.
   */
  @Override
  public void setLogInformation(LogInformation logInfo)
  {
    super.setLogInformation(logInfo);

    objResolver.setLogInformation(logInfo);
    sourceresolver.setLogInformation(logInfo);
    classPathResolver.setLogInformation(logInfo);
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public void addSourcePath(String path, String fileExtension)
  {
    sourceresolver.addSourcePath(path, fileExtension);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addModelRepository(final IOOModelRepository model)
  {
    objResolver.addModelRepository(model);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean existDependency(final String reference)
  {
    // Short-circuits in the same priority order as the lookups: the classpath is only asked when
    // neither model repositories nor source paths know the reference.
    if (objResolver.existDependency(reference)) return true;
    if (sourceresolver.existDependency(reference)) return true;
    if (classPathResolver.existDependency(reference)) return true;
    return false;
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> resolveName(final String reference)
  {
    if (reference == null)
    {
      return null;
    }
    // A cached entry, even an empty list, is returned without asking any delegate.
    List<String> result = (cacheSize > 0) ? resolvedNamesCache.get(reference) : null;
    if (result != null) return result;
    
    // Order is kept and duplicates are dropped by contains. For example, object names [a.B] and
    // source names [a.B, c.B] give [a.B, c.B], and classpath names are then appended only if new.
    result = new ArrayList<String>();
    List<String> r = objResolver.resolveName(reference);
    log.debug(getLogInformation(), "Check obj resolver of reference " + reference + ": " + r);
    if (r != null)
    {
      result.addAll(r);
    }
    log.debug(getLogInformation(), "Check obj source of reference " + reference + ": " + r);
    r = sourceresolver.resolveName(reference);
    if (r != null)
    {
      for(String s : r)
      {
        if (!result.contains(s))
        {
          result.add(s);
        }
      }
    }
    log.debug(getLogInformation(), "Check classpath of reference " + reference + ": " + r);
    r = classPathResolver.resolveName(reference);
    if (r != null)
    {
      for(String s : r)
      {
        if (!result.contains(s))
        {
          result.add(s);
        }
      }
    }
    
    // Empty results are cached as well, so an unresolved reference is not retried until the LRU
    // cache evicts it.
    if (cacheSize > 0) resolvedNamesCache.put(reference, result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ICompilationUnit> resolve(final String reference)
  {
    if (reference == null)
    {
      return null;
    }
    
    List<ICompilationUnit> list = (cacheSize > 0) ? resolvedObjectCache.get(reference) : null;
    if (list != null) return list;

    log.debug(getLogInformation(), "Resolve");
    log.increaseHierarchyLevel(getLogInformation());
    
    // Units are keyed by fully qualified name, so a unit found by an earlier resolver hides a
    // same-named unit from a later one.
    NaturalOrderMap<String, ICompilationUnit> result = new NaturalOrderMap<String, ICompilationUnit>();
    
    resolve(objResolver, reference, result);
    resolve(sourceresolver, reference, result);
    resolve(classPathResolver, reference, result);

    // The list order comes from the map's iteration order over the collected names.
    list = new ArrayList<ICompilationUnit>(result.values());
    if (cacheSize > 0)
    {
      resolvedObjectCache.put(reference, list);
    }
    log.decreaseHierarchyLevel(getLogInformation());
    return list;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return "CombinedDependencyResolver ([" + objResolver + "], [" + sourceresolver + "])";
  }
  
  /**
   * Asks one delegate and adds to the shared map only the units whose qualified name is not yet
   * present, which gives first-wins precedence across the three calls in resolve.
   */
  private void resolve(IDependencyResolver<ICompilationUnit> resolver, final String reference,final NaturalOrderMap<String, ICompilationUnit> result)
  {
    if(result == null) return;
    
    List<ICompilationUnit> r = resolver.resolve(reference);
    if (log.isDebugEnabled())
    {
      log.debug(getLogInformation(), "Resolver " + resolver + ".");
      log.debug(getLogInformation(), "Checked reference " + reference + " with resolver [" + resolver.getClass().getName() + "], result: " + r + ".");
    }

    if (r != null)
    {
      for (ICompilationUnit c : r)
      {
        if (!result.containsKey(c.getFullQualifiedName()))
        {
          result.put(c.getFullQualifiedName(), c);
        }
      }
    }
  }
}
