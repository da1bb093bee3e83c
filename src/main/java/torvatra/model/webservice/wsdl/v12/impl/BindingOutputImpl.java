package torvatra.model.webservice.wsdl.v12.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IBindingOutput;

/**
 * Implementation of {@link IBindingOutput}: a binding output with its SOAP body use.
 */
public class BindingOutputImpl extends AbstractWebserviceModelElementReferenceImpl implements IBindingOutput
{
  /** the serial version id */
  private static final long serialVersionUID = 1L;

  /** the SOAP body use */
  private String use;

  /**
   * Creates an empty element.
   */
  public BindingOutputImpl()
  {
    // The use field starts null; this element has no children, so clone, getReferences and
    // readOnly add nothing beyond the base class.
    super();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBindingOutput#getUse()
   */
  @Override
  public String getUse()
  {
    return use;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBindingOutput#setUse(java.lang.String)
   */
  @Override
  public void setUse(String use)
  {
    checkReadOnlyMode();
    // The read-only check runs before the field changes.
    this.use = use;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    // Only the name is shown, so outputs with different uses print alike; a null name prints as
    // "null" when concatenated.
    return getName();
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public BindingOutputImpl clone()
  {
    // The use string is shared with the copy; strings are immutable.
    BindingOutputImpl sym = (BindingOutputImpl)super.clone();
    return sym;
  }

  /**
   * @see torvatra.model.IModelElementReference#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    initReferences();
    // A binding output contributes no references of its own.
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    super.readOnly();
  }
}
