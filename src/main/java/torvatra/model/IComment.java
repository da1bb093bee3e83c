package torvatra.model;

import java.util.List;

/**
 * A comment (for example a Javadoc comment): the text lines and the tagged lines such as
 * <code>@param name text</code>.
 */
public interface IComment extends IModelElement
{
  /**
   * Adds a comment line; a leading tag (<code>@tag text</code>) is kept as the tag of the line.
   * 
   * @param comment the comment line
   */
  void addComment(String comment);

  /**
   * Adds a tagged comment line.
   * 
   * @param tag the tag, such as <code>@param</code>
   * @param comment the description of the tag
   */
  void addComment(String tag, String comment);

  /**
   * Returns the text of the untagged lines.
   * 
   * @return the text, or null if there is none
   */
  String getComment();

  /**
   * Returns the description of a tagged line. With a key, the line whose description starts with
   * the key is taken and the text after the key is returned.
   * 
   * @param tag the tag
   * @param key the first word of the description, or null for the first line of the tag
   * @return the description, or null if there is no such line
   */
  String getComment(String tag, String key);

  /**
   * Returns all lines.
   * 
   * @return the comment lines
   */
  List<ICommentLine> getComments();

  /**
   * Tells whether a line with the tag exists.
   * 
   * @param tag the tag
   * @return true if a line with the tag exists
   */
  boolean contains(String tag);

  /**
   * Tells whether a line with the tag and a description exists.
   * 
   * @param tag the tag
   * @return true if a line with the tag has a description
   */
  boolean containsAndIsNotEmpty(String tag);

  /**
   * Removes all lines with the tag.
   * 
   * @param tag the tag
   */
  void remove(String tag);

  /**
   * Removes the lines with the tag whose description starts with the key.
   * 
   * @param tag the tag
   * @param key the first word of the description
   */
  void remove(String tag, String key);

  /**
   * Sorts the <code>@param</code> lines in the order of the given parameters.
   * 
   * @param parameters the parameters
   */
  void sort(List<? extends IModelElement> parameters);

  /**
   * Sets whether the comment is written on a single line.
   * 
   * @param singleLineComment true for a single line comment
   */
  void setSingleLineComment(boolean singleLineComment);

  /**
   * Tells whether the comment consists of <code>@see</code> lines only.
   * 
   * @return true if the comment has only <code>@see</code> lines
   */
  boolean isOnlySeeComment();

  /**
   * Tells whether the comment has no line.
   * 
   * @return true if the comment is empty
   */
  boolean isEmpty();

  /**
   * Clones the comment.
   * 
   * @return the cloned comment
   */
  @Override
  IComment clone();

  /**
   * Formats a comment line.
   */
  interface ICommentFormatter
  {
    /**
     * Formats the comment line.
     * 
     * @param comment the comment line
     */
    void format(ICommentLine comment);
  }
}
