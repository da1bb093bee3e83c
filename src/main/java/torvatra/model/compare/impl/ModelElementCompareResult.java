package torvatra.model.compare.impl;

import java.io.Serializable;

import torvatra.model.compare.IModelComparableElement;
import torvatra.model.compare.IModelElementCompareResult;
import torvatra.model.compare.IModelElementCompareStatus;

/**
 * One found difference: its status, the compared part of the element and the element of each
 * model version (null where the element does not exist).
 */
public class ModelElementCompareResult implements IModelElementCompareResult, Serializable
{
  /** The serial version UID. */
  private static final long serialVersionUID = 8725264196457913113L;

  /** The status. */
  private final IModelElementCompareStatus status;

  /** The compared part of the element. */
  private final Enum<?> elementType;

  /** The element of the base model. */
  private final IModelComparableElement element1;

  /** The element of the compared model. */
  private final IModelComparableElement element2;

  /**
   * Creates a compare result.
   * 
   * @param status the status
   * @param elementType the compared part of the element, may be null
   * @param element1 the element of the base model or null
   * @param element2 the element of the compared model or null
   */
  public ModelElementCompareResult(IModelElementCompareStatus status, Enum<?> elementType, IModelComparableElement element1, IModelComparableElement element2)
  {
    // Either element may be null: element1 for an added element, element2 for a removed one. The
    // status is stored as given, not copied.
    this.status = status;
    this.elementType = elementType;
    this.element1 = element1;
    this.element2 = element2;
  }

  /** {@inheritDoc} */
  @Override
  public IModelElementCompareStatus getStatus()
  {
    return status;
  }

  /**
   * Returns the element of the compared model.
   * 
   * @return the element or null
   */
  public IModelComparableElement getElement2()
  {
    return element2;
  }

  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    // Null-safe for the status and both elements, so results of added or removed elements can
    // always be printed.
    return "ModelElementCompareResult [" + (status == null ? null : status.getStatus()) + " " + elementType + ": " + (element1 == null ? null : element1.getName()) + " / " + (element2 == null ? null : element2.getName()) + "]";
  }
}
