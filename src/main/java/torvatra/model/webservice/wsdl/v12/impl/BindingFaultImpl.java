package torvatra.model.webservice.wsdl.v12.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IBindingFault;

/**
 * Implementation of {@link IBindingFault}: a binding fault with its SOAP body use.
 */
public class BindingFaultImpl extends AbstractWebserviceModelElementReferenceImpl implements IBindingFault
{
  /** the serial version id */
  private static final long serialVersionUID = 1L;

  /** the SOAP body use */
  private String use;

  /**
   * Creates an empty element.
   */
  public BindingFaultImpl()
  {
    // The use field starts null; this element has no children, so clone, getReferences and
    // readOnly add nothing beyond the base class.
    super();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBindingFault#getUse()
   */
  @Override
  public String getUse()
  {
    return use;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IBindingFault#setUse(java.lang.String)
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
    // Only the name is shown, so faults with different uses print alike; a null name prints as
    // "null" when concatenated.
    return getName();
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public BindingFaultImpl clone()
  {
    // The use string is shared with the copy; strings are immutable.
    BindingFaultImpl sym = (BindingFaultImpl)super.clone();
    return sym;
  }

  /**
   * @see torvatra.model.IModelElementReference#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    initReferences();
    // A binding fault contributes no references of its own.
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
