package torvatra.model.oo.impl;

import torvatra.model.IMetaDataReferences;
import torvatra.model.IModelElement;
import torvatra.model.oo.IInterface;
import torvatra.model.oo.base.IModifiers;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.impl.base.TypeImpl;

/**
 * Default implementation of {@link IInterface}.
 *
 * @see IInterface Interface definition
 *
 */
public class InterfaceImpl extends TypeImpl implements IInterface
{
   /**
   * @see #getTypeIdentifier()
   */
  public static final String INTERFACE = "interface";

  /** Serial id */
  private static final long serialVersionUID = 6831754809815772437L;

  /**
   * Default constructor.
   *
   * @param interfaceName the name of this interface
   * @param modifiers the modifiers
   */
  public InterfaceImpl(String interfaceName, IModifiers modifiers)
  {
    // Creates an interface with no generic type, meta data or parent.
    super(interfaceName, null, modifiers, null, null);
  }

  /**
   * Constructor.
   *
   * @param interfaceName the name of this interface
   * @param genericType the generic type or <code>null</code>
   * @param modifiers the modifiers
   * @param metaData the meta data or <code>null</code>
   * @param parent the parent or <code>null</code>
   */
  public InterfaceImpl(String interfaceName, IGenericType genericType, IModifiers modifiers, IMetaDataReferences metaData, IModelElement parent)
  {
    super(interfaceName, genericType, modifiers, metaData, parent);
  }

  /**
   * {@inheritDoc}.
   */
  @Override
  public String getTypeIdentifier()
  {
    return INTERFACE;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // No fields are added here, so the hash is the one from TypeImpl. equals matches this.
    return super.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object oth)
  {
    if (this == oth)
    {
      return true;
    }
    if (!super.equals(oth))
    {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public InterfaceImpl clone()
  {
    // Adds no state of its own. It only narrows the return type, so callers need no cast.
    InterfaceImpl sym = (InterfaceImpl) super.clone();
    return sym;
  }
}
