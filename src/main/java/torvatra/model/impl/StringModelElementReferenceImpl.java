package torvatra.model.impl;

import java.util.List;

import torvatra.model.IModelElementReference;

/**
 * A reference to a model element known only by its name.
 */
public class StringModelElementReferenceImpl extends AbstractModelElementReferenceImpl
{
  /** The serial version UID. */
  private static final long serialVersionUID = -5212403717640812270L;

  /**
   * Creates a reference.
   * 
   * @param name the name of the referenced element
   */
  public StringModelElementReferenceImpl(String name)
  {
    // The element is known only by name, so there is no parent.
    super(name, null);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    // The references are the internal list of the base class.
    return getInternalReferences();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public StringModelElementReferenceImpl clone()
  {
    return (StringModelElementReferenceImpl)super.clone();
  }
}
