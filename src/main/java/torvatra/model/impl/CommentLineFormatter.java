package torvatra.model.impl;

import torvatra.model.IComment;
import torvatra.model.ICommentLine;

/**
 * Comment line formater and cleanup implementation.
 */
public class CommentLineFormatter
  implements IComment.ICommentFormatter
{
  /**
   * Formats the comment line object; currently the comment line is left unchanged.
   * 
   * @param comment
   */
  public void format(ICommentLine comment)
  {
    // A null line and a line without a description are skipped; every other line is also returned
    // unchanged.
    if (comment == null)
    {
      return;
    }
    if (comment.getDescription() == null)
    {
      return;
    }
  }

}
