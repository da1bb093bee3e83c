package torvatra.model.impl;

import java.io.Serializable;
import java.util.Date;

import torvatra.model.IModelVersion;
import torvatra.util.version.Version;

/**
 * The version of a model. Two versions are equal if they have the same version number; versions
 * without number are equal if they have the same label.
 */
public class ModelVersionImpl implements IModelVersion, Serializable
{
  /** The serial version UID. */
  private static final long serialVersionUID = 3170356233542410233L;

  /** The version number. */
  private final Version versionNumber;

  /** The version label. */
  private final String versionLabel;

  /** The version date. */
  private final Date date;

  /** The version comment. */
  private final String comment;

  /** The version description. */
  private final String description;

  /**
   * Creates a model version.
   * 
   * @param versionNumber the version number
   * @param versionLabel the version label
   * @param date the version date
   * @param comment the version comment
   * @param description the version description
   */
  public ModelVersionImpl(Version versionNumber, String versionLabel, Date date, String comment, String description)
  {
    this.versionNumber = versionNumber;
    this.versionLabel = versionLabel;
    this.date = date;
    this.comment = comment;
    this.description = description;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Version getVersionNumber()
  {
    return versionNumber;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getVersionLabel()
  {
    return versionLabel;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Date getDate()
  {
    return date;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getComment()
  {
    return comment;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getDescription()
  {
    return description;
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
    // Comparing classes keeps a subclass from being equal to this class.
    if (o == null || o.getClass() != getClass())
    {
      return false;
    }
    ModelVersionImpl other = (ModelVersionImpl)o;
    // If either version has a number, only the numbers are compared and the labels are ignored. A
    // version with a number is never equal to one without.
    if (versionNumber != null || other.versionNumber != null)
    {
      return versionNumber != null && versionNumber.equals(other.versionNumber);
    }
    return versionLabel == null ? other.versionLabel == null : versionLabel.equals(other.versionLabel);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // This mirrors equals: the number's hash when there is a number, otherwise the label's.
    if (versionNumber != null)
    {
      return versionNumber.hashCode();
    }
    return versionLabel == null ? 0 : versionLabel.hashCode();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    if (versionLabel == null || versionLabel.length() == 0)
    {
      // With a null number and no label this gives "null".
      return "" + versionNumber;
    }
    return versionNumber + " (" + versionLabel + ")";
  }
}
