/*
 * Looks up compilation units by qualified name in registered object-model repositories.
 * addModelRepository records each repository and its model file extension, and clears both caches.
 * resolve strips a known model extension, or ".class" for Java models, and matches units
 * case-insensitively. It caches the unit list per reference in a concurrent map, and resolveName
 * derives and caches the qualified names from it. Also offers a stereotype search that runs a
 * model traversal with a collecting plugin, plus direct lookups by qualified or simple name.
 */
package torvatra.model.oo.impl.dependency;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IStereotype;
import torvatra.model.ModelRepositoryFactory;
import torvatra.model.ModelType;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.IWritableOOModelRepository;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.dependency.IObjectDependencyResolver;
import torvatra.model.oo.impl.transformation.plugin.AbstractOOTransformationModelPlugin;
import torvatra.model.oo.traversemodel.OOModelTraverser;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.parser.language.oo.plugin.AbstractPlugin;
import torvatra.util.NaturalOrderMap;

/**
 * A dependency resolver for object models.
 * 
 */
public class ObjectModelDependencyResolverImpl extends AbstractPlugin implements IObjectDependencyResolver<ICompilationUnit>, Serializable
{
  /** the logger */
  static final transient Logger log = Logger.getLogger(ObjectModelDependencyResolverImpl.class);
  /** serialVersionUID */
  private static final long serialVersionUID = 8579980682450900924L;
  
  
  private static final String CLAZZ_EXTENSION = ".class";
  
  /** the list of model repositories */
  private List<IOOModelRepository> modelRepositories = new ArrayList<IOOModelRepository>();

  /** the concurrent symbol cache */
  private Map<String, List<ICompilationUnit>> compCache = null;

  /** the concurrent list of names cache */
  private Map<String, List<String>> nameCache = null;

  /** the known model file extensions */
  private Map<ModelType, String> modelTypes = new NaturalOrderMap<ModelType, String>();

  /**
   * Constructor
   */
  public ObjectModelDependencyResolverImpl()
  {
    super();
    compCache = new ConcurrentHashMap<String, List<ICompilationUnit>>();
    nameCache = new ConcurrentHashMap<String, List<String>>();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void addModelRepository(final IOOModelRepository m)
  {
    // Cached lookups depend on the set of repositories, so both caches are cleared after every
    // addition.
    modelRepositories.add(m);
    IModelInformation modelInfo = m.getModelInformation();
    if (modelInfo != null && modelInfo.getModelType() != null)
    {
      String fileExtenstion = modelInfo.getModelType().getFileExtension();
      // Extensions are normalised to start with a dot, so "xmi" becomes ".xmi" and the endsWith
      // test in resolve matches only a real suffix.
      if (fileExtenstion != null && !fileExtenstion.startsWith("."))
      {
        fileExtenstion = "." + fileExtenstion;
      }
      modelTypes.put(modelInfo.getModelType(), fileExtenstion);
    }
    compCache.clear();
    nameCache.clear();
  }
  
  /**
   * {@inheritDoc}
   */
  @Override
  public boolean existDependency(final String reference)
  {
    // A dependency exists when resolveName yields at least one name. A null or empty reference
    // yields null and therefore false.
    List<String> result = resolveName(reference);
    if (result != null && result.size() > 0)
    {
      return true;
    }
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<String> resolveName(final String reference)
  {
    if (reference == null || reference.length() == 0)
    {
      return null;
    }
    if (nameCache.containsKey(reference))
    {
      return nameCache.get(reference);
    }
    
    // Each name is the package plus "." plus the unit name, or just the unit name when the package
    // is null. An empty list is cached too, so a miss is remembered until the next repository is
    // added.
    List<String> result = new ArrayList<String>();
    List<ICompilationUnit> list = resolve(reference);
    if (list != null && list.size() > 0)
    {
      for (ICompilationUnit c : list)
      {
        String className = "";
        if (c.getPackageName() != null)
        {
          className = c.getPackageName() + ".";
        }
        className += c.getName();
        result.add(className);
      }
    }
    nameCache.put(reference, result);
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<ICompilationUnit> resolve(String reference)
  {
    // A null or whitespace-only reference returns null and is not cached.
    if (reference == null || reference.trim().length() == 0)
    {
      return null;
    }
    
    if (modelRepositories == null || modelRepositories.isEmpty())
    {
      return null;
    }

    if (compCache.containsKey(reference))
    {
      return compCache.get(reference);
    }

    List<ICompilationUnit> result = new ArrayList<ICompilationUnit>();

    for (IOOModelRepository modelRepository : modelRepositories)
    {
      Set<IPackage> packages = modelRepository.getPackages();
      if (packages == null)
      {
        return null;
      }

      // The first known extension that the reference ends with is stripped, and for a Java model
      // type ".class" is also stripped. For example, "a.b.C.class" becomes "a.b.C". The loop stops
      // at the first match, so at most one suffix is removed.
      String checkRef = reference;
      for(ModelType modelType : modelTypes.keySet())
      {
        String fileExtenstion = modelTypes.get(modelType);
        
        if (fileExtenstion != null && reference.endsWith(fileExtenstion))
        {
          checkRef = reference.substring(0, reference.length() - fileExtenstion.length());
          break;
        }
        else if (modelType != null && ModelType.JAVA.equals(modelType) && reference.endsWith(CLAZZ_EXTENSION))
        {
          checkRef = reference.substring(0, reference.length() - CLAZZ_EXTENSION.length());
          break;
        }
      }
      for (IPackage packageSym : packages)
      {
        if (packageSym.getCompilationUnits() != null)
        {
          for (ICompilationUnit c : packageSym.getCompilationUnits())
          {
            // The comparison ignores case, so "A.B.c" matches a unit named "a.b.C". Every matching
            // unit from every repository is collected, and duplicates are possible.
            if (c.getFullQualifiedName().equalsIgnoreCase(checkRef))
            {
              result.add(c);
            }
          }
        }
      }
    }
    // The cache key is the original reference including any extension, so "a.b.C" and
    // "a.b.C.class" are cached separately.
    compCache.put(reference, result);
    return result;
  }

  /**
   * This method resolves stereotypes into the current transformation.
   * 
   * @param logInfo the given log information for the model transformation
   * @param stereotypeList a list of stereotype names, which have to be transformed
   * @param inputModels the input model repositories, which contains the needed model informations
   * @param outputModels a list of output models, which will be filled
   * @param currentInputModel the instance of the current input model, needed to add stereotype listener, never null
   * @return a list of transformed stereotypes, as input model type
   */
  public List<IType> resolveStereotypes(final LogInformation logInfo,
                                        final List<IStereotype> stereotypeList,
                                        final IModelRepositories inputModels,
                                        final IModelRepositories outputModels,
                                        final IOOModelRepository currentInputModel)
  {
    // The list is held in a final AtomicReference so the anonymous plugin below can append to it
    // from inside the traversal.
    final AtomicReference<List<IType>> result = new AtomicReference<List<IType>>(new ArrayList<IType>());
    
    OOModelTraverser traverser = new OOModelTraverser();
    // The plugin reports the given stereotype list as its triggers and collects every input type
    // handed to createStereotypeContent. No content is written to the output model it creates.
    traverser.add(new AbstractOOTransformationModelPlugin<IWritableOOModelRepository>()
    {
      @Override
      protected IWritableOOModelRepository createOutputModel(final IModelRepositories o)
      {
        return ModelRepositoryFactory.getInstance().getWritableOOModelRepository(getLogInformation(), o, "OO-Model", null, getModelType(), null);
      }

      @Override
      protected List<IStereotype> getTriggeredStereotype()
      {
        return stereotypeList;
      }

      @Override
      protected void createStereotypeContent(final IWritableOOModelRepository model,
                                             final IOOModelRepository currentInputModel,
                                             final IPackage currentPackage,
                                             final ICompilationUnit compilationUnit,
                                             final IType inputType,
                                             final ModelTransformationResult modelTransformationResult)
      {
        log.debug("Found stereotype: " + inputType.getFullqualifiedName());
        result.get().add(inputType);
      }
    });
    log.debug("Search stereotype: " + stereotypeList + "...");
    log.increaseHierarchyLevel();
    // The traversal runs with this plugin's own log information, while the transformation result
    // receives the logInfo argument.
    traverser.traverse(getLogInformation(), null, null, inputModels, outputModels, currentInputModel, new ModelTransformationResult(logInfo));
    log.decreaseHierarchyLevel();
    log.debug("End search stereotype: " + stereotypeList + ": " + result.get().size());
    
    return result.get();  
  }

  /**
   * Return the compilation unit for the given fully qualified class name.
   * 
   * @param reference the fully qualified class name
   * @return the compilation unit or null
   */
  public ICompilationUnit resolveCompilationUnit(String reference)
  {
    // Repositories are checked in the order they were added, and the first one holding the name
    // wins.
    for(IOOModelRepository rep : modelRepositories)
    {
      ICompilationUnit comp = rep.getCompilationUnit(reference);
      if (comp != null)
      {
        return comp;
      }
    }
    return null;
  }
  
  /**
   * Search for all compilation units with the given class name and return the fully qualified name of 
   * the class e.g. ClassName1 -> package1.package2.ClassName1.
   * 
   * @param reference the given class name e.g. ClassName1
   * @return the fully qualified class name e.g. package1.package2.ClassName1
   */
  protected List<String> resolveAllCompilationUnit(String reference)
  {
    // Without repositories the result is null rather than an empty list.
    if (modelRepositories == null || modelRepositories.isEmpty())
    {
      return null;
    }
    
    List<String> result = new ArrayList<String>();
    for (IOOModelRepository modelRepository : modelRepositories)
    {
      Set<IPackage> packages = modelRepository.getPackages();
      if (packages == null)
      {
        continue;
      }

      for (IPackage packageSym : packages)
      {
        List<ICompilationUnit> list = packageSym.getCompilationUnits();
        if (list != null)
        {
          for(ICompilationUnit comp : list)
          {
            if (comp != null && comp.getName() != null)
            {
              // An exact, case-sensitive match on the simple unit name adds that simple name as
              // given.
              if (reference.equals(comp.getName()))
              {
                addResult(result, comp.getName());
              }
              // A class element for the reference, or failing that an interface, adds its fully
              // qualified name as well. So one unit can contribute two entries, for example "Foo"
              // and "p.Foo".
              IType sym = comp.getClassElement(reference);
              if (sym == null)
              {
                sym = comp.getInterface(reference);
              }
              if (sym != null)
              {
                addResult(result, sym.getFullqualifiedName());
              }
            }
          }
        }
      }
    }

    return result;
  }
  
  /**
   * Appends the name unchanged, and duplicates are kept.
   */
  private void addResult(List<String> result, String name)
  {
    String referenceName = name;
    result.add(referenceName);    
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return "ObjectModelDependencyResolver (" + modelRepositories + ")";
  }
}
