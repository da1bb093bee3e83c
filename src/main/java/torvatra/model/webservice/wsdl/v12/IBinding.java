package torvatra.model.webservice.wsdl.v12;

import java.util.List;

import javax.xml.namespace.QName;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * A WSDL SOAP binding of a port type with its binding operations.
 */
public interface IBinding extends IWebserviceModelElementReference
{
  /**
   * Sets the name (and a qualified name without namespace of it).
   *
   * @param name the name
   */
  void setName(String name);

  /**
   * Returns the qualified name.
   *
   * @return the qualified name
   */
  QName getQName();

  /**
   * Sets the qualified name (the name becomes its local part).
   *
   * @param qname the qualified name
   */
  void setQName(QName qname);

  /**
   * Sets the version.
   *
   * @param version the version
   */
  void setVerison(String version);

  /**
   * Returns the bound port type.
   *
   * @return the port type or null
   */
  IPortType getPortType();

  /**
   * Sets the bound port type.
   *
   * @param portType the port type
   */
  void setPortType(IPortType portType);

  /**
   * Returns the SOAP style (e.g. <code>document</code>).
   *
   * @return the style or null
   */
  String getStyleType();

  /**
   * Sets the SOAP style.
   *
   * @param styleType the style
   */
  void setStyleType(String styleType);

  /**
   * Returns the SOAP transport URI.
   *
   * @return the transport or null
   */
  String getTransport();

  /**
   * Sets the SOAP transport URI.
   *
   * @param transport the transport
   */
  void setTransport(String transport);

  /**
   * Adds a binding operation.
   *
   * @param bindingOperation the binding operation
   * @return the added binding operation
   */
  IBindingOperation addBindingOperation(IBindingOperation bindingOperation);

  /**
   * Returns the binding operations.
   *
   * @return the binding operations, never null
   */
  List<IBindingOperation> getBindingOperations();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IBinding clone();
}
