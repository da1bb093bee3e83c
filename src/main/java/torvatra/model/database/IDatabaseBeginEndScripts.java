package torvatra.model.database;

import torvatra.model.IModelElementReference;

/**
 * A pair of scripts which run before and after a database object is processed.
 */
public interface IDatabaseBeginEndScripts extends IModelElementReference
{
  /**
   * Returns the begin script.
   * 
   * @return the begin script or null
   */
  String getBeginScript();

  /**
   * Sets the begin script.
   * 
   * @param script the begin script
   */
  void setBeginScript(String script);

  /**
   * Returns the end script.
   * 
   * @return the end script or null
   */
  String getEndScript();

  /**
   * Sets the end script.
   * 
   * @param script the end script
   */
  void setEndScript(String script);

  /**
   * {@inheritDoc}
   */
  @Override
  IDatabaseBeginEndScripts clone();
}
