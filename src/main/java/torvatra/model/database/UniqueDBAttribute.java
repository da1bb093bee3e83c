package torvatra.model.database;

import torvatra.model.UniqueModelElement;

/**
 * A database attribute with an identifier that tells apart several uses of the same attribute. It is
 * used as a map key: two are equal when attribute and identifier are equal.
 */
public class UniqueDBAttribute extends UniqueModelElement<IDBAttribute>
{
  /** The serial version UID. */
  private static final long serialVersionUID = -3618216925624401157L;

  /**
   * Constructor for the first use of the attribute.
   * 
   * @param attribute the attribute
   */
  public UniqueDBAttribute(IDBAttribute attribute)
  {
    // Each call creates a new identifier. Whether two such objects for the same attribute are
    // equal then rests on the identifier's own equals.
    this(attribute, new UniqueModelIdentifier());
  }

  /**
   * Constructor.
   * 
   * @param attribute the attribute
   * @param uniqueModelIdentifier the identifier
   */
  public UniqueDBAttribute(IDBAttribute attribute, UniqueModelIdentifier uniqueModelIdentifier)
  {
    super(attribute, uniqueModelIdentifier);
  }

  /**
   * Returns the name of the attribute.
   * 
   * @return the name or null
   */
  public String getName()
  {
    if (getModelElement() == null)
    {
      return null;
    }
    return getModelElement().getName();
  }

  /**
   * Returns the entity of the attribute.
   * 
   * @return the entity or null
   */
  public IEntity getParent()
  {
    if (getModelElement() == null)
    {
      return null;
    }
    return getModelElement().getParent();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }
    // Comparing exact classes rather than using instanceof keeps equals symmetric if a subclass
    // appears.
    if (o == null || o.getClass() != getClass())
    {
      return false;
    }
    UniqueDBAttribute other = (UniqueDBAttribute) o;
    return (getModelElement() == null ? other.getModelElement() == null : getModelElement().equals(other.getModelElement()))
        && (getUniqueModelIdentifier() == null ? other.getUniqueModelIdentifier() == null : getUniqueModelIdentifier().equals(other.getUniqueModelIdentifier()));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // This hashes the same two fields that equals compares, so equal keys land in the same bucket.
    // A null part counts as 0.
    int hashCode = getModelElement() == null ? 0 : getModelElement().hashCode();
    return 31 * hashCode + (getUniqueModelIdentifier() == null ? 0 : getUniqueModelIdentifier().hashCode());
  }
}
