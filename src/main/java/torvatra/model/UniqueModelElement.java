package torvatra.model;

import java.io.Serializable;

/**
 * A model element together with an identifier which tells apart several uses of the same element.
 * 
 * @param <T> the type of the model element
 */
public class UniqueModelElement<T> implements Serializable
{
  /** The serial version UID. */
  private static final long serialVersionUID = -1964378829421460652L;

  /** The model element. */
  private final T modelElement;

  /** The identifier. */
  private final UniqueModelIdentifier uniqueModelIdentifier;

  /**
   * Creates a unique model element.
   * 
   * @param modelElement the model element
   * @param uniqueModelIdentifier the identifier
   */
  public UniqueModelElement(T modelElement, UniqueModelIdentifier uniqueModelIdentifier)
  {
    this.modelElement = modelElement;
    this.uniqueModelIdentifier = uniqueModelIdentifier;
  }

  /**
   * Returns the model element.
   * 
   * @return the model element
   */
  public T getModelElement()
  {
    return modelElement;
  }

  /**
   * Returns the identifier.
   * 
   * @return the identifier
   */
  public UniqueModelIdentifier getUniqueModelIdentifier()
  {
    return uniqueModelIdentifier;
  }

  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    // The empty text makes this a string concatenation even for a null element; the first use
    // prints only the element, later uses append the number, e.g. "Order", "Order1", "Order2".
    return modelElement + "" + uniqueModelIdentifier;
  }

  /**
   * The identifier of a use of a model element: none for the first use, then 1, 2, 3 and so on.
   */
  public static class UniqueModelIdentifier implements Serializable
  {
    /** The serial version UID. */
    private static final long serialVersionUID = 2264418557606926417L;

    /** The number or null for the first use. */
    private final Integer identifier;

    /**
     * Creates the identifier of the first use (without number).
     */
    public UniqueModelIdentifier()
    {
      this.identifier = null;
    }

    /**
     * Creates the identifier which follows the given one.
     * 
     * @param previous the previous identifier
     */
    public UniqueModelIdentifier(UniqueModelIdentifier previous)
    {
      if (previous == null || previous.identifier == null)
      {
        // A missing previous identifier and the first use both lead to 1, so the numbering runs
        // none, 1, 2, 3.
        this.identifier = Integer.valueOf(1);
      }
      else
      {
        this.identifier = Integer.valueOf(previous.identifier.intValue() + 1);
      }
    }

    /**
     * Returns the number.
     * 
     * @return the number or null for the first use
     */
    public Integer getIdentifier()
    {
      return identifier;
    }

    /** {@inheritDoc} */
    @Override
    public boolean equals(Object o)
    {
      if (this == o)
      {
        return true;
      }
      // Exact class match, so an instance of a subclass never equals an instance of this class.
      if (o == null || o.getClass() != getClass())
      {
        return false;
      }
      UniqueModelIdentifier other = (UniqueModelIdentifier) o;
      // Two first uses (both without number) are equal.
      return identifier == null ? other.identifier == null : identifier.equals(other.identifier);
    }

    /** {@inheritDoc} */
    @Override
    public int hashCode()
    {
      return identifier == null ? 0 : identifier.hashCode();
    }

    /**
     * Returns the number as text, or an empty text for the first use.
     * 
     * @return the number as text
     */
    @Override
    public String toString()
    {
      return identifier == null ? "" : identifier.toString();
    }
  }
}
