/*
 * Abstract base for the members of a type, holding the member's modifiers and comment on top of
 * the named, parented element of its superclass. Both setters check read-only mode first. Equality
 * and hashing combine the superclass's result with the modifiers, and the comment is left out of
 * both. clone gives the copy its own modifiers and comment, and readOnly extends to both.
 */
package torvatra.model.oo.impl.base;

import torvatra.model.IComment;
import torvatra.model.IModelElement;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.base.IMember;
import torvatra.model.oo.base.IModifiers;

/**
 * The common base of the members of a type: the name, the modifiers and the comment.
 */
public abstract class MemberImpl extends AbstractModelElementReferenceImpl implements IMember
{
  /** serialVersionUID */
  private static final long serialVersionUID = 7324580936214071542L;

  /** The modifiers. */
  private IModifiers modifiers;

  /** The comment. */
  private IComment comment;

  /**
   * Constructor.
   * 
   * @param name the name
   * @param modifiers the modifiers
   * @param parent the parent element
   */
  public MemberImpl(String name, IModifiers modifiers, IModelElement parent)
  {
    super(name, parent);
    this.modifiers = modifiers;
    // A new member has no comment until setComment is called.
    this.comment = null;
  }

  /**
   * @see torvatra.model.oo.base.IMember#getModifiers()
   */
  @Override
  public IModifiers getModifiers()
  {
    return modifiers;
  }

  /**
   * @see torvatra.model.oo.base.IMember#setModifiers(torvatra.model.oo.base.IModifiers)
   */
  @Override
  public void setModifiers(IModifiers modifiers)
  {
    checkReadOnlyMode();
    this.modifiers = modifiers;
  }

  /**
   * @see torvatra.model.oo.base.IMember#getComment()
   */
  @Override
  public IComment getComment()
  {
    return comment;
  }

  /**
   * @see torvatra.model.oo.base.IMember#setComment(torvatra.model.IComment)
   */
  @Override
  public void setComment(IComment comment)
  {
    checkReadOnlyMode();
    this.comment = comment;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    StringBuilder buffer = new StringBuilder();
    if (modifiers != null)
    {
      // Modifiers are appended directly before the name with no separator added here, so any
      // spacing comes from the modifiers' own toString.
      buffer.append(modifiers);
    }
    buffer.append(getName());
    return buffer.toString();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#hashCode()
   */
  @Override
  public int hashCode()
  {
    // With null modifiers the hash is just the superclass hash; the comment is never mixed in,
    // matching equals.
    final int PRIME = 1000003;
    int result = super.hashCode();
    if (modifiers != null)
    {
      result = PRIME * result + modifiers.hashCode();
    }
    return result;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object oth)
  {
    if (this == oth)
    {
      return true;
    }
    if (!super.equals(oth))
    {
      return false;
    }
    MemberImpl other = (MemberImpl) oth;
    // Members are equal when their superclass parts match and their modifiers are both null or
    // equal, so two members that differ only in their comment are equal.
    if (modifiers == null)
    {
      return other.modifiers == null;
    }
    return modifiers.equals(other.modifiers);
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#clone()
   */
  @Override
  public MemberImpl clone()
  {
    // The modifiers and comment are cloned, so changes to the copy's modifiers or comment do not
    // reach the original.
    MemberImpl sym = (MemberImpl) super.clone();
    if (modifiers != null)
    {
      sym.modifiers = modifiers.clone();
    }
    if (comment != null)
    {
      sym.comment = comment.clone();
    }
    return sym;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    super.readOnly();
    // Read-only mode also covers the modifiers and the comment, so they cannot be changed
    // separately once the member is locked.
    readOnly(modifiers);
    readOnly(comment);
  }
}
