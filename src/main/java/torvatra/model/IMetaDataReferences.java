package torvatra.model;

import java.util.List;

import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IDependency;

/**
 * The meta data of a model element: meta data references, stereotypes, constraints and
 * dependencies.
 */
public interface IMetaDataReferences extends IModelElementReference
{
  /**
   * Adds copies of the given meta data.
   * 
   * @param r the meta data to add
   */
  void addMetaDataReferences(IMetaDataReferences r);

  /**
   * Tells whether a stereotype with the full qualified name exists.
   * 
   * @param name the full qualified name
   * @return true if the stereotype exists
   */
  boolean hasStereotype(String name);

  /**
   * Tells whether the stereotype exists.
   * 
   * @param stereotype the stereotype
   * @return true if the stereotype exists
   */
  boolean hasStereotype(IStereotype stereotype);

  /**
   * Returns a stereotype.
   * 
   * @param name the full qualified name
   * @return the stereotype or null
   */
  IStereotype getStereotype(String name);

  /**
   * Adds a stereotype.
   * 
   * @param stereotype the stereotype
   */
  void addStereotype(IStereotype stereotype);

  /**
   * Returns the stereotypes.
   * 
   * @return the stereotypes or null
   */
  List<IStereotype> getStereotypes();

  /**
   * Adds a constraint.
   * 
   * @param constraint the constraint
   */
  void addConstraint(IConstraint constraint);

  /**
   * Tells whether a constraint with the name exists.
   * 
   * @param constraint the constraint name
   * @return true if the constraint exists
   */
  boolean hasConstraint(String constraint);

  /**
   * Tells whether the constraint exists.
   * 
   * @param constraint the constraint
   * @return true if the constraint exists
   */
  boolean hasConstraint(IConstraint constraint);

  /**
   * Returns a constraint.
   * 
   * @param name the constraint name
   * @return the constraint or null
   */
  IConstraint getConstraint(String name);

  /**
   * Returns the constraints.
   * 
   * @return the constraints or null
   */
  List<IConstraint> getConstraints();

  /**
   * Adds a dependency.
   * 
   * @param dependency the dependency
   */
  void addDependency(IDependency dependency);

  /**
   * Returns the dependencies.
   * 
   * @return the dependencies or null
   */
  List<IDependency> getDependencies();

  /**
   * Tells whether a meta data reference with the name exists.
   * 
   * @param name the name
   * @return true if the meta data reference exists
   */
  boolean hasMetaData(String name);

  /**
   * Adds a meta data reference.
   * 
   * @param reference the meta data reference
   */
  void addMetaDataReference(IMetaDataReference reference);

  /**
   * Returns the meta data references.
   * 
   * @return the meta data references or null
   */
  List<IMetaDataReference> getMetaDataReferences();

  /**
   * Returns a meta data reference.
   * 
   * @param name the name
   * @return the meta data reference or null
   */
  IMetaDataReference getMetaDataReference(String name);

  /**
   * Tells whether the meta data is empty.
   * 
   * @return true if there is no meta data
   */
  boolean isEmpty();

  /**
   * Clones the meta data.
   * 
   * @return the cloned meta data
   */
  @Override
  IMetaDataReferences clone();
}
