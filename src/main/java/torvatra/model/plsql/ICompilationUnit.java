package torvatra.model.plsql;

import java.util.List;

import torvatra.model.IComment;
import torvatra.model.IModelElementReference;
import torvatra.model.plsql.elements.IPackageBody;
import torvatra.model.plsql.elements.IPackageSpecification;

/**
 * Interface to describe the compilation unit of a plsql file. 
 * <p>
 * There is always a package specification and (optional) the related package body.
 */
public interface ICompilationUnit extends IModelElementReference
{
  /**
   * Gets the package specification.
   * @return noNULL value
   */
  public IPackageSpecification getPackageSpecification();

  /**
   * Get the package body.
   * @return noNULL value, is optional
   */
  public IPackageBody getPackageBody();

  /**
   * Gets the full qualified name of the package/type described by the compilation unit.
   * @return noNULL value
   */
  public String getFullQualifiedName();
  
  /**
   * Gets the full name for this compilation unit (e.g. the file name).
   * @return noNULL value
   */
  public String getFullname();
  
  /**
   * Gets the complete path.
   * @return NULL value, if there is no path
   */
  public String getPath();

  /**
   * Returns the file name extension.
   * @return noNULL value
   */
  public String getFileExtension();

  /**
   * Check if this compilation unit (and all sub elements) are empty.
   * @return true: this compilation unit is empty<br>
   *         else false
   */
  public boolean isEmpty();  
  
  /**
   * Add an dependence to this compilation unit.
   * @param dependence
   */
  public void addDependence(ICompilationUnit dependence);
  
  /**
   * Returns all dependencies of this compilation unit.
   * @return NULL value, if there are no dependencies
   */
  public List<ICompilationUnit> getDependencies();
  
  /**
   * Access the header comment.
   * @return may be null
   */
  public IComment getHeaderComment();
  
  /**
   * Sets the header comment.
   * @param headerComment to set
   */
  public void setHeaderComment(IComment headerComment);

  /**
   * Access the footer comment.
   * @return may be null
   */
  public IComment getFooterComment();
  
  /**
   * Sets the footer comment.
   * @param footerComment to set
   */
  public void setFooterComment(IComment footerComment);
  
  /**
   * Clones this compilation unit and all children.
   * @return noNULL value
   */
  @Override
  public ICompilationUnit clone();
}
