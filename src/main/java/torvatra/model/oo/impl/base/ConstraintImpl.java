package torvatra.model.oo.impl.base;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IComment;
import torvatra.model.ICommentLine;
import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.base.IConstraint;
import torvatra.model.oo.base.IStatement;

/**
 * This class represents a constraint.
 */
public class ConstraintImpl extends AbstractModelElementReferenceImpl implements IConstraint
{

  /** The serial version UID. */
  private static final long serialVersionUID = 4774330856248189888L;

  /** The language type. */
  private String languageType = null;

  /** The comment. */
  private IComment comment = null;

  /** The constraint statement. */
  private IStatement constraintStatement = null;

  /** The models elements. */
  private List<IModelElement> modelElementList = null;

  /**
   * Creates a new instance of ConstraintImpl with the specified name.
   * 
   * @param name
   *          The name.
   */
  public ConstraintImpl(String name)
  {
    // Same as the two-argument constructor, with no parent.
    this(name, null);
  }

  /**
   * Creates a new instance of ConstraintImpl with the specified parameters.
   * 
   * @param name
   *          the name of this model element
   * @param parent
   *          the parent
   */
  public ConstraintImpl(String name, IModelElement parent)
  {
    super(name, parent);
  }

  /**
   * Set the comment.
   * 
   * @see torvatra.model.oo.base.IConstraint#setComment(torvatra.model.IComment)
   */
  @Override
  public void setComment(IComment comment)
  {
    // The read-only check comes first, so a read-only constraint keeps its old comment. A non-null
    // comment is re-parented to this constraint.
    checkReadOnlyMode();
    this.comment = comment;
    if (this.comment != null)
    {
      this.comment.setParent(this);
    }
  }

  /**
   * Return the comment.
   * 
   * @see torvatra.model.oo.base.IConstraint#getComment()
   */
  @Override
  public IComment getComment()
  {
    return comment;
  }

  /**
   * Return the language type.
   * 
   * @see torvatra.model.oo.base.IConstraint#getLanguageType()
   */
  @Override
  public String getLanguageType()
  {
    return languageType;
  }

  /**
   * Set the language type.
   * 
   * @see torvatra.model.oo.base.IConstraint#setLanguageType(java.lang.String)
   */
  @Override
  public void setLanguageType(String languageType)
  {
    this.languageType = languageType;
  }

  /**
   * Return a list of all instances that are constrained.
   * 
   * @see torvatra.model.oo.base.IConstraint#getConstrainedElementList()
   */
  @Override
  public List<IModelElement> getConstrainedElementList()
  {
    return modelElementList;
  }

  /**
   * Set the constrained instance list.
   * 
   * @see torvatra.model.oo.base.IConstraint#setConstrainedElementList(java.util.List)
   */
  @Override
  public void setConstrainedElementList(List<IModelElement> modelElementList)
  {
    this.modelElementList = modelElementList;
  }

  /**
   * Return the constraint statement.
   * 
   * @return the constraint statement
   */
  @Override
  public IStatement getConstraintStatement()
  {
    return constraintStatement;
  }

  /**
   * Set the constraint statement.
   * 
   * @param constraintStatement
   *          the constraint statement
   */
  @Override
  public void setConstraintStatement(IStatement constraintStatement)
  {
    checkReadOnlyMode();
    this.constraintStatement = constraintStatement;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getCompactConstraintComment()
  {
    // The result is the name, then the language in parentheses if set, then "=" and the text. A
    // non-empty comment is used instead of the statement. Example: name "c1", language "OCL",
    // statement printing "x > 0" gives "c1(OCL)=x > 0".
    String constraintId = "";
    String constraintLanguage = languageType;
    if (constraintLanguage != null)
    {
      constraintId = "(" + constraintLanguage + ")";
    }
    String constraintName = getName();
    constraintId = constraintName + constraintId;
    String constraintInfo = "";
    // Each comment line is preceded by a newline, so the comment text begins on the line after
    // "=". Example: lines "a" and "b" give "c1(OCL)=\na\nb".
    if (comment != null && comment.isEmpty() == false)
    {
      StringBuilder commentBuffer = new StringBuilder();
      for (ICommentLine line : comment.getComments())
      {
        commentBuffer.append("\n");
        commentBuffer.append("" + line);
      }
      constraintInfo = commentBuffer.toString();
    }
    else
    {
      // String concatenation turns a null statement into the text "null", so this branch yields
      // empty text only when the statement prints as empty.
      constraintInfo = "" + constraintStatement;
    }
    String constraintSeparator = "=";
    // The separator is dropped when there is no text, leaving just the identifier, e.g. "c1(OCL)".
    if (constraintInfo == null || constraintInfo.length() == 0)
    {
      constraintSeparator = "";
    }
    return constraintId + constraintSeparator + constraintInfo;
  }

  /**
   * Returns a string representation of this object.
   * 
   * @return A string representation of this model element.
   */
  @Override
  public String toString()
  {
    // Without a statement only the base representation is printed. Otherwise it looks like "{OCL};
    // ref(a, b): [x > 0]". A null element list prints "n/a", and an empty one prints "ref()".
    StringBuilder buffer = new StringBuilder();
    buffer.append(super.toString());
    if (constraintStatement != null)
    {
      if (languageType != null)
      {
        buffer.append("{");
        buffer.append(languageType);
        buffer.append("}");
      }
      buffer.append("; ref(");
      if (modelElementList != null)
      {
        int i = 0;
        for (IModelElement m : modelElementList)
        {
          if (i > 0)
          {
            buffer.append(", ");
          }
          buffer.append(m.getName());
          i++;
        }
      }
      else
      {
        buffer.append("n/a");
      }
      buffer.append("): [");
      buffer.append(constraintStatement);
      buffer.append("]");
    }

    return buffer.toString();
  }

  /**
   * Return all sub model element references contained in this model element.
   * 
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // reset
    initReferences();

    // add constraint statement
    addReference(constraintStatement);

    // The reference list is reset on every call, and only the statement is registered.
    return getInternalReferences();
  }

  /**
   * Gets the <code>hash</code> code value for this object.
   * 
   * @return the <code>hash</code> code value for this object
   */
  @Override
  public int hashCode()
  {
    // This combines the same four fields that equals compares, in a fixed order, using prime
    // 1000003. Null fields are skipped rather than mixed in, so objects that are equal still get
    // equal hashes.
    final int PRIME = 1000003;

    int result = 0;

    result = super.hashCode();
    if (comment != null)
    {
      result = PRIME * result + comment.hashCode();
    }

    if (languageType != null)
    {
      result = PRIME * result + languageType.hashCode();
    }

    if (modelElementList != null)
    {
      result = PRIME * result + modelElementList.hashCode();
    }

    if (constraintStatement != null)
    {
      result = PRIME * result + constraintStatement.hashCode();
    }
    return result;
  }

  /**
   * Standard <code>equals</code> operation.
   * 
   * @param oth
   *          the object to compare with
   * @return <code>true</code> if equals, <code>false</code> otherwise
   */
  @Override
  public boolean equals(Object oth)
  {
    if (this == oth)
    {
      return true;
    }
    // The cast below depends on super.equals having returned false for an object of another class.
    // Otherwise it would throw ClassCastException.
    if (!super.equals(oth))
    {
      return false;
    }

    // all type ok and same, so cast ...
    ConstraintImpl other = (ConstraintImpl) oth;

    if (comment == null)
    {
      if (other.comment != null)
      {
        return false;
      }
    }
    else
    {
      if (!comment.equals(other.comment))
      {
        return false;
      }
    }

    if (languageType == null)
    {
      if (other.languageType != null)
      {
        return false;
      }
    }
    else
    {
      if (!languageType.equals(other.languageType))
      {
        return false;
      }
    }

    if (modelElementList == null)
    {
      if (other.modelElementList != null)
      {
        return false;
      }
    }
    else
    {
      if (!modelElementList.equals(other.modelElementList))
      {
        return false;
      }
    }

    if (constraintStatement == null)
    {
      if (other.constraintStatement != null)
      {
        return false;
      }
    }
    else
    {
      if (!constraintStatement.equals(other.constraintStatement))
      {
        return false;
      }
    }

    return true;
  }

  /**
   * Clone this object.
   * 
   * @return the cloned object
   */
  @Override
  public ConstraintImpl clone()
  {
    // The comment and the statement are cloned, so changing them in the clone leaves this instance
    // unchanged.
    ConstraintImpl sym = (ConstraintImpl) super.clone();
    if (comment != null)
    {
      sym.comment = comment.clone();
    }
    if (languageType != null)
    {
      sym.languageType = languageType; // String are not mutable
    }
    // The clone gets its own list, so adding or removing entries does not change the original's
    // list.
    if (modelElementList != null)
    {
      sym.modelElementList = new ArrayList<IModelElement>(modelElementList); // does
                                                                             // not
                                                                             // clone
                                                                             // referencing
                                                                             // elements
    }
    if (constraintStatement != null)
    {
      sym.constraintStatement = constraintStatement.clone();
    }
    return sym;
  }

  /**
   * Sets the model element to "read-only".
   * 
   * @see torvatra.model.impl.AbstractModelElementImpl#readOnly()
   */
  @Override
  public void readOnly()
  {
    // The read-only state is passed on to the statement and the comment after the element itself
    // is switched.
    super.readOnly();
    readOnly(constraintStatement);
    readOnly(comment);
  }

}
