package torvatra.model.webservice.wsdl.v12;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * The fault of a port type operation: a name and the referenced message (e.g. <code>tns:OrderIn</code>).
 */
public interface IFaultMessage extends IWebserviceModelElementReference
{
  /**
   * Sets the name.
   *
   * @param name the name
   */
  void setName(String name);

  /**
   * Returns the referenced message.
   *
   * @return the referenced message or null
   */
  String getMessage();

  /**
   * Sets the referenced message.
   *
   * @param message the referenced message
   */
  void setMessage(String message);
}
