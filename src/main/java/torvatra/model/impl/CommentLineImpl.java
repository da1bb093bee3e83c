package torvatra.model.impl;

import torvatra.model.IComment;
import torvatra.model.ICommentLine;

/**
 * Comment usage implementation.
 */
public class CommentLineImpl
  extends AbstractModelElement
  implements ICommentLine
{
  /** The serialization version identifier */
  private static final long serialVersionUID = 403996244003766503L;

  /** The raw comment line of this model element. */
  private String rawCommentLine;

  /** The description of this model element. */
  private String description;

  /** Stores the tag of this comment */
  private String tag = null;

  /**
   * Creates a comment line object as a child of the parent.
   * 
   * @param parent
   */
  public CommentLineImpl(IComment parent) {
    // No name is passed to the base element, and tag, description and raw line all start as null.
    super(null, parent);
    description = null;
    rawCommentLine = null;
  }

  /**
   * Creates a comment line object.
   * 
   * @param parent
   *          defines the parent object
   * @param tag
   *          defines the tag entry
   * @param description
   *          defines the description belonging to the tag
   * @param rawCommentLine
   *          defines the raw comment line string of this object
   * 
   */
  public CommentLineImpl(IComment parent, String tag, String description, String rawCommentLine) {
    this(parent);
    this.tag = tag;
    this.description = description;
    this.rawCommentLine = rawCommentLine;
  }

  /** {@inheritDoc} */
  public String getTag()
  {
    return tag;
  }

  /** {@inheritDoc} */
  public void setTag(String tag)
  {
    checkReadOnlyMode();
    this.tag = tag;
  }

  /**
   * Return the description of this model element.
   * 
   * @return the description of this model element.
   */
  public String getDescription()
  {
    return description;
  }

  /**
   * Set the description of this model element.
   * 
   * @param description
   *          the description of this model element.
   */
  public void setDescription(String description)
  {
    checkReadOnlyMode();
    this.description = description;
  }

  /**
   * Returns the rawCommentLine.
   * 
   * @return the rawCommentLine
   */
  public String getRawCommentLine()
  {
    if (rawCommentLine == null)
    {
      // Without a stored raw line, the text is rebuilt from tag and description, e.g. tag "@param"
      // with description "x" gives "@param x".
      return toString();
    }
    return rawCommentLine;
  }

  /**
   * Sets the rawCommentLine.
   * 
   * @param rawCommentLine
   *          the rawCommentLine to set
   */
  public void setRawCommentLine(String rawCommentLine)
  {
    checkReadOnlyMode();
    this.rawCommentLine = rawCommentLine;
  }

  /** {@inheritDoc} */
  @Override
  public String toString()
  {
    if (tag == null || tag.length() == 0)
    {
      // Without a tag, only the description is returned, or an empty string when that is null as
      // well.
      return description == null ? "" : description;
    }
    StringBuilder b = new StringBuilder();

    b.append(tag);
    b.append(" ");
    // StringBuilder appends a null description as the text "null", e.g. tag "@return" alone gives
    // "@return null".
    b.append(description);

    return b.toString();
  }

  /** {@inheritDoc} */
  @Override
  public boolean equals(Object o)
  {
    if (this == o)
    {
      return true;
    }

    // Base element equality is checked first, so the fields below are compared only when the base
    // parts already match.
    if (!super.equals(o))
    {
      return false;
    }

    if (o == null)
    {
      return false;
    }

    // do not use instanceof because this could create equals problems through derived classes !
    if (o.getClass() != getClass())
    {
      return false;
    }

    // The class check above ensures that o has exactly this runtime type.
    CommentLineImpl castedObj = (CommentLineImpl) o;
    return ((rawCommentLine == null) ? (castedObj.rawCommentLine == null) : rawCommentLine.equals(castedObj.rawCommentLine))
        && ((description == null) ? (castedObj.description == null) : description.equals(castedObj.description))
        && ((tag == null) ? (castedObj.tag == null) : tag.equals(castedObj.tag));
  }

  /** {@inheritDoc} */
  @Override
  public int hashCode()
  {
    int PRIME = 1000003;
    // Null fields are skipped rather than hashed; two objects that are equal with the same null
    // fields get the same hash.
    int result = super.hashCode();
    if (rawCommentLine != null)
    {
      result = PRIME * result + rawCommentLine.hashCode();
    }
    if (description != null)
    {
      result = PRIME * result + description.hashCode();
    }
    if (tag != null)
    {
      result = PRIME * result + tag.hashCode();
    }
    return result;
  }

  /**
   * Clones the complete model element object.
   * 
   * @return the cloned object
   */
  @Override
  public CommentLineImpl clone() {
    CommentLineImpl sym = (CommentLineImpl) super.clone();
    sym.tag = tag;
    sym.description = description; // strings are immutable, so no clone() call is required
    sym.rawCommentLine = rawCommentLine;
    return sym;
  }

}
