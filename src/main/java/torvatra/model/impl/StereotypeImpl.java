package torvatra.model.impl;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.IStereotype;

/**
 * A stereotype. The name is the simple name of the full qualified name (the part after the last
 * dot).
 */
public class StereotypeImpl extends AbstractModelElementReferenceImpl implements IStereotype
{
  /** The serial version UID. */
  private static final long serialVersionUID = 6098462785718466713L;

  /** The full qualified name. */
  private String fullqualifiedName;

  /**
   * Creates a stereotype.
   * 
   * @param fullqualifiedName the full qualified name
   * @param parent the element the stereotype belongs to, may be null
   */
  public StereotypeImpl(String fullqualifiedName, IModelElement parent)
  {
    // simpleName is static because it runs before the super constructor. "a.b.C" gives "C", and a
    // name without a dot is kept whole.
    super(simpleName(fullqualifiedName), parent);
    this.fullqualifiedName = fullqualifiedName;
  }

  /**
   * Returns the part after the last dot.
   * 
   * @param fullqualifiedName the full qualified name
   * @return the simple name
   */
  private static String simpleName(String fullqualifiedName)
  {
    if (fullqualifiedName == null)
    {
      return null;
    }
    return fullqualifiedName.substring(fullqualifiedName.lastIndexOf('.') + 1);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getFullqualifiedName()
  {
    return fullqualifiedName;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    return getInternalReferences();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o)
  {
    if (!super.equals(o))
    {
      return false;
    }
    StereotypeImpl other = (StereotypeImpl)o;
    // This adds the full name to what super compares.
    return fullqualifiedName == null ? other.fullqualifiedName == null : fullqualifiedName.equals(other.fullqualifiedName);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // The hash comes from super alone, which stays consistent: objects equal here are also equal
    // to super.
    return super.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public StereotypeImpl clone()
  {
    return (StereotypeImpl)super.clone();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    return fullqualifiedName;
  }
}
