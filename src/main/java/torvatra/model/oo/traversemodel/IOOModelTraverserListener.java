package torvatra.model.oo.traversemodel;

import java.util.List;
import java.util.Set;

import torvatra.logger.LogInformation;
import torvatra.model.IModelFilter;
import torvatra.model.IModelRepositories;
import torvatra.model.oo.IClass;
import torvatra.model.oo.ICompilationUnit;
import torvatra.model.oo.IEnum;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IType;
import torvatra.model.transformation.ModelTransformationResult;

/**
 * A listener of the {@link OOModelTraverser}. The traverser hands it the packages of a model; the
 * listener walks down by its visit methods. Each visit method returns true if it changed a model.
 * 
 * @param <T> the type of the traversed model
 */
public interface IOOModelTraverserListener<T>
{
  /**
   * Is called before a model is traversed.
   * 
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param modelTransformationResult the transformation result
   */
  void startTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, ModelTransformationResult modelTransformationResult);

  /**
   * Is called after a model is traversed.
   * 
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param modelTransformationResult the transformation result
   */
  void endTraverseModel(IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, ModelTransformationResult modelTransformationResult);

  /**
   * Visits the packages of the model.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param packages the packages
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitPackages(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, Set<IPackage> packages, ModelTransformationResult modelTransformationResult);

  /**
   * Visits a package.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param sym the package
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitPackage(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, IPackage sym, ModelTransformationResult modelTransformationResult);

  /**
   * Visits the compilation units of a package.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param parent the package
   * @param comilationUnits the compilation units
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitCompilationUnits(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, IPackage parent, List<ICompilationUnit> comilationUnits, ModelTransformationResult modelTransformationResult);

  /**
   * Visits a compilation unit.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param parent the package
   * @param sym the compilation unit
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitCompilationUnit(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, IPackage parent, ICompilationUnit sym, ModelTransformationResult modelTransformationResult);

  /**
   * Visits the classes of a compilation unit.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param parent the compilation unit
   * @param classes the classes
   * @param importList the imports of the compilation unit
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitClasses(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, ICompilationUnit parent, List<IClass> classes, IImportList importList, ModelTransformationResult modelTransformationResult);

  /**
   * Visits a class.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param parent the compilation unit
   * @param sym the class
   * @param importList the imports of the compilation unit
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitClass(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, ICompilationUnit parent, IClass sym, IImportList importList, ModelTransformationResult modelTransformationResult);

  /**
   * Visits the interfaces of a compilation unit.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param parent the compilation unit
   * @param interfaces the interfaces
   * @param importList the imports of the compilation unit
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitInterfaces(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, ICompilationUnit parent, List<IInterface> interfaces, IImportList importList, ModelTransformationResult modelTransformationResult);

  /**
   * Visits an interface.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param parent the compilation unit
   * @param sym the interface
   * @param importList the imports of the compilation unit
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitInterface(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, ICompilationUnit parent, IInterface sym, IImportList importList, ModelTransformationResult modelTransformationResult);

  /**
   * Visits the enumerations of a compilation unit.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param parent the compilation unit
   * @param enums the enumerations
   * @param importList the imports of the compilation unit
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitEnums(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, ICompilationUnit parent, List<IEnum> enums, IImportList importList, ModelTransformationResult modelTransformationResult);

  /**
   * Visits an enumeration.
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param parent the compilation unit
   * @param sym the enumeration
   * @param importList the imports of the compilation unit
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitEnum(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, ICompilationUnit parent, IEnum sym, IImportList importList, ModelTransformationResult modelTransformationResult);

  /**
   * Visits a type (class, interface or enumeration).
   * 
   * @param logInfo the log information
   * @param inputFilter the input filter
   * @param outputFilter the output filter
   * @param inputModels the input models
   * @param outputModels the output models
   * @param currentInputModel the traversed model
   * @param compilationUnit the compilation unit
   * @param inputType the type
   * @param importList the imports of the compilation unit
   * @param modelTransformationResult the transformation result
   * @return true if a model was changed
   */
  boolean visitType(LogInformation logInfo, IModelFilter inputFilter, IModelFilter outputFilter, IModelRepositories inputModels, IModelRepositories outputModels, T currentInputModel, ICompilationUnit compilationUnit, IType inputType, IImportList importList, ModelTransformationResult modelTransformationResult);
}
