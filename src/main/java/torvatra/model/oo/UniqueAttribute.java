package torvatra.model.oo;

import torvatra.model.UniqueModelElement;

/**
 * An attribute with an identifier that tells apart attributes of the same name.
 */
public class UniqueAttribute extends UniqueModelElement<IAttribute>
{
  /** serialVersionUID */
  private static final long serialVersionUID = 4128391766401924671L;

  /**
   * Constructor.
   * 
   * @param attribute the attribute
   * @param uniqueModelIdentifier the identifier
   */
  public UniqueAttribute(IAttribute attribute, UniqueModelIdentifier uniqueModelIdentifier)
  {
    super(attribute, uniqueModelIdentifier);
  }

  /**
   * Gets the name of the attribute.
   * 
   * @return the name or null
   */
  public String getName()
  {
    // Without an attribute the name is null rather than a NullPointerException, so callers of this
    // method must handle a null name.
    if (getModelElement() == null)
    {
      return null;
    }
    return getModelElement().getName();
  }
}
