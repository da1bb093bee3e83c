package torvatra.model.oo.constraint;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * A group of constraints as stored in a <code>*-file-constraint-persistence.xml</code> file: name,
 * package and class, description, validity, version, stereotypes and the constraint items.
 */
public class ConstraintGroup implements Serializable
{
  /** serialVersionUID */
  private static final long serialVersionUID = 2985520457138227413L;

  /** The name. */
  private final String constraintGroupName;

  /** The package name. */
  private final String packageName;

  /** The class name. */
  private final String className;

  /** The description. */
  private final String description;

  /** The start of validity. */
  private final Date validFrom;

  /** The version. */
  private final String version;

  /** The stereotypes. */
  private final List<String> stereotypeList;

  /** The constraint items. */
  private List<ConstraintItem> constraintItemList;

  /**
   * Constructor.
   * 
   * @param constraintGroupName the name
   * @param packageName the package name
   * @param className the class name
   * @param description the description
   * @param validFrom the start of validity
   * @param version the version
   * @param stereotypeList the stereotypes
   */
  public ConstraintGroup(String constraintGroupName, String packageName, String className, String description, Date validFrom,
    String version, List<String> stereotypeList)
  {
    // The fields are set once here and never change; only the item list is replaced later through
    // its setter.
    this.constraintGroupName = constraintGroupName;
    this.packageName = packageName;
    this.className = className;
    this.description = description;
    this.validFrom = validFrom;
    this.version = version;
    // The list is stored as given, so later changes made through the caller's reference show up in
    // this group.
    this.stereotypeList = stereotypeList;
    // A new group holds no items; the getter returns null until a list is set.
    this.constraintItemList = null;
  }

  /**
   * Gets the name.
   * 
   * @return the name
   */
  public String getConstraintGroupName()
  {
    return constraintGroupName;
  }

  /**
   * Gets the package name.
   * 
   * @return the package name
   */
  public String getPackageName()
  {
    return packageName;
  }

  /**
   * Gets the class name.
   * 
   * @return the class name
   */
  public String getClassName()
  {
    return className;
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
   * Gets the start of validity.
   * 
   * @return the date or null
   */
  public Date getValidFrom()
  {
    // The date is returned as held, so changes to it by a caller change this group.
    return validFrom;
  }

  /**
   * Gets the version.
   * 
   * @return the version
   */
  public String getVersion()
  {
    return version;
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
   * Gets the constraint items.
   * 
   * @return the items or null
   */
  public List<ConstraintItem> getConstraintItemList()
  {
    return constraintItemList;
  }

  /**
   * Sets the constraint items.
   * 
   * @param constraintItemList the items
   */
  public void setConstraintItemList(List<ConstraintItem> constraintItemList)
  {
    // Replaces the whole list, as given; null is accepted and brings back the state of a new
    // group.
    this.constraintItemList = constraintItemList;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    // String concatenation prints null fields as "null", and the item list as its own text.
    return packageName + "." + className + " " + constraintGroupName + " " + constraintItemList;
  }
}
