package torvatra.model.oo;

import java.util.List;

import torvatra.model.IComment;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.base.IImport;
import torvatra.model.oo.base.IImportList;
import torvatra.model.oo.base.IPackage;
import torvatra.model.oo.metadata.IMetaDataDeclaration;

/**
 * A compilation unit (source file) of a package: imports, comments and the declared types.
 */
public interface ICompilationUnit extends IModelElementReference
{
  /**
   * Gets the file extension.
   * 
   * @return the file extension
   */
  String getFileExtension();

  /**
   * Adds a class.
   * 
   * @param sym the class
   * @return the added class
   */
  IClass addClass(IClass sym);

  /**
   * Adds an interface.
   * 
   * @param sym the interface
   * @return the added interface
   */
  IInterface addInterface(IInterface sym);

  /**
   * Adds an enumeration.
   * 
   * @param sym the enumeration
   * @return the added enumeration
   */
  IEnum addEnumeration(IEnum sym);

  /**
   * Checks if a meta data declaration exists.
   * 
   * @param name the name
   * @return true if it exists
   */
  boolean hasMetaDataDeclaration(String name);

  /**
   * Adds a meta data (annotation) declaration.
   * 
   * @param sym the declaration
   * @return the added declaration
   */
  IMetaDataDeclaration addMetaDataDeclaration(IMetaDataDeclaration sym);

  /**
   * Gets the imports.
   * 
   * @return the imports or null
   */
  IImportList getImports();

  /**
   * Adds an import.
   * 
   * @param importText the imported name
   * @return the import or null
   */
  IImport addImport(String importText);

  /**
   * Adds imports.
   * 
   * @param importList the imports
   */
  void addImports(IImportList importList);

  /**
   * Gets the static imports.
   * 
   * @return the static imports or null
   */
  IImportList getStaticImports();

  /**
   * Adds a static import.
   * 
   * @param importText the imported name
   * @return the import
   */
  IImport addStaticImport(String importText);

  /**
   * Checks if a class exists.
   * 
   * @param className the class name
   * @return true if it exists
   */
  boolean containsClass(String className);

  /**
   * Gets a class.
   * 
   * @param className the class name
   * @return the class or null
   */
  IClass getClassElement(String className);

  /**
   * Gets the classes.
   * 
   * @return the classes or null
   */
  List<IClass> getClasses();

  /**
   * Checks if an interface exists.
   * 
   * @param interfaceName the interface name
   * @return true if it exists
   */
  boolean containsInterface(String interfaceName);

  /**
   * Gets an interface.
   * 
   * @param interfaceName the interface name
   * @return the interface or null
   */
  IInterface getInterface(String interfaceName);

  /**
   * Gets the interfaces.
   * 
   * @return the interfaces or null
   */
  List<IInterface> getInterfaces();

  /**
   * Checks if an enumeration exists.
   * 
   * @param enumName the enumeration name
   * @return true if it exists
   */
  boolean containsEnumeration(String enumName);

  /**
   * Gets an enumeration.
   * 
   * @param enumName the enumeration name
   * @return the enumeration or null
   */
  IEnum getEnumeration(String enumName);

  /**
   * Gets the enumerations.
   * 
   * @return the enumerations or null
   */
  List<IEnum> getEnumerations();

  /**
   * Checks if a meta data declaration exists.
   * 
   * @param name the name
   * @return true if it exists
   */
  boolean containsMetaDataDeclaration(String name);

  /**
   * Gets a meta data declaration.
   * 
   * @param name the name
   * @return the declaration or null
   */
  IMetaDataDeclaration getMetaDataDeclaration(String name);

  /**
   * Gets the meta data declarations.
   * 
   * @return the declarations or null
   */
  List<IMetaDataDeclaration> getMetaDataDeclarations();

  /**
   * Checks if the unit declares no type.
   * 
   * @return true if empty
   */
  boolean isEmpty();

  /**
   * Sets the header comment.
   * 
   * @param headerComment the comment
   */
  void setHeaderComment(IComment headerComment);

  /**
   * Gets the header comment.
   * 
   * @return the comment or null
   */
  IComment getHeaderComment();

  /**
   * Sets the footer comment.
   * 
   * @param footerComment the comment
   */
  void setFooterComment(IComment footerComment);

  /**
   * Gets the footer comment.
   * 
   * @return the comment or null
   */
  IComment getFooterComment();

  /**
   * Gets the full qualified name (package and name).
   * 
   * @return the full qualified name
   */
  String getFullQualifiedName();

  /**
   * Gets the full file name (path, name and extension).
   * 
   * @return the full file name
   */
  String getFullname();

  /**
   * Gets the path of the package.
   * 
   * @return the path
   */
  String getPath();

  /**
   * Gets the package name.
   * 
   * @return the package name or null
   */
  String getPackageName();

  /**
   * Gets the package.
   * 
   * @return the package or null
   */
  IPackage getPackage();

  /**
   * Adds a unit this unit depends on.
   * 
   * @param unit the unit
   */
  void addDependence(ICompilationUnit unit);

  /**
   * Gets the units this unit depends on.
   * 
   * @return the units or null
   */
  List<ICompilationUnit> getDependencies();

  /**
   * Clones the compilation unit.
   * 
   * @return the clone
   */
  @Override
  ICompilationUnit clone();
}
