package torvatra.model.oo.base;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;

/**
 * A dependency of a model element (the client) on another element (the supplier).
 */
public interface IDependency extends IModelElementReference
{
  /**
   * The kind of a dependency.
   */
  enum DependencyType
  {
    /** A usage dependency (UML <code>uml:Usage</code>). */
    USAGE
  }

  /**
   * Gets the dependency type.
   * 
   * @return the dependency type or null
   */
  DependencyType getDependencyType();

  /**
   * Sets the dependency type.
   * 
   * @param dependencyType the dependency type
   */
  void setDependencyType(DependencyType dependencyType);

  /**
   * Gets the client, the element that depends.
   * 
   * @return the client or null
   */
  IModelElement getClient();

  /**
   * Sets the client.
   * 
   * @param client the client
   */
  void setClient(IModelElement client);

  /**
   * Gets the supplier, the element depended on.
   * 
   * @return the supplier or null
   */
  IModelElement getSupplier();

  /**
   * Sets the supplier.
   * 
   * @param supplier the supplier
   */
  void setSupplier(IModelElement supplier);

  /**
   * Clones the dependency.
   * 
   * @return the cloned dependency
   */
  @Override
  IDependency clone();
}
