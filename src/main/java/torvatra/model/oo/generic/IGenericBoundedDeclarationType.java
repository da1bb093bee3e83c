package torvatra.model.oo.generic;

import torvatra.model.IModelElementReference;
import torvatra.model.oo.base.IDeclarationType;

/**
 * Represents the bounded types.
 */
public interface IGenericBoundedDeclarationType extends IModelElementReference
{
  /**
   * Defines the available bound types.
   */
  public enum BoundType
  {
    /** there is no defined bound. */
    COMBINE,
    /** it is a super bound. */
    SUPER,
    /** it is an extends bound.*/
    EXTENDS;
  }
  
  /**
   * Get the bound type.
   * @return the bound type.
   */
  public BoundType getBoundType();
  
  /**
   * Sets the defined bound.
   * @param boundType the used type. 
   */
  public void setBoundType(BoundType boundType);

  /**
   * Gets the implementing type.
   * @return the implementing type or null.
   */
  IDeclarationType getBoundedType();

  /**
   * Sets the type to implement.
   * @param boundedType the new type to implement.
   */
  void setBoundedType(IDeclarationType boundedType);
  
  /**
   * {@inheritDoc}
   */
  @Override
  IGenericBoundedDeclarationType clone();
}
