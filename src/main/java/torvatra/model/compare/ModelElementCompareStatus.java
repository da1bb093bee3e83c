package torvatra.model.compare;

import java.io.Serializable;

import torvatra.model.IModelVersion;
import torvatra.model.impl.ModelElementCompareStatusImpl;

/**
 * The state of one comparison of a base model (version 1) with another model (version 2). It
 * hands out the status of each found difference; every status names version 2, the version the
 * elements of the base model were compared with.
 */
public class ModelElementCompareStatus implements Serializable
{
  /** The serial version UID. */
  private static final long serialVersionUID = -3954707373036717013L;

  /** The version of the base model. */
  private final IModelVersion version1;

  /** The version of the compared model. */
  private final IModelVersion version2;

  /**
   * Creates the state of a comparison.
   * 
   * @param version1 the version of the base model
   * @param version2 the version of the compared model
   */
  public ModelElementCompareStatus(IModelVersion version1, IModelVersion version2)
  {
    this.version1 = version1;
    this.version2 = version2;
  }

  /**
   * Returns the status of an element which only the base model (version 1) has: in version 2 it
   * was removed.
   * 
   * @return the status {@link CompareStatusType#REMOVED} of version 2
   */
  public IModelElementCompareStatus getStatusAdded1()
  {
    // The method names the side that has the element: only version 1 has it, so in version 2 it
    // was removed.
    return new ModelElementCompareStatusImpl(CompareStatusType.REMOVED, version2);
  }

  /**
   * Returns the status of an element which only the compared model (version 2) has: in version 2
   * it was added.
   * 
   * @return the status {@link CompareStatusType#ADDED} of version 2
   */
  public IModelElementCompareStatus getStatusAdded2()
  {
    // Each call creates a new status object, so results never share one; the status has setters.
    return new ModelElementCompareStatusImpl(CompareStatusType.ADDED, version2);
  }

  /**
   * Returns the status of an element which both models have with different values.
   * 
   * @return the status {@link CompareStatusType#CHANGED} of version 2
   */
  public IModelElementCompareStatus getStatusChanged()
  {
    return new ModelElementCompareStatusImpl(CompareStatusType.CHANGED, version2);
  }

  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    // version1 is used only here; every handed-out status names version2.
    return "ModelElementCompareStatus [" + version1 + " <-> " + version2 + "]";
  }
}
