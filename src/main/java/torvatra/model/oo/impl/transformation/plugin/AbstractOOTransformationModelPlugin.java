package torvatra.model.oo.impl.transformation.plugin;

import java.util.List;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.IModelFilter;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositories;
import torvatra.model.IModelRepository;
import torvatra.model.IStereotype;
import torvatra.model.ModelType;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.IOOModelRepository;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.traversemodel.IOOModelTraverserListener;
import torvatra.model.oo.traversemodel.OOModelTraverser;
import torvatra.model.transformation.ModelTransformationResult;
import torvatra.model.traversemodel.ModelTraverserHelper;
import torvatra.util.KeyValueHolder;

/**
 * An abstract plugin which traverses an object oriented model.
 *
 *
 *
 */
public abstract class AbstractOOTransformationModelPlugin<T> extends AbstractOOTransformationPlugin implements IOOModelTraverserListener<IOOModelRepository>
{
  /** The log instance */
  private static final Logger log = Logger.getLogger(AbstractOOTransformationModelPlugin.class);

  /**
   * Traverse model taken from the configuration; null until a lookup returns one.
   */
  private IModelRepositories traverseModelRepositories;

  private OOModelTraverser traverser = null;

  /**
   * Output model for the repository currently being traversed; null before the first
   * startTraverseModel.
   */
  private T currentModel = null;

  /**
   * default constructor
   */
  public AbstractOOTransformationModelPlugin()
  {
    super();
    traverseModelRepositories = null;
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#startTraverseModel(torvatra.model.IModelFilter,
   *       torvatra.model.IModelFilter, torvatra.model.IModelRepositories, torvatra.model.IModelRepositories,
   *      torvatra.model.oo.IOOModelRepository, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public void startTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
      IOOModelRepository currentInputModel, ModelTransformationResult modelTransformationResult)
  {
    // traverse calls this once per object oriented repository. Each repository gets a freshly
    // created output model, which replaces the previous one in currentModel.
    currentModel = createOutputModel(outputModels);
    initDependencyResolver(null, outputModels);
  }

  /**
   * Creates the output model.
   *
   *
   * @param outputModels the current output models
   * @return the current output model
   */
  protected abstract T createOutputModel(IModelRepositories outputModels);

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#endTraverseModel(torvatra.model.IModelFilter,
   *       torvatra.model.IModelFilter, torvatra.model.IModelRepositories, torvatra.model.IModelRepositories,
   *      torvatra.model.oo.IOOModelRepository, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public void endTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels,
      IOOModelRepository currentInputModel, ModelTransformationResult modelTransformationResult)
  {
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.impl.AbstractModelTransformer#transform(torvatra.logger.LogInformation, torvatra.model.IModelFilter,
   *       torvatra.model.IModelFilter, torvatra.model.IModelRepositories, torvatra.model.IModelRepositories)
   */
  @Override
  public ModelTransformationResult transform(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels)
  {
    // init listeners
    traverser = new OOModelTraverser();
    // A new traverser is built on every call, so this listener is registered exactly once per
    // transform.
    traverser.add(this);

    // The result is created before the initialization check, so an uninitialized plugin returns an
    // empty result without traversing anything.
    ModelTransformationResult result = new ModelTransformationResult(logInfo);

    // check initialized
    if (!isInitialized())
    {
      return result;
    }

    // do traverse the model
    if (isVerbose())
    {
      log.debug(getLogInformation(), "Plugin configuration: " + getPluginConfiguration());
    }

    // changed is only used for the log messages below.
    boolean changed = traverse(inputFilter, inputModels, outputFilter, outputModels, result);
    if (changed)
    {
      log.debug(logInfo, "Modified the models.");
    }
    else
    {
      log.debug(logInfo, "No modifications the models. ");
    }

    return result;
  }

  /**
   * Traverse the models an call the listener functions.
   *
   *
   * @param inputFilter the input filter
   * @param inputModels the model which should be traversed
   * @param outputFilter the output filter
   * @param outputModels the output model
   * @param modelTransformationResult the current model result
   * @return true if there where changes processed, otherwise false
   */
  protected boolean traverse(IModelFilter inputFilter, IModelRepositories inputModels, IModelFilter outputFilter, IModelRepositories outputModels,
      ModelTransformationResult modelTransformationResult)
  {
    // do traverse all models
    boolean result = false;

    // do only traverse existing models
    if (inputModels.getModelTypes() == null)
    {
      return result;
    }

    // use model to traverse
    IModelRepositories traverseModels = getTraverseModel(inputModels, outputModels);

    // walk through all model types (with names)
    for (KeyValueHolder<String, ModelType> namedModelType : traverseModels.getModelTypes())
    {
      log.debug(modelTransformationResult, "Check traverse model type: " + namedModelType);
      // get the current model
      IModelRepository rep = ModelTraverserHelper.getInstance().getModelRepository(modelTransformationResult, traverseModels, namedModelType.getKey(),
          namedModelType.getValue());
      // Repositories that are not object oriented, including a null lookup result, are skipped
      // without a start or end callback.
      if (rep instanceof IOOModelRepository)
      {
        IOOModelRepository currentInputModel = (IOOModelRepository) rep;
        IModelInformation modelInfo = rep.getModelInformation();
        log.debug(modelTransformationResult, "Process " + namedModelType.getKey() + " model \n" + modelInfo.prepareFormatedString(null, 80, false));

        // startTraverseModel and endTraverseModel bracket each repository. endTraverseModel is not
        // reached if the traversal throws.
        startTraverseModel(inputFilter, outputFilter, inputModels, outputModels, currentInputModel, modelTransformationResult);

        // do traverse here
        if (traverser.traverse(getLogInformation(), inputFilter, outputFilter, inputModels, outputModels, currentInputModel, modelTransformationResult))
        {
          // Once any repository reports a change, the overall result stays true.
          result = true;
        }

        endTraverseModel(inputFilter, outputFilter, inputModels, outputModels, currentInputModel, modelTransformationResult);
      }
    }
    return result;
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitPackages(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, java.util.Set,
   *      torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitPackages(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, Set<IPackage> packages, ModelTransformationResult modelTransformationResult)
  {
    // A null or empty set returns false without logging the model.
    if (packages == null || packages.isEmpty())
    {
      return false;
    }

    log.debug(logInfo, "Traverse model '" + currentInputModel.getModelInformation() + "'...");

    boolean changed = false;
    for (IPackage sym : packages)
    {
      // The input filter sees only the name. The same check repeats at compilation unit, class,
      // interface and enum level, so an element must pass at every level.
      if (inputFilter != null && !inputFilter.isSelected(sym.getName()))
      {
        log.debug(logInfo, "Filter package '" + sym.getName() + "'...");
        continue;
      }
      log.debug(logInfo, "Visit package '" + sym.getName() + "'...");
      // Each increaseHierarchyLevel pairs with the decreaseHierarchyLevel after the visit, and
      // filtered entries touch neither. An exception from the visit leaves the level raised.
      log.increaseHierarchyLevel(logInfo);

      if (visitPackage(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, sym, modelTransformationResult))
      {
        changed = true;
      }
      log.decreaseHierarchyLevel(logInfo);
    }

    return changed;
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitPackage(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, torvatra.model.oo.base.IPackage,
   *      torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitPackage(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, IPackage sym, ModelTransformationResult modelTransformationResult)
  {
    // The package becomes the parent passed to each compilation unit visit.
    return visitCompilationUnits(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, sym, sym.getCompilationUnits(),
        modelTransformationResult);
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitCompilationUnits(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, torvatra.model.oo.base.IPackage,
   *      java.util.List, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitCompilationUnits(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, IPackage parent, List<ICompilationUnit> comilationUnits,
      ModelTransformationResult modelTransformationResult)
  {
    if (comilationUnits == null || comilationUnits.isEmpty())
    {
      return false;
    }

    boolean changed = false;
    for (ICompilationUnit sym : comilationUnits)
    {
      if (inputFilter != null && !inputFilter.isSelected(sym.getName()))
      {
        log.debug(logInfo, "Filter compilation unit '" + sym.getName() + "'...");
        continue;
      }
      log.debug(logInfo, "Visit compilation unit '" + sym.getName() + "'...");
      log.increaseHierarchyLevel(logInfo);

      if (visitCompilationUnit(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, parent, sym, modelTransformationResult))
      {
        changed = true;
      }
      log.decreaseHierarchyLevel(logInfo);
    }
    return changed;
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitCompilationUnit(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, torvatra.model.oo.base.IPackage,
   *      torvatra.model.oo.ICompilationUnit, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitCompilationUnit(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, IPackage parent, ICompilationUnit sym,
      ModelTransformationResult modelTransformationResult)
  {
    boolean changed = false;

    // Interfaces, classes and enums are visited in that order. Every group is visited even when an
    // earlier one reported a change.
    if (visitInterfaces(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, sym, sym.getInterfaces(), sym.getImports(),
        modelTransformationResult))
    {
      changed = true;
    }

    if (visitClasses(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, sym, sym.getClasses(), sym.getImports(),
        modelTransformationResult))
    {
      changed = true;
    }

    if (visitEnums(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, sym, sym.getEnumerations(), sym.getImports(),
        modelTransformationResult))
    {
      changed = true;
    }

    return changed;
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitClasses(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, torvatra.model.oo.ICompilationUnit,
   *      java.util.List, torvatra.model.oo.base.IImportList, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitClasses(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, ICompilationUnit parent, List<IClass> classes, IImportList importList,
      ModelTransformationResult modelTransformationResult)
  {
    if (classes == null || classes.isEmpty())
    {
      return false;
    }

    boolean changed = false;
    for (IClass sym : classes)
    {
      if (inputFilter != null && !inputFilter.isSelected(sym.getName()))
      {
        log.debug(logInfo, "Filter class '" + sym.getName() + "'...");
        continue;
      }
      log.debug(logInfo, "Visit class '" + sym.getName() + "'...");
      log.increaseHierarchyLevel(logInfo);

      if (visitClass(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, parent, sym, importList, modelTransformationResult))
      {
        changed = true;
      }
      log.decreaseHierarchyLevel(logInfo);
    }
    return changed;
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitClass(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, torvatra.model.oo.ICompilationUnit,
   *      torvatra.model.oo.IClass, torvatra.model.oo.base.IImportList, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitClass(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, ICompilationUnit parent, IClass sym, IImportList importList,
      ModelTransformationResult modelTransformationResult)
  {
    // Classes, interfaces and enums all end up in visitType, so stereotype handling is the same
    // for every kind of type.
    return visitType(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, parent, sym, importList, modelTransformationResult);
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitInterfaces(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, torvatra.model.oo.ICompilationUnit,
   *      java.util.List, torvatra.model.oo.base.IImportList, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitInterfaces(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, ICompilationUnit parent, List<IInterface> interfaces, IImportList importList,
      ModelTransformationResult modelTransformationResult)
  {
    if (interfaces == null || interfaces.isEmpty())
    {
      return false;
    }

    boolean changed = false;
    for (IInterface sym : interfaces)
    {
      if (inputFilter != null && !inputFilter.isSelected(sym.getName()))
      {
        log.debug(logInfo, "Filter interface '" + sym.getName() + "'...");
        continue;
      }
      log.debug(logInfo, "Visit interface '" + sym.getName() + "'...");
      log.increaseHierarchyLevel(logInfo);

      if (visitInterface(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, parent, sym, importList, modelTransformationResult))
      {
        changed = true;
      }
      log.decreaseHierarchyLevel(logInfo);
    }
    return changed;
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitInterface(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, torvatra.model.oo.ICompilationUnit,
   *      torvatra.model.oo.IInterface, torvatra.model.oo.base.IImportList, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitInterface(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, ICompilationUnit parent, IInterface sym, IImportList importList,
      ModelTransformationResult modelTransformationResult)
  {
    return visitType(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, parent, sym, importList, modelTransformationResult);
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitEnums(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, torvatra.model.oo.ICompilationUnit,
   *      java.util.List, torvatra.model.oo.base.IImportList, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitEnums(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, ICompilationUnit parent, List<IEnum> enums, IImportList importList,
      ModelTransformationResult modelTransformationResult)
  {
    if (enums == null || enums.isEmpty())
    {
      return false;
    }

    boolean changed = false;
    for (IEnum sym : enums)
    {
      if (inputFilter != null && !inputFilter.isSelected(sym.getName()))
      {
        log.debug(logInfo, "Filter enum '" + sym.getName() + "'...");
        continue;
      }
      log.debug(logInfo, "Visit enum '" + sym.getName() + "'...");
      log.increaseHierarchyLevel(logInfo);

      if (visitEnum(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, parent, sym, importList, modelTransformationResult))
      {
        changed = true;
      }
      log.decreaseHierarchyLevel(logInfo);
    }
    return changed;
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitEnum(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, torvatra.model.oo.ICompilationUnit,
   *      torvatra.model.oo.IEnum, torvatra.model.oo.base.IImportList, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitEnum(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, ICompilationUnit parent, IEnum sym, IImportList importList,
      ModelTransformationResult modelTransformationResult)
  {
    return visitType(logInfo, inputFilter, outputFilter, inputModels, outputModels, currentInputModel, parent, sym, importList, modelTransformationResult);
  }

  /**
   * {@inheritDoc}
   * @see torvatra.model.oo.traversemodel.IOOModelTraverserListener#visitType(torvatra.logger.LogInformation,
   *       torvatra.model.IModelFilter, torvatra.model.IModelFilter, torvatra.model.IModelRepositories,
   *      torvatra.model.IModelRepositories, torvatra.model.oo.IOOModelRepository, torvatra.model.oo.ICompilationUnit,
   *      torvatra.model.oo.base.IType, torvatra.model.oo.base.IImportList, torvatra.model.transformation.ModelTransformationResult)
   */
  @Override
  public boolean visitType(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels,
      IModelRepositories outputModels, IOOModelRepository currentInputModel, ICompilationUnit compilationUnit, IType inputType, IImportList importList,
      ModelTransformationResult modelTransformationResult)
  {
    // The output filter is matched against the simple name, while the log line shows the fully
    // qualified name.
    if (outputFilter != null && !outputFilter.isSelected(inputType.getName()))
    {
      log.debug(logInfo, "Filter output class '" + inputType.getFullqualifiedName() + "' (output filter)...");
      return false;
    }
    IMetaDataReferences metaDataRefs = inputType.getMetaDataReferences();
    // A type whose metadata references or stereotype list are null is skipped outright. A type
    // with an empty stereotype list still reaches the processing below.
    if (metaDataRefs == null || metaDataRefs.getStereotypes() == null)
    {
      return false;
    }

    // The trigger list is fetched again for the debug message below, so it should return the same
    // list on each call.
    List<IStereotype> triggeredStereotypes = getTriggeredStereotype();
    // By this point metaDataRefs and its stereotype list are non-null, as checked above.
    // emptyStereotypes is true only when the type has no stereotypes and no trigger list is
    // configured. hasStereotypes is true only when both lists are non-empty.
    boolean emptyStereotypes = (metaDataRefs == null || metaDataRefs.getStereotypes() == null || metaDataRefs.getStereotypes().size() == 0) &&
        (triggeredStereotypes == null || triggeredStereotypes.size() == 0);
    boolean hasStereotypes = (metaDataRefs != null && (metaDataRefs.getStereotypes() != null && metaDataRefs.getStereotypes().size() > 0)) &&
        (triggeredStereotypes != null && triggeredStereotypes.size() > 0);
    // Because emptyStereotypes implies !hasStereotypes, a type is processed whenever either list
    // is empty or one triggered stereotype matches. For example, triggers [A] with type [B] is
    // filtered. Type [] is processed, and so is a null trigger list. Triggers [A] with type [A, B]
    // is processed.
    if (emptyStereotypes || !hasStereotypes || containsStereotype(triggeredStereotypes, inputType))
    {
      if (log.isDebugEnabled())
      {
        log.debug(logInfo, "Found stereotype '" + getTriggeredStereotype() + "' in '" + inputType.getName() + "'.");
      }

      // pkg stays null when the compilation unit's parent is not a package, so
      // createStereotypeContent must accept a null package.
      IPackage pkg = null;
      IModelElement m = compilationUnit.getParent();
      if (m instanceof IPackage)
      {
        pkg = (IPackage) m;
      }
      // currentModel holds what createOutputModel returned in startTraverseModel for the
      // repository now being traversed.
      createStereotypeContent(currentModel, currentInputModel, pkg, compilationUnit, inputType, modelTransformationResult);
    }
    else
    {
      log.debug(logInfo, "Filter output class '" + inputType.getName() + "' (triggered stereotype:" + triggeredStereotypes + ", stereotypes: " +
          metaDataRefs.getStereotypes() + ")...");
    }

    // Always reports no change, even after createStereotypeContent ran. The visit chain therefore
    // returns false unless a subclass overrides this method.
    return false;
  }

  /**
   * Gets a list of triggered stereotypes.<br/>
   * If the model element containts one of this stereotypes, this model object will processed.
   *
   *
   * @return the triggered stereotypes (may be null or empty => use always all types of the input repository)
   */
  protected abstract List<IStereotype> getTriggeredStereotype();

  /**
   * Gets the mode type (for the input model).
   *
   *
   * @return the current model type - default is {@link ModelType#OO}.
   */
  protected ModelType getModelType()
  {
    return ModelType.OO;
  }

  /**
   * Gets the model which should be used to traverse the model.<br/>
   *
   *
   * @param inputModels the input models which should be transformed
   * @param outputModels the output model
   * @return the models which should be traversed
   */
  protected IModelRepositories getTraverseModel(IModelRepositories inputModels, IModelRepositories outputModels)
  {
    log.debug(getLogInformation(), "Choose model which should be used to traverse...");
    IModelRepositories result = inputModels;
    if (traverseModelRepositories == null)
    {
      // The configured traverse model is looked up lazily and cached. A null lookup is retried on
      // every call, while a non-null one is kept for the lifetime of the plugin.
      traverseModelRepositories = TraverseModelPluginHelper.getInstance().getTraverseModel(getLogInformation(), getModelConfiguration(),
          getPluginConfiguration());
    }

    if (traverseModelRepositories != null)
    {
      log.debug(getLogInformation(), "Use traverse model from config.");
      result = traverseModelRepositories;
    }
    else
    {
      log.debug(getLogInformation(), "Use traverse model from input models.");
    }
    return result;
  }

  /**
   * Creates an output type.
   *
   *
   * @param model the current model in whih all types are stored (must be created in sub-classes)
   * @param currentInputModel the current input model
   * @param pkg the current (parent) input package
   * @param compilationUnit the current (parent) compilation unit
   * @param inputType the current parent type
   * @param modelTransformationResult the current model transformation result
   */
  protected abstract void createStereotypeContent(T model, IOOModelRepository currentInputModel, IPackage pkg, ICompilationUnit compilationUnit,
      IType inputType, ModelTransformationResult modelTransformationResult);

  /**
   * Checks if one of the stereotypes is contained in the given type.
   *
   *
   * @param stereotypes the stereotypes which are searched in the given type
   * @param inputType the input type which was checked
   * @return true if it was found, otherwise false
   */
  protected boolean containsStereotype(List<IStereotype> stereotypes, IType inputType)
  {
    // A null or empty stereotype list never matches here, unlike in visitType, where no triggers
    // means every type is processed.
    if (inputType == null || stereotypes == null)
    {
      return false;
    }
    IMetaDataReferences metaDataRefs = inputType.getMetaDataReferences();
    if (metaDataRefs == null || metaDataRefs.getStereotypes() == null)
    {
      return false;
    }

    for (IStereotype s : stereotypes)
    {
      if (metaDataRefs.hasStereotype(s))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Gets the first stereotype from the stereotype list which is defined in the given type.
   *
   *
   * @param stereotypes the stereotypes which are searched in the given type
   * @param inputType the input type which was checked
   * @return the found stereotype, or null if not found
   */
  protected IStereotype getStereotype(List<IStereotype> stereotypes, IType inputType)
  {
    if (inputType == null || stereotypes == null)
    {
      return null;
    }
    IMetaDataReferences metaDataRefs = inputType.getMetaDataReferences();
    if (metaDataRefs == null || metaDataRefs.getStereotypes() == null)
    {
      return null;
    }
    // Returns the first match in the order of the given list, not the order in which the type
    // declares its stereotypes.
    for (IStereotype s : stereotypes)
    {
      if (metaDataRefs.hasStereotype(s))
      {
        return s;
      }
    }
    return null;
  }
}
