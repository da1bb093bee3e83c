package torvatra.model.webservice.wsdl.impl;

import torvatra.model.IComment;
import torvatra.model.IModelElement;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * The common base of the web service model elements: a model element reference with a comment.
 */
public abstract class AbstractWebserviceModelElementReferenceImpl extends AbstractModelElementReferenceImpl
  implements IWebserviceModelElementReference
{
  /** the serial version id */
  private static final long serialVersionUID = 4316783201474352893L;

  /** the comment */
  private IComment comment;

  /**
   * Creates an element without name and parent.
   */
  public AbstractWebserviceModelElementReferenceImpl()
  {
    this(null, null);
  }

  /**
   * Creates an element.
   *
   * @param name the name of the element
   * @param parent the parent element or null
   */
  public AbstractWebserviceModelElementReferenceImpl(String name, IModelElement parent)
  {
    super(name, parent);
    comment = null;
  }

  /**
   * @see torvatra.model.webservice.IWebserviceModelElementReference#setComment(torvatra.model.IComment)
   */
  @Override
  public void setComment(IComment comment)
  {
    // This is checked before the field is written, so a failing check leaves the old comment.
    checkReadOnlyMode();
    this.comment = comment;
  }

  /**
   * @see torvatra.model.webservice.IWebserviceModelElementReference#getComment()
   */
  @Override
  public IComment getComment()
  {
    return comment;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#clone()
   */
  @Override
  public AbstractWebserviceModelElementReferenceImpl clone()
  {
    // The copy from super.clone() refers to this same comment; cloning the comment gives the copy
    // its own, and a null comment stays null.
    AbstractWebserviceModelElementReferenceImpl sym = (AbstractWebserviceModelElementReferenceImpl)super.clone();
    if (comment != null)
    {
      sym.comment = comment.clone();
    }
    return sym;
  }
}
