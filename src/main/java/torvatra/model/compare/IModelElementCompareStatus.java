package torvatra.model.compare;

import torvatra.model.IModelVersion;

/**
 * The compare status of a model element: what happened to it in which model version.
 */
public interface IModelElementCompareStatus
{
  /**
   * Returns the status.
   * 
   * @return the status
   */
  CompareStatusType getStatus();

  /**
   * Sets the status.
   * 
   * @param status the status
   */
  void setStatus(CompareStatusType status);

  /**
   * Returns the model version the status belongs to.
   * 
   * @return the model version
   */
  IModelVersion getVersion();

  /**
   * Sets the model version the status belongs to.
   * 
   * @param version the model version
   */
  void setVersion(IModelVersion version);
}
