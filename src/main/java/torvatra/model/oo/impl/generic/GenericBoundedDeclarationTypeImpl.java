/*
 * Models one bound of a generic declaration: a bound kind paired with the declaration type it
 * applies to, both set at construction under an empty name and the given parent. Each setter calls
 * checkReadOnlyMode before writing, and readOnly passes the call on to the bounded type, so
 * freezing the bound also freezes its type. equals, hashCode and clone use both fields, and clone
 * deep-copies only the bounded type.
 */
package torvatra.model.oo.impl.generic;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.generic.IGenericBoundedDeclarationType;

/**
 * Implements a {@link IGenericBoundedDeclarationType}.<br>
 * <br>
 * 
 */
public class GenericBoundedDeclarationTypeImpl extends AbstractModelElementReferenceImpl implements IGenericBoundedDeclarationType
{
  /** The serial version id. */
  private static final long serialVersionUID = -781006154410580526L;

  /** The bound type */
  private BoundType boundType;

  /** The bounded type */
  private IDeclarationType boundedType;

  /**
   * The constructor.
   * 
   * @param boundType the bound type
   * @param boundedType the type to bind
   * @param parent the parent object
   */
  public GenericBoundedDeclarationTypeImpl(BoundType boundType, IDeclarationType boundedType, IModelElement parent)
  {
    super("", parent);
    this.boundType = boundType;
    this.boundedType = boundedType;
  }

  /**
   * {@inheritDoc}
   */
  public BoundType getBoundType()
  {
    return boundType;
  }

  /**
   * {@inheritDoc}
   */
  public void setBoundType(BoundType boundType)
  {
    checkReadOnlyMode();
    this.boundType = boundType;
  }

  /**
   * {@inheritDoc}
   */
  public IDeclarationType getBoundedType()
  {
    return boundedType;
  }

  /**
   * {@inheritDoc}
   */
  public void setBoundedType(IDeclarationType boundedType)
  {
    checkReadOnlyMode();
    this.boundedType = boundedType;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    // Joins the non-null parts with one space, bound kind text first and then the bounded type;
    // with both null the result is the empty string.
    String result = "";
    if (boundType != null)
    {
      if (result.length() > 0)
      {
        result += " ";
      }
      result += boundType;
    }
    if (boundedType != null)
    {
      if (result.length() > 0)
      {
        result += " ";
      }
      result += boundedType;
    }
    return result;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    final int PRIME = 1000003;
    int result = super.hashCode();
    if (boundType != null)
    {
      // Hashes the text of the bound kind rather than the object itself. A null field leaves the
      // running hash unchanged, and 1000003 multiplies the hash before each field is added.
      result = PRIME * result + (boundType + "").hashCode();
    }
    if (boundedType != null)
    {
      result = PRIME * result + boundedType.hashCode();
    }
    return result;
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
    // Field checks run only after the parent's equals accepts oth, and the cast below relies on
    // that.
    if (!super.equals(oth))
    {
      return false;
    }

    GenericBoundedDeclarationTypeImpl other = (GenericBoundedDeclarationTypeImpl) oth;
    if (boundType == null)
    {
      if (other.boundType != null)
      {
        return false;
      }
    }
    else
    if (!boundType.equals(other.boundType))
    {
      return false;
    }
    if (boundedType == null)
    {
      if (other.boundedType != null)
      {
        return false;
      }
    }
    else
    if (!boundedType.equals(other.boundedType))
    {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public GenericBoundedDeclarationTypeImpl clone()
  {
    GenericBoundedDeclarationTypeImpl sym = (GenericBoundedDeclarationTypeImpl) super.clone();
    // The bound kind is shared with the copy, while the bounded type gets its own clone, so
    // editing the copy's type leaves this object's type untouched.
    sym.boundType = boundType;
    if (boundedType != null)
    {
      sym.boundedType = boundedType.clone();
    }
    return sym;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    if (boundedType != null)
    {
      // A null bounded type adds nothing before the collected internal references are returned.
      addReference(boundedType);
    }
    return getInternalReferences();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void readOnly()
  {
    super.readOnly();
    readOnly(boundedType);
  }
}
