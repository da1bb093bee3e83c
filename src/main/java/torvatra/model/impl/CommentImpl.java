package torvatra.model.impl;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IComment;
import torvatra.model.ICommentLine;
import torvatra.model.IModelElement;
import torvatra.parser.language.CommentParser;

/**
 * A comment: an ordered list of comment lines. A line without tag is text, a tagged line (such as
 * <code>@param name the name</code>) keeps its tag apart from its description; the first word of
 * the description is the key of the line (for example the parameter name).
 */
public class CommentImpl
  extends AbstractModelElement
  implements IComment
{
  /** The serialization version identifier */
  private static final long serialVersionUID = -4407447788707858911L;

  /** The tag of the see lines. */
  private static final String SEE_TAG = "@see";

  /** The tag of the parameter lines. */
  private static final String PARAM_TAG = "@param";

  /** The comment lines. */
  private List<ICommentLine> comments;

  /** True if the comment is written on a single line. */
  private boolean singleLineComment;

  /**
   * Creates an empty comment.
   */
  public CommentImpl()
  {
    super(null, null);
    comments = new ArrayList<ICommentLine>();
    singleLineComment = false;
  }

  /**
   * Creates a comment from its text; the text is parsed into lines and tags.
   * 
   * @param comment the comment text, with or without comment delimiters
   */
  public CommentImpl(String comment)
  {
    // The parsed lines go through the list constructor, so each one gets this comment as its
    // parent.
    this(new CommentParser().parse(comment));
  }

  /**
   * Creates a comment of the given lines.
   * 
   * @param commentLines the comment lines, may be null
   */
  public CommentImpl(List<ICommentLine> commentLines)
  {
    // The empty constructor must run first: it creates the list that addLine fills.
    this();
    if (commentLines != null)
    {
      for (ICommentLine line : commentLines)
      {
        addLine(line);
      }
    }
  }

  /**
   * Adds a line and makes this comment its parent.
   * 
   * @param line the line
   */
  private void addLine(ICommentLine line)
  {
    if (line != null)
    {
      // Every line in the list has this comment as its parent; clone keeps that rule by going
      // through this method too.
      line.setParent(this);
      comments.add(line);
    }
  }

  /** {@inheritDoc} */
  public void addComment(String comment)
  {
    checkReadOnlyMode();
    if (comment == null)
    {
      return;
    }
    String text = comment.trim();
    if (text.startsWith("@"))
    {
      // The tag runs up to the first whitespace and the rest, trimmed, is the description: "@param
      // name the name" gives "@param" and "name the name". The untrimmed text is kept as the last
      // argument.
      int idx = indexOfWhitespace(text);
      if (idx < 0)
      {
        // A tag alone, such as "@deprecated", gets an empty description rather than null.
        addLine(new CommentLineImpl(this, text, "", comment));
      }
      else
      {
        addLine(new CommentLineImpl(this, text.substring(0, idx), text.substring(idx).trim(), comment));
      }
    }
    else
    {
      // A text line has a null tag and keeps its untrimmed text as description.
      addLine(new CommentLineImpl(this, null, comment, comment));
    }
  }

  /** {@inheritDoc} */
  public void addComment(String tag, String comment)
  {
    checkReadOnlyMode();
    addLine(new CommentLineImpl(this, tag, comment, null));
  }

  /** {@inheritDoc} */
  public String getComment()
  {
    // The builder stays null until a text line is found, so a comment with only tagged lines
    // returns null, not "". Lines with a blank tag count as text.
    StringBuilder b = null;
    for (ICommentLine line : comments)
    {
      if (isEmpty(line.getTag()) && line.getDescription() != null)
      {
        if (b == null)
        {
          b = new StringBuilder();
        }
        else
        {
          b.append('\n');
        }
        b.append(line.getDescription());
      }
    }
    return b == null ? null : b.toString();
  }

  /** {@inheritDoc} */
  public String getComment(String tag, String key)
  {
    for (ICommentLine line : comments)
    {
      if (hasTag(line, tag))
      {
        // Only the first line whose description starts with the key counts. With key "name", "name
        // the name" gives "the name", and a description of just "name" gives "".
        String description = line.getDescription() == null ? "" : line.getDescription().trim();
        if (key == null)
        {
          // A null key returns the description of the first line with the tag.
          return description;
        }
        if (key.equals(getKey(description)))
        {
          return description.substring(key.length()).trim();
        }
      }
    }
    return null;
  }

  /** {@inheritDoc} */
  public List<ICommentLine> getComments()
  {
    // remove replaces this list, so a caller holding it does not see later removals.
    return comments;
  }

  /** {@inheritDoc} */
  public boolean contains(String tag)
  {
    for (ICommentLine line : comments)
    {
      if (hasTag(line, tag))
      {
        return true;
      }
    }
    return false;
  }

  /** {@inheritDoc} */
  public boolean containsAndIsNotEmpty(String tag)
  {
    for (ICommentLine line : comments)
    {
      if (hasTag(line, tag) && !isEmpty(line.getDescription()))
      {
        return true;
      }
    }
    return false;
  }

  /** {@inheritDoc} */
  public void remove(String tag)
  {
    checkReadOnlyMode();
    // A null tag matches no line, so nothing is removed.
    List<ICommentLine> result = new ArrayList<ICommentLine>();
    for (ICommentLine line : comments)
    {
      if (!hasTag(line, tag))
      {
        result.add(line);
      }
    }
    comments = result;
  }

  /** {@inheritDoc} */
  public void remove(String tag, String key)
  {
    checkReadOnlyMode();
    List<ICommentLine> result = new ArrayList<ICommentLine>();
    for (ICommentLine line : comments)
    {
      // A null key keeps every line.
      if (!hasTag(line, tag) || key == null || !key.equals(getKey(line.getDescription())))
      {
        result.add(line);
      }
    }
    comments = result;
  }

  /** {@inheritDoc} */
  public void sort(List<? extends IModelElement> parameters)
  {
    checkReadOnlyMode();
    if (parameters == null)
    {
      return;
    }
    // Matching @param lines are collected in parameter order, and the unmatched ones follow in
    // their own order. They are then written back only into the slots that @param lines held, so
    // the other lines keep their places. For example, [text, @param b, @see x, @param a] with
    // parameters (a, b) becomes [text, @param a, @see x, @param b].
    List<ICommentLine> params = new ArrayList<ICommentLine>();
    for (IModelElement p : parameters)
    {
      for (ICommentLine line : comments)
      {
        if (hasTag(line, PARAM_TAG) && p != null && p.getName() != null && p.getName().equals(getKey(line.getDescription())) && !params.contains(line))
        {
          params.add(line);
        }
      }
    }
    for (ICommentLine line : comments)
    {
      if (hasTag(line, PARAM_TAG) && !params.contains(line))
      {
        params.add(line);
      }
    }
    int next = 0;
    for (int i = 0; i < comments.size(); i++)
    {
      if (hasTag(comments.get(i), PARAM_TAG))
      {
        comments.set(i, params.get(next++));
      }
    }
  }

  /** {@inheritDoc} */
  public void setSingleLineComment(boolean singleLineComment)
  {
    checkReadOnlyMode();
    this.singleLineComment = singleLineComment;
  }

  /**
   * Tells whether the comment is written on a single line.
   * 
   * @return true for a single line comment
   */
  public boolean isSingleLineComment()
  {
    return singleLineComment;
  }

  /** {@inheritDoc} */
  public boolean isOnlySeeComment()
  {
    // An empty comment does not count as a see-only comment.
    if (comments.isEmpty())
    {
      return false;
    }
    for (ICommentLine line : comments)
    {
      if (!hasTag(line, SEE_TAG))
      {
        return false;
      }
    }
    return true;
  }

  /** {@inheritDoc} */
  public boolean isEmpty()
  {
    return comments.isEmpty();
  }

  /** {@inheritDoc} */
  @Override
  public void readOnly()
  {
    super.readOnly();
    // Read-only mode also reaches each line.
    readOnly(comments);
  }

  /**
   * Tells whether the line has the tag.
   * 
   * @param line the line
   * @param tag the tag
   * @return true if the line has the tag
   */
  private boolean hasTag(ICommentLine line, String tag)
  {
    // A null tag never matches, so text lines never match a tag.
    return tag != null && tag.equals(line.getTag());
  }

  /**
   * Returns the first word of the description.
   * 
   * @param description the description, may be null
   * @return the first word or null
   */
  private String getKey(String description)
  {
    if (description == null)
    {
      return null;
    }
    String d = description.trim();
    int idx = indexOfWhitespace(d);
    // Without whitespace the whole trimmed description is the key, and a blank description gives
    // "".
    return idx < 0 ? d : d.substring(0, idx);
  }

  /**
   * Returns the index of the first whitespace.
   * 
   * @param s the text
   * @return the index or -1
   */
  private static int indexOfWhitespace(String s)
  {
    for (int i = 0; i < s.length(); i++)
    {
      if (Character.isWhitespace(s.charAt(i)))
      {
        return i;
      }
    }
    return -1;
  }

  /**
   * Tells whether the text is null or blank.
   * 
   * @param s the text
   * @return true if the text is null or blank
   */
  private static boolean isEmpty(String s)
  {
    return s == null || s.trim().length() == 0;
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o)
  {
    if (!super.equals(o))
    {
      return false;
    }
    CommentImpl other = (CommentImpl)o;
    return singleLineComment == other.singleLineComment && comments.equals(other.comments);
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode()
  {
    // singleLineComment is left out of the hash; comments that are equal still hash equally.
    return 31 * super.hashCode() + comments.hashCode();
  }

  /** {@inheritDoc} */
  @Override
  public CommentImpl clone()
  {
    CommentImpl sym = (CommentImpl)super.clone();
    // The clone needs its own list, or it would share the lines with the original. Each line is
    // cloned and has the clone as its parent.
    sym.comments = new ArrayList<ICommentLine>();
    for (ICommentLine line : comments)
    {
      sym.addLine((ICommentLine)line.clone());
    }
    return sym;
  }

  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    StringBuilder b = new StringBuilder();
    for (ICommentLine line : comments)
    {
      if (b.length() > 0)
      {
        b.append('\n');
      }
      b.append(line);
    }
    return b.toString();
  }
}
