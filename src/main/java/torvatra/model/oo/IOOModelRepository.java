package torvatra.model.oo;

import java.util.Set;

import torvatra.model.IModelRepository;
import torvatra.model.IStereotype;
import torvatra.model.oo.base.IPackage;

/**
 * A read access to an object oriented model: packages with their compilation units.
 */
public interface IOOModelRepository extends IModelRepository
{
  /**
   * Gets the packages.
   * 
   * @return the packages
   */
  Set<IPackage> getPackages();

  /**
   * Gets a package by name.
   * 
   * @param name the package name
   * @return the package or null
   */
  IPackage getPackage(String name);

  /**
   * Gets the stereotypes used by the top level types.
   * 
   * @return the stereotypes
   */
  Set<IStereotype> getStereotypes();

  /**
   * Gets a compilation unit by its full qualified name.
   * 
   * @param name the name
   * @return the compilation unit or null
   */
  ICompilationUnit getCompilationUnit(String name);

  /**
   * Gets an interface by its full qualified name.
   * 
   * @param name the name
   * @return the interface or null
   */
  IInterface getInterface(String name);

  /**
   * Gets a class by its full qualified name.
   * 
   * @param name the name
   * @return the class or null
   */
  IClass getClass(String name);

  /**
   * Gets an enumeration by its full qualified name.
   * 
   * @param name the name
   * @return the enumeration or null
   */
  IEnum getEnum(String name);

  /**
   * Gets the file extension of the compilation units.
   * 
   * @return the file extension or null
   */
  String getFileExtension();
}
