package torvatra.model;

/**
 * One line of a comment: an optional tag (such as <code>@param</code>) and its description.
 */
public interface ICommentLine extends IModelElement
{
  /**
   * Returns the tag.
   * 
   * @return the tag or null
   */
  String getTag();

  /**
   * Sets the tag.
   * 
   * @param tag the tag
   */
  void setTag(String tag);

  /**
   * Returns the description.
   * 
   * @return the description
   */
  String getDescription();

  /**
   * Sets the description.
   * 
   * @param description the description
   */
  void setDescription(String description);

  /**
   * Returns the raw comment line.
   * 
   * @return the raw comment line
   */
  String getRawCommentLine();

  /**
   * Sets the raw comment line.
   * 
   * @param rawCommentLine the raw comment line
   */
  void setRawCommentLine(String rawCommentLine);
}
