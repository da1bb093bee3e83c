/*
 * Holds the ordered argument list of a generic type, the part between angle brackets, with the
 * list left null until an argument is added or set. toString renders it as "<a, b>", while equals,
 * hashCode, clone, getReferences and readOnly all act on that one list, so a frozen or cloned
 * container carries its arguments along.
 */
package torvatra.model.oo.impl.generic;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.generic.IGenericType;
import torvatra.model.oo.generic.IGenericTypeArgument;

/**
 * Implements a {@link IGenericType}.<br>
 * <br>
 * This is a container object for type arguments.
 * 
 */
public class GenericTypeImpl extends AbstractModelElementReferenceImpl implements IGenericType
{
  /** The serial version id. */
  private static final long serialVersionUID = 6068782792696778059L;

  /** The generic arguments */
  private List<IGenericTypeArgument> typeArguments = null;

  /**
   * The constructor.
   * 
   * @param parent the parent object
   */
  public GenericTypeImpl(IModelElement parent)
  {
    super("", parent);
  }

  /**
   * {@inheritDoc}
   */
  public List<IGenericTypeArgument> getTypeArguments()
  {
    return typeArguments;
  }

  /**
   * {@inheritDoc}
   */
  public void setTypeArguments(List<IGenericTypeArgument> typeArguments)
  {
    checkReadOnlyMode();
    this.typeArguments = typeArguments;
  }

  /**
   * {@inheritDoc}
   */
  public void addTypeArgument(IGenericTypeArgument typeArgument)
  {
    checkReadOnlyMode();
    // Unlike bounded types in an argument, a null argument is stored here; the list is created on
    // first use.
    if (typeArguments == null)
    {
      typeArguments = new ArrayList<IGenericTypeArgument>();
    }
    typeArguments.add(typeArgument);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    String result = "";

    // A null list prints nothing and an empty list prints "<>"; two arguments A and B print "<A,
    // B>".
    if (typeArguments != null)
    {
      result += "<";
      int count = 0;
      for (Iterator<IGenericTypeArgument> it = typeArguments.iterator(); it.hasNext();)
      {
        // Every element must be a GenericTypeArgumentImpl or null here, since the cast throws
        // ClassCastException for any other IGenericTypeArgument.
        GenericTypeArgumentImpl sym = (GenericTypeArgumentImpl) it.next();
        if (count > 0)
        {
          result += ", ";
        }
        result += sym;
        count++;
      }
      result += ">";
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
    if (typeArguments != null)
    {
      result = PRIME * result + typeArguments.hashCode();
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

    GenericTypeImpl other = (GenericTypeImpl) oth;
    if (typeArguments == null)
    {
      if (other.typeArguments != null)
      {
        return false;
      }
    }
    else
    if (!typeArguments.equals(other.typeArguments))
    {
      return false;
    }
    return true;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public GenericTypeImpl clone()
  {
    GenericTypeImpl sym = (GenericTypeImpl) super.clone();
    if (typeArguments != null)
    {
      sym.typeArguments = new ArrayList<IGenericTypeArgument>();
      for (IGenericTypeArgument g : typeArguments)
      {
        // Each argument is cloned into a fresh list, so a null element makes clone throw
        // NullPointerException.
        sym.typeArguments.add(g.clone());
      }
    }
    return sym;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    if (typeArguments != null)
    {
      addReference(typeArguments);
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
    // Passes read-only mode down to the argument list after freezing this container.
    readOnly(typeArguments);
  }
}
