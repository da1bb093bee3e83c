package torvatra.model.impl;

import java.io.Serializable;

import torvatra.model.IModelVersion;
import torvatra.model.compare.CompareStatusType;
import torvatra.model.compare.IModelElementCompareStatus;

/**
 * Holds the compare status and the archived version of a compared model element.
 */
public class ModelElementCompareStatusImpl implements IModelElementCompareStatus, Serializable
{
  // ---------------------------------------------------------------------------

  /** The serial version UID. */
  private static final long serialVersionUID = -1007667923870727485L;

  // ---------------------------------------------------------------------------

  /** The compare status. */
  private CompareStatusType status;

  /** The archived version of the compared element. */
  private IModelVersion version;

  // ---------------------------------------------------------------------------

  /**
   * Creates a {@link ModelElementCompareStatusImpl} instance.
   */
  public ModelElementCompareStatusImpl()
  {
    // Both fields start null. equals and hashCode treat null as a regular value.
    status = null;
    version = null;
  }

  /**
   * Creates a {@link ModelElementCompareStatusImpl} instance.
   * 
   * @param status
   *          the status of the compared version.
   * @param version
   *          the archived version of the compared element.
   */
  public ModelElementCompareStatusImpl(CompareStatusType status, IModelVersion version)
  {
    this.status = status;
    this.version = version;
  }

  // ---------------------------------------------------------------------------

  /**
   * {@inheritDoc}
   */
  @Override
  public CompareStatusType getStatus()
  {
    return status;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setStatus(CompareStatusType status)
  {
    this.status = status;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public IModelVersion getVersion()
  {
    return version;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setVersion(IModelVersion version)
  {
    this.version = version;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
      return true;
    if (o == null)
      return false;
    // The exact-class check means a subclass instance is never equal to this class, even with the
    // same fields.
    if (o.getClass() != getClass())
      return false;
    ModelElementCompareStatusImpl castedObj = (ModelElementCompareStatusImpl) o;
    return (status == null ? castedObj.status == null : status.equals(castedObj.status)) &&
           (version == null ? castedObj.version == null : version.equals(castedObj.version));
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public int hashCode()
  {
    // This uses the same two fields as equals, so equal objects hash equally.
    int hashCode = 42;
    hashCode = 31 * hashCode + (status == null ? 0 : status.hashCode());
    hashCode = 31 * hashCode + (version == null ? 0 : version.hashCode());
    return hashCode;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();

    buffer.append("[ModelElementCompareStatusImpl:");
    buffer.append(status);
    buffer.append("");
    buffer.append(version);
    buffer.append("]");

    return buffer.toString();
  }

}
