package torvatra.model;

import java.util.Date;

import torvatra.util.version.Version;

/**
 * The version of a model: number, label, date, comment and description. Model versions are used as
 * map keys, so implementations define equals and hashCode.
 */
public interface IModelVersion
{
  /**
   * Returns the version number.
   * 
   * @return the version number
   */
  Version getVersionNumber();

  /**
   * Returns the version label.
   * 
   * @return the version label
   */
  String getVersionLabel();

  /**
   * Returns the version date.
   * 
   * @return the version date
   */
  Date getDate();

  /**
   * Returns the version comment.
   * 
   * @return the version comment
   */
  String getComment();

  /**
   * Returns the version description.
   * 
   * @return the version description
   */
  String getDescription();
}
