package torvatra.model.webservice.wsdl.v12;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * The fault of a binding operation: a name and the SOAP body use (e.g. <code>literal</code>).
 */
public interface IBindingFault extends IWebserviceModelElementReference
{
  /**
   * Sets the name.
   *
   * @param name the name
   */
  void setName(String name);

  /**
   * Returns the SOAP body use.
   *
   * @return the use or null
   */
  String getUse();

  /**
   * Sets the SOAP body use.
   *
   * @param use the use
   */
  void setUse(String use);

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IBindingFault clone();
}
