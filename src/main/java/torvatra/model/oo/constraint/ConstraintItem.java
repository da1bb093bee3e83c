package torvatra.model.oo.constraint;

import java.io.Serializable;
import java.util.List;

/**
 * A constraint of a constraint group: its name, description and stereotypes.
 */
public class ConstraintItem implements Serializable
{
  /** serialVersionUID */
  private static final long serialVersionUID = -6671018362391760427L;

  /** The name. */
  private final String constraintItemName;

  /** The description. */
  private final String description;

  /** The stereotypes. */
  private final List<String> stereotypeList;

  /**
   * Constructor.
   * 
   * @param constraintItemName the name
   * @param description the description
   * @param stereotypeList the stereotypes
   */
  public ConstraintItem(String constraintItemName, String description, List<String> stereotypeList)
  {
    this.constraintItemName = constraintItemName;
    this.description = description;
    // The list is stored as given, and may be null.
    this.stereotypeList = stereotypeList;
  }

  /**
   * Gets the name.
   * 
   * @return the name
   */
  public String getConstraintItemName()
  {
    return constraintItemName;
  }

  /**
   * Gets the description.
   * 
   * @return the description
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Gets the stereotypes.
   * 
   * @return the stereotypes or null
   */
  public List<String> getStereotypeList()
  {
    return stereotypeList;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // The description is left out; a null list prints as "null".
    return constraintItemName + " " + stereotypeList;
  }
}
