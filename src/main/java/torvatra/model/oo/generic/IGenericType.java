package torvatra.model.oo.generic;

import java.util.List;

import torvatra.model.IModelElementReference;

/**
 * Interface for a generic type.
 */
public interface IGenericType extends IModelElementReference
{
  
  /**
   * Get a list of all arguments for this generics type.
   * @return the list of generic type arguments.
   */
  public List<IGenericTypeArgument> getTypeArguments();

  /**
   * Sets the list of all arguments for this generics type.
   * @param typeArguments the list to set.
   */
  public void setTypeArguments(List<IGenericTypeArgument> typeArguments);
  
  /**
   * Adds a new generic type arguments. 
   * @param typeArgument the argument to add.
   */
  public void addTypeArgument(IGenericTypeArgument typeArgument);
  
  /**
   * {@inheritDoc}
   */
  @Override
  IGenericType clone();

}
