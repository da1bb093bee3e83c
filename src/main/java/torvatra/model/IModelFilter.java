package torvatra.model;

import java.util.Date;

/**
 * A filter which selects models or model elements by name and by date.
 */
public interface IModelFilter
{
  /**
   * Sets the lowest selected date (including); null selects from the beginning.
   * 
   * @param date the lowest date
   */
  void setFromDate(Date date);

  /**
   * Sets the highest selected date (including); null selects to the end.
   * 
   * @param date the highest date
   */
  void setToDate(Date date);

  /**
   * Sets the pattern of the names to ignore.
   * 
   * @param pattern the ignore pattern
   */
  void setIgnorePattern(String pattern);

  /**
   * Sets the pattern of the names to include.
   * 
   * @param pattern the include pattern
   */
  void setIncludePattern(String pattern);

  /**
   * Tells whether the date is selected.
   * 
   * @param date the date
   * @return true if the date is selected
   */
  boolean isSelected(Date date);

  /**
   * Tells whether the name is selected.
   * 
   * @param name the name
   * @return true if the name is selected
   */
  boolean isSelected(String name);
}
