package torvatra.model.oo.impl.base;

import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.impl.StringModelElementReferenceImpl;
import torvatra.model.oo.base.IStatement;

/**
 * A statement: source code text. Its name is the text; the types it refers to are held as
 * references.
 */
public class StatementImpl extends AbstractModelElementReferenceImpl implements IStatement
{
  /** serialVersionUID */
  private static final long serialVersionUID = 3387716102559813394L;

  /**
   * Constructor.
   * 
   * @param statement the statement text
   * @param parent the parent element
   */
  public StatementImpl(String statement, IModelElement parent)
  {
    // The statement text is stored as the element name; getStatement returns it.
    super(statement, parent);
  }

  /**
   * @see torvatra.model.oo.base.IStatement#getStatement()
   */
  @Override
  public String getStatement()
  {
    return getName();
  }

  /**
   * @see torvatra.model.oo.base.IStatement#addReference(java.lang.String)
   */
  @Override
  public void addReference(String reference)
  {
    checkReadOnlyMode();
    // Each referenced type name is wrapped as a string reference. Duplicates are not filtered.
    addReference(new StringModelElementReferenceImpl(reference));
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // Unlike the other elements, there is no initReferences here. The references added through
    // addReference are the only ones, and they are kept across calls.
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#clone()
   */
  @Override
  public StatementImpl clone()
  {
    // No own fields, so the super clone is the whole copy.
    return (StatementImpl) super.clone();
  }
}
