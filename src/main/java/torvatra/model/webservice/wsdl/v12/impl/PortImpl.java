/*
 * Models a WSDL service port that points at one binding object; setBinding stores the reference
 * itself, not a copy.
 */
package torvatra.model.webservice.wsdl.v12.impl;

import java.util.List;

import torvatra.model.IModelElementReference;
import torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl;
import torvatra.model.webservice.wsdl.v12.IBinding;
import torvatra.model.webservice.wsdl.v12.IPort;

/**
 * Implementation of {@link IPort}: a service port and its binding.
 */
public class PortImpl extends AbstractWebserviceModelElementReferenceImpl implements IPort
{
  /** the serial version id */
  private static final long serialVersionUID = 1L;

  /** the binding */
  private IBinding binding;

  /**
   * Creates an empty element.
   */
  public PortImpl()
  {
    super();
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPort#getBinding()
   */
  @Override
  public IBinding getBinding()
  {
    return binding;
  }

  /**
   * @see torvatra.model.webservice.wsdl.v12.IPort#setBinding(torvatra.model.webservice.wsdl.v12.IBinding)
   */
  @Override
  public void setBinding(IBinding binding)
  {
    checkReadOnlyMode();
    this.binding = binding;
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#toString()
   */
  @Override
  public String toString()
  {
    // For port soapPort bound to QuoteBinding this gives soapPort(QuoteBinding); with no binding
    // set it gives soapPort(null).
    return getName() + "(" + ((binding != null) ? binding.getName() : null) + ")";
  }

  /**
   * @see torvatra.model.webservice.wsdl.impl.AbstractWebserviceModelElementReferenceImpl#clone()
   */
  @Override
  public PortImpl clone()
  {
    // No field is replaced after super.clone, so the copy keeps the binding reference super.clone
    // gives it rather than a cloned binding.
    PortImpl sym = (PortImpl)super.clone();
    return sym;
  }

  /**
   * @see torvatra.model.IModelElementReference#getReferences()
   */
  @Override
  public List<IModelElementReference> getReferences()
  {
    initReferences();
    // The binding is the one element this port refers to, so it is the only reference added.
    addReference(binding);
    return getInternalReferences();
  }

  /**
   * @see torvatra.model.impl.AbstractModelElement#readOnly()
   */
  @Override
  public void readOnly()
  {
    // Only this element is locked; the binding is not passed to readOnly here.
    super.readOnly();
  }
}
