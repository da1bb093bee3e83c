package torvatra.model.webservice.wsdl.v12;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * A port of a WSDL service, referring to its binding.
 */
public interface IPort extends IWebserviceModelElementReference
{
  /**
   * Sets the name.
   *
   * @param name the name
   */
  void setName(String name);

  /**
   * Returns the binding.
   *
   * @return the binding or null
   */
  IBinding getBinding();

  /**
   * Sets the binding.
   *
   * @param binding the binding
   */
  void setBinding(IBinding binding);

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IPort clone();
}
