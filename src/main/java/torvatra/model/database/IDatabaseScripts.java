package torvatra.model.database;

import torvatra.model.IModelElementReference;

/**
 * The create, alter and drop scripts of a database model.
 */
public interface IDatabaseScripts extends IModelElementReference
{
  /**
   * Returns the create scripts.
   * 
   * @return the create scripts or null
   */
  IDatabaseBeginEndScripts getCreateScripts();

  /**
   * Sets the create scripts.
   * 
   * @param scripts the create scripts
   */
  void setCreateScripts(IDatabaseBeginEndScripts scripts);

  /**
   * Returns the alter scripts.
   * 
   * @return the alter scripts or null
   */
  IDatabaseBeginEndScripts getAlterScripts();

  /**
   * Sets the alter scripts.
   * 
   * @param scripts the alter scripts
   */
  void setAlterScripts(IDatabaseBeginEndScripts scripts);

  /**
   * Returns the drop scripts.
   * 
   * @return the drop scripts or null
   */
  IDatabaseBeginEndScripts getDropScripts();

  /**
   * Sets the drop scripts.
   * 
   * @param scripts the drop scripts
   */
  void setDropScripts(IDatabaseBeginEndScripts scripts);

  /**
   * {@inheritDoc}
   */
  @Override
  IDatabaseScripts clone();
}
