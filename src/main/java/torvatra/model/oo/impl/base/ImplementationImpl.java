package torvatra.model.oo.impl.base;

import java.util.ArrayList;
import java.util.List;

import torvatra.model.IModelElement;
import torvatra.model.IModelElementReference;
import torvatra.model.impl.AbstractModelElementReferenceImpl;
import torvatra.model.oo.base.IImplementation;
import torvatra.model.oo.base.IStatement;

/**
 * The implementation (body) of a constructor or method: its statements in order.
 */
public class ImplementationImpl extends AbstractModelElementReferenceImpl implements IImplementation
{
  /** serialVersionUID */
  private static final long serialVersionUID = -2059731146318805527L;

  /** The statements. */
  private List<IStatement> statements;

  /**
   * Constructor of an empty implementation.
   * 
   * @param parent the parent element
   */
  public ImplementationImpl(IModelElement parent)
  {
    super("implementation", parent);
    statements = new ArrayList<IStatement>();
  }

  /**
   * Constructor of an implementation with one statement.
   * 
   * @param code the code
   * @param parent the parent element
   */
  public ImplementationImpl(String code, IModelElement parent)
  {
    this(parent);
    // The statement's parent is this implementation, so this(parent) must run first to create the
    // list the statement is added to.
    addStatement(new StatementImpl(code, this));
  }

  /**
   * @see torvatra.model.oo.base.IImplementation#addStatement(torvatra.model.oo.base.IStatement)
   */
  @Override
  public IStatement addStatement(IStatement statement)
  {
    checkReadOnlyMode();
    if (statement == null)
    {
      // A null statement is ignored and null is returned, so callers can use the result only when
      // it is not null.
      return null;
    }
    statements.add(statement);
    return statement;
  }

  /**
   * @see torvatra.model.oo.base.IImplementation#getStatements()
   */
  @Override
  public List<IStatement> getStatements()
  {
    // Returns the list itself, not a copy.
    return statements;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    initReferences();
    addReference(statements);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#hashCode()
   */
  @Override
  public int hashCode()
  {
    return 1000003 * super.hashCode() + statements.hashCode();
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
    // The cast relies on super.equals returning false for objects of another class; otherwise it
    // throws ClassCastException.
    return statements.equals(((ImplementationImpl) oth).statements);
  }

  /**
   * @see torvatra.model.impl.AbstractModelElementReferenceImpl#clone()
   */
  @Override
  public ImplementationImpl clone()
  {
    ImplementationImpl sym = (ImplementationImpl) super.clone();
    // A fresh list, so the clone holds its own statement copies, each reparented to the clone
    // rather than to this implementation.
    sym.statements = new ArrayList<IStatement>();
    for (IStatement s : statements)
    {
      IStatement c = s.clone();
      c.setParent(sym);
      sym.statements.add(c);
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
    // The statements are frozen along with the implementation, so the whole body becomes
    // read-only.
    readOnly(statements);
  }
}
