/*
 * Models one argument inside a generic type's angle brackets: a kind from GenericEnumType, an
 * optional declaration type and an optional list of bounded types. The list stays null until a
 * bound is added or set, and equals and hashCode keep that null state apart from an empty list.
 * Mutators call checkReadOnlyMode first; readOnly, clone and getReferences all reach into the
 * wildcard type and the bounded list, so nested parts follow the argument.
 */
package torvatra.model.oo.impl.generic;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.base.IDeclarationType;
import torvatra.model.oo.generic.IGenericBoundedDeclarationType;
import torvatra.model.oo.generic.IGenericTypeArgument;

/**
 * Implements a {@link IGenericTypeArgument}.<br>
 * <br>
 * 
 */
public class GenericTypeArgumentImpl extends AbstractModelElementReferenceImpl implements IGenericTypeArgument
{
  /** The serial version id. */
  private static final long serialVersionUID = 1351408537952895763L;

  /** The generic type */
  private GenericEnumType genericType;

  /** The wildcard type */
  private IDeclarationType wildcardType;

  /** The bounded types, either extends or super types! */
  private List<IGenericBoundedDeclarationType> boundedTypes;

  /**
   * The constructor.
   * 
   * @param wildcardType the wildcard type
   */
  public GenericTypeArgumentImpl(IDeclarationType wildcardType)
  {
    // Defaults the kind to TYPE and leaves the parent null.
    this(GenericEnumType.TYPE, wildcardType, null);
  }

  /**
   * The constructor.
   * 
   * @param genericType the generic type
   * @param wildcardType the wildcard type
   */
  public GenericTypeArgumentImpl(GenericEnumType genericType, IDeclarationType wildcardType)
  {
    this(genericType, wildcardType, null);
  }

  /**
   * The constructor.
   * 
   * @param genericType the generic type
   * @param wildcardType the wildcard type
   * @param parent the parent object
   */
  public GenericTypeArgumentImpl(GenericEnumType genericType, IDeclarationType wildcardType, IModelElement parent)
  {
    super("", parent);
    this.genericType = genericType;
    this.wildcardType = wildcardType;
    this.boundedTypes = null; // no bounded types...
  }

  /**
   * {@inheritDoc}
   */
  public GenericEnumType getGenericEnumType()
  {
    return genericType;
  }

  /**
   * {@inheritDoc}
   */
  public void setGenericEnumType(GenericEnumType genericType)
  {
    checkReadOnlyMode();
    this.genericType = genericType;
  }

  /**
   * {@inheritDoc}
   */
  public IDeclarationType getWildcardType()
  {
    return wildcardType;
  }

  /**
   * {@inheritDoc}
   */
  public void setWildcardType(IDeclarationType wildcardType)
  {
    checkReadOnlyMode();
    this.wildcardType = wildcardType;
  }

  /**
   * {@inheritDoc}
   */
  public void addBoundedType(IGenericBoundedDeclarationType type)
  {
    checkReadOnlyMode();
    // A null bound is dropped without error, and the list is created only when the first real
    // bound arrives.
    if (type == null)
    {
      return;
    }
    if (boundedTypes == null)
    {
      boundedTypes = new ArrayList<IGenericBoundedDeclarationType>();
    }
    boundedTypes.add(type);
  }

  /**
   * {@inheritDoc}
   */
  public List<IGenericBoundedDeclarationType> getBoundedTypes()
  {
    // Returns the stored list itself, or null when no bound was ever added or set, so callers must
    // handle null.
    return boundedTypes;
  }

  /**
   * {@inheritDoc}
   */
  public void setBoundedTypes(List<IGenericBoundedDeclarationType> boundedTypes)
  {
    checkReadOnlyMode();
    // Keeps the caller's list reference rather than a copy, so later changes to that list show
    // through here.
    this.boundedTypes = boundedTypes;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    String result = "";

    // Prints "?" only for the ANY kind, then the wildcard type and the bounded list's own string
    // form, each after one space. Example: ANY with wildcard W and no bounds gives "? W".
    if (genericType != null && GenericEnumType.ANY.equals(genericType))
    {
      result += "?";
    }

    if (wildcardType != null)
    {
      if (result.length() > 0)
      {
        result += " ";
      }
      result += wildcardType;
    }

    if (boundedTypes != null)
    {
      if (result.length() > 0)
      {
        result += " ";
      }
      result += boundedTypes;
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
    if (genericType != null)
    {
      result = PRIME * result + (genericType + "").hashCode();
    }
    if (wildcardType != null)
    {
      result = PRIME * result + wildcardType.hashCode();
    }
    // A null list adds nothing while an empty list adds its list hash, matching equals, which
    // treats null and empty as different.
    if (boundedTypes != null)
    {
      result = PRIME * result + boundedTypes.hashCode();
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
    if (!super.equals(oth))
    {
      return false;
    }

    // The cast relies on super.equals having accepted oth.
    GenericTypeArgumentImpl other = (GenericTypeArgumentImpl) oth;
    if (genericType == null)
    {
      if (other.genericType != null)
      {
        return false;
      }
    }
    else
    if (!genericType.equals(other.genericType))
    {
      return false;
    }
    if (wildcardType == null)
    {
      if (other.wildcardType != null)
      {
        return false;
      }
    }
    else
    if (!wildcardType.equals(other.wildcardType))
    {
      return false;
    }
    if (boundedTypes == null)
    {
      if (other.boundedTypes != null)
      {
        return false;
      }
    }
    else
    if (!boundedTypes.equals(other.boundedTypes))
    {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public GenericTypeArgumentImpl clone()
  {
    GenericTypeArgumentImpl sym = (GenericTypeArgumentImpl) super.clone();
    if (wildcardType != null)
    {
      sym.wildcardType = wildcardType.clone();
    }
    if (boundedTypes != null)
    {
      // The list and its bounded types are copied, like the wildcard type, which is cloned.
      sym.boundedTypes = new ArrayList<IGenericBoundedDeclarationType>(boundedTypes.size());
      // Null entries stay null in the copy; every other bound is cloned on its own.
      for (IGenericBoundedDeclarationType type : boundedTypes)
      {
        sym.boundedTypes.add(type == null ? null : type.clone());
      }
    }
    sym.genericType = genericType;
    return sym;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    if (wildcardType != null)
    {
      addReference(wildcardType);
    }
    if (boundedTypes != null)
    {
      // Hands the whole bounded list to addReference, after the single wildcard type.
      addReference(boundedTypes);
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
    // Freezes the bounded list and then the wildcard type, after this object itself.
    readOnly(boundedTypes);
    readOnly(wildcardType);
  }
}
