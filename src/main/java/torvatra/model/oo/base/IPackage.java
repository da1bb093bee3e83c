package torvatra.model.oo.base;

import java.util.List;

import torvatra.model.IComment;
import torvatra.model.IModelElementReference;
import torvatra.model.oo.ICompilationUnit;

/**
 * A package holding compilation units.
 */
public interface IPackage extends IModelElementReference
{
  /**
   * Adds a compilation unit; a unit with the same name is replaced.
   * 
   * @param unit the compilation unit
   * @return the added compilation unit
   */
  ICompilationUnit addCompilationUnit(ICompilationUnit unit);

  /**
   * Gets a compilation unit by name.
   * 
   * @param name the name
   * @return the compilation unit or null
   */
  ICompilationUnit getCompilationUnit(String name);

  /**
   * Gets the compilation units.
   * 
   * @return the compilation units, never null
   */
  List<ICompilationUnit> getCompilationUnits();

  /**
   * Gets a top level type of the package.
   * 
   * @param name the type name
   * @param isClass true to search classes (and enumerations), false to search interfaces
   * @return the type or null
   */
  IType getTypeElement(String name, boolean isClass);

  /**
   * Gets the comment.
   * 
   * @return the comment or null
   */
  IComment getComment();

  /**
   * Sets the comment.
   * 
   * @param comment the comment
   */
  void setComment(IComment comment);

  /**
   * Clones the package.
   * 
   * @return the clone
   */
  @Override
  IPackage clone();
}
