package torvatra.model.webservice.wsdl.v12;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * An import of another definition by namespace and location.
 */
public interface IWebserviceImport extends IWebserviceModelElementReference
{
  /**
   * Sets the namespace URI.
   *
   * @param namespaceURI the namespace URI
   */
  void setNamespaceURI(String namespaceURI);

  /**
   * Returns the namespace URI.
   *
   * @return the namespace URI
   */
  String getNamespaceURI();

  /**
   * Sets the location URI.
   *
   * @param locationURI the location URI
   */
  void setLocationURI(String locationURI);

  /**
   * Returns the location URI.
   *
   * @return the location URI
   */
  String getLocationURI();

  /**
   * Sets the imported definition.
   *
   * @param definition the definition
   */
  void setDefinition(IDefinition definition);

  /**
   * Returns the imported definition.
   *
   * @return the definition or null if it is not resolved
   */
  IDefinition getDefinition();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IWebserviceImport clone();
}
