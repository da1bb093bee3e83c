package torvatra.model.oo.generic;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.oo.base.IDeclarationType;

/**
 * Interface for a generic type argument.
 */
public interface IGenericTypeArgument extends IModelElementReference
{
  /**
   * Defines the available data types.
   */
  public enum GenericEnumType
  {
    /** the given wildcard type is a general type. */
    ANY,
    /** the given wildcard type is a concrete type. */
    TYPE;
  }
  
  /**
   * Get the type of the generic enum (ANY or TYPE).
   * @return the type of the enum.
   */
  public GenericEnumType getGenericEnumType();
  
  /**
   * Sets the type of the generic enum (ANY or TYPE).
   * @param enumType the used enum type. 
   */
  public void setGenericEnumType(GenericEnumType enumType);
  
  /**
   * Get the wildcard type, if any. 
   * @return a wildcard type if specified or null.
   */
  public IDeclarationType getWildcardType();
  
  /**
   * Sets the wildcard type.
   * @param wildcardType the wildcard type. Must not null.
   */
  public void setWildcardType(IDeclarationType wildcardType);

  /**
   * Add a bounded type.
   * @param boundedType the bounded type to set.
   */
  void addBoundedType(IGenericBoundedDeclarationType boundedType);

  /**
   * Gets a list of all bounded types for this type argument.
   * @return the list if any. May be null or empty.
   */
  List<IGenericBoundedDeclarationType> getBoundedTypes();

  /**
   * Sets the list of all bounded types for this type argument.
   * @param boundedTypes the list of bounded types.
   */
  void setBoundedTypes(List<IGenericBoundedDeclarationType> boundedTypes);

  /**
   * {@inheritDoc}
   */
  @Override
  IGenericTypeArgument clone();
}
