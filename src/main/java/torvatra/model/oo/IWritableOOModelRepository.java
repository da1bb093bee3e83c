package torvatra.model.oo;

import java.util.List;

import torvatra.model.IComment;
import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelInformation;
import torvatra.model.IModelRepositoryReference;
import torvatra.model.oo.base.IConstructor;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.base.IEnumType;
import torvatra.model.oo.base.IException;
import torvatra.model.oo.base.IExtends;
import torvatra.model.oo.base.IImplement;
import torvatra.model.oo.base.IImport;
import torvatra.model.oo.base.IMethod;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.base.IParameter;
import torvatra.model.oo.base.IStatement;
import torvatra.model.oo.base.IStaticBlock;
import torvatra.model.oo.base.IType;
import torvatra.model.oo.generic.IGenericType;

/**
 * A writable object oriented model. Readers build it by add and close calls: an added package,
 * compilation unit, type or method becomes the current one, and the following elements are added
 * to it.
 */
public interface IWritableOOModelRepository extends IOOModelRepository
{
  /**
   * Sets the model information.
   * 
   * @param modelInfo the model information
   */
  void setModelInformation(IModelInformation modelInfo);

  /**
   * Removes the whole content.
   */
  void reset();

  /**
   * Gets the current (last opened) package.
   * 
   * @return the package or null
   */
  IPackage getCurrentPackage();

  /**
   * Adds a package (by its name and comment) and makes it current; a current compilation unit of
   * another package is then no longer current.
   * 
   * @param pkg the package
   * @return the current package
   */
  IPackage addPackage(IPackage pkg);

  /**
   * Adds a package and makes it current; an existing package of the same name becomes current. A
   * current compilation unit of another package is then no longer current.
   * 
   * @param n the package name
   * @param comment the comment
   * @return the current package
   */
  IPackage addPackage(String n, IComment comment);

  /**
   * Closes the current package; its parent package becomes current.
   */
  void closePackage();

  /**
   * Gets the current compilation unit.
   * 
   * @return the compilation unit or null
   */
  ICompilationUnit getCurrentCompilationUnit();

  /**
   * Adds a compilation unit to the current package and makes it current.
   * 
   * @param name the name
   * @param headerComment the header comment
   * @param footerComment the footer comment
   * @return the compilation unit
   */
  ICompilationUnit addCompilationUnit(String name, IComment headerComment, IComment footerComment);

  /**
   * Adds a compilation unit to its package and makes it current.
   * 
   * @param sym the compilation unit
   * @return the compilation unit
   */
  ICompilationUnit addCompilationUnit(ICompilationUnit sym);

  /**
   * Adds an import to the current compilation unit.
   * 
   * @param name the import
   * @param lineNumber the line number
   * @return the import or null
   */
  IImport addImport(String name, int lineNumber);

  /**
   * Adds a static import to the current compilation unit.
   * 
   * @param name the import
   * @param lineNumber the line number
   * @return the import or null
   */
  IImport addStaticImport(String name, int lineNumber);

  /**
   * Gets the current (last opened) type.
   * 
   * @return the type or null
   */
  IType getCurrentType();

  /**
   * Opens a class in the current compilation unit or type.
   * 
   * @param className the name
   * @param genericType the generic type
   * @param comment the comment
   * @param modifiers the modifiers
   * @param metaData the meta data references
   * @param lineNumber the line number
   * @return the class or null
   */
  IClass addClass(String className, IGenericType genericType, IComment comment, IModifiers modifiers, IMetaDataReferences metaData, int lineNumber);

  /**
   * Closes the current class.
   */
  void closeClass();

  /**
   * Opens an interface in the current compilation unit or type.
   * 
   * @param interfaceName the name
   * @param genericType the generic type
   * @param comment the comment
   * @param modifiers the modifiers
   * @param metaData the meta data references
   * @param lineNumber the line number
   * @return the interface or null
   */
  IInterface addInterface(String interfaceName, IGenericType genericType, IComment comment, IModifiers modifiers, IMetaDataReferences metaData, int lineNumber);

  /**
   * Closes the current interface.
   */
  void closeInterface();

  /**
   * Opens an enumeration in the current compilation unit or type.
   * 
   * @param enumName the name
   * @param genericType the generic type
   * @param comment the comment
   * @param modifiers the modifiers
   * @param metaData the meta data references
   * @param lineNumber the line number
   * @return the enumeration or null
   */
  IEnum addEnum(String enumName, IGenericType genericType, IComment comment, IModifiers modifiers, IMetaDataReferences metaData, int lineNumber);

  /**
   * Closes the current enumeration.
   */
  void closeEnum();

  /**
   * Adds an attribute to the current type.
   * 
   * @param name the name
   * @param comment the comment
   * @param type the type
   * @param modifier the modifiers
   * @param statement the initializer
   * @param lineNumber the line number
   * @return the attribute or null
   */
  IAttribute addAttribute(String name, IComment comment, IDeclarationType type, IModifiers modifier, IStatement statement, int lineNumber);

  /**
   * Adds an attribute to the current type.
   * 
   * @param name the name
   * @param comment the comment
   * @param type the type
   * @param modifier the modifiers
   * @param metaData the meta data references
   * @param statement the initializer
   * @param lineNumber the line number
   * @return the attribute or null
   */
  IAttribute addAttribute(String name, IComment comment, IDeclarationType type, IModifiers modifier, IMetaDataReferences metaData, IStatement statement, int lineNumber);

  /**
   * Adds an attribute to the current type.
   * 
   * @param attribute the attribute
   * @param lineNumber the line number
   * @return the attribute or null
   */
  IAttribute addAttribute(IAttribute attribute, int lineNumber);

  /**
   * Adds a static block to the current class.
   * 
   * @param modifiers the modifiers
   * @param comment the comment
   * @param lineNumber the line number
   * @return the static block or null
   */
  IStaticBlock addStaticBlock(IModifiers modifiers, IComment comment, int lineNumber);

  /**
   * Adds a constructor to the current type.
   * 
   * @param name the name
   * @param genericType the generic type
   * @param comment the comment
   * @param modifiers the modifiers
   * @param metaData the meta data references
   * @param lineNumber the line number
   * @return the constructor or null
   */
  IConstructor addConstructor(String name, IGenericType genericType, IComment comment, IModifiers modifiers, IMetaDataReferences metaData, int lineNumber);

  /**
   * Adds a constructor to the current class.
   * 
   * @param constructor the constructor
   * @param lineNumber the line number
   * @return the constructor or null
   */
  IConstructor addConstructor(IConstructor constructor, int lineNumber);

  /**
   * Adds a method to the current type.
   * 
   * @param name the name
   * @param polymorphicMethodDeclaration the generic type
   * @param comment the comment
   * @param type the return type
   * @param modifier the modifiers
   * @param metaData the meta data references
   * @param lineNumber the line number
   * @return the method or null
   */
  IMethod addMethod(String name, IGenericType polymorphicMethodDeclaration, IComment comment, IDeclarationType type, IModifiers modifier, IMetaDataReferences metaData, int lineNumber);

  /**
   * Adds a method to the current type.
   * 
   * @param sym the method
   * @param lineNumber the line number
   * @return the method or null
   */
  IMethod addMethod(IMethod sym, int lineNumber);

  /**
   * Opens an enumeration constant in the current enumeration.
   * 
   * @param enumName the name
   * @param genericType the generic type
   * @param comment the comment
   * @param metaData the meta data references
   * @param initializer the initializer
   * @param lineNumber the line number
   * @return the constant or null
   */
  IEnumType addEnumType(String enumName, IGenericType genericType, IComment comment, IMetaDataReferences metaData, IStatement initializer, int lineNumber);

  /**
   * Closes the current enumeration constant.
   */
  void closeEnumType();

  /**
   * Adds a parameter to the current method.
   * 
   * @param name the name
   * @param modifiers the modifiers
   * @param metaData the meta data references
   * @param type the type
   * @param comment the comment
   * @param lineNumber the line number
   * @return the parameter or null
   */
  IParameter addParameter(String name, IModifiers modifiers, IMetaDataReferences metaData, IDeclarationType type, String comment, int lineNumber);

  /**
   * Adds an extends to the current type.
   * 
   * @param type the type
   * @param lineNumber the line number
   * @return the extends or null
   */
  IExtends addExtends(IDeclarationType type, int lineNumber);

  /**
   * Adds an extends to the current type.
   * 
   * @param sym the extends
   * @param lineNumber the line number
   * @return the extends or null
   */
  IExtends addExtends(IExtends sym, int lineNumber);

  /**
   * Adds an implemented interface to the current class or enumeration.
   * 
   * @param type the type
   * @param lineNumber the line number
   * @return the implement or null
   */
  IImplement addImplements(IDeclarationType type, int lineNumber);

  /**
   * Adds an exception to the current method.
   * 
   * @param type the type
   * @param lineNumber the line number
   * @return the exception or null
   */
  IException addException(IDeclarationType type, int lineNumber);

  /**
   * Adds a code block to the current method.
   * 
   * @param codeBlock the code
   * @param references the referenced type names
   * @param lineNumber the line number
   * @return the statement or null
   */
  IStatement addCodeBlock(String codeBlock, List<String> references, int lineNumber);

  /**
   * Adds copies of all compilation units of another repository.
   * 
   * @param repository the repository
   */
  void addModelRepository(IOOModelRepository repository);

  /**
   * Adds a reference to another model repository.
   * 
   * @param reference the reference
   * @return the reference
   */
  IModelRepositoryReference addModelRepositoryReferences(IModelRepositoryReference reference);

  /**
   * Compares this model with another version of it.
   * 
   * @param model the other model
   * @return true if changes were found
   */
  boolean compareModel(IWritableOOModelRepository model);
}
