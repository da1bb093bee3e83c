package torvatra.model.webservice.wsdl.v12;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * A namespace declaration: a prefix bound to a namespace URI (the empty prefix is the default namespace).
 */
public interface INamespace extends IWebserviceModelElementReference
{
  /**
   * Returns the prefix.
   *
   * @return the prefix
   */
  String getPrefix();

  /**
   * Returns the namespace URI.
   *
   * @return the namespace URI
   */
  String getNamespaceURI();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  INamespace clone();
}
