package torvatra.model.webservice.wsdl.v12;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * A WSDL definition: namespaces, types (per service and common), messages, port types, bindings,
 * services and imports of other definitions.
 */
public interface IDefinition extends IWebserviceModelElementReference
{
  /**
   * Returns the encoding of the document.
   *
   * @return the encoding
   */
  String getEncoding();

  /**
   * Sets the encoding of the document.
   *
   * @param encoding the encoding
   */
  void setEncoding(String encoding);

  /**
   * Returns true if the definition has no bindings, imports, messages, port types, services or types.
   *
   * @return true if empty
   */
  boolean isEmpty();

  /**
   * Returns the base URL.
   *
   * @return the base URL or null
   */
  String getBaseURL();

  /**
   * Sets the base URL.
   *
   * @param baseURL the base URL
   */
  void setBaseURL(String baseURL);

  /**
   * Sets the name.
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
   * Sets the qualified name.
   *
   * @param qname the qualified name
   */
  void setQName(QName qname);

  /**
   * Returns the namespaces of the document.
   *
   * @return the namespaces or null
   */
  INamespaces getNamespaces();

  /**
   * Sets the namespaces of the document.
   *
   * @param namespaces the namespaces
   */
  void setNamespaces(INamespaces namespaces);

  /**
   * Returns the namespaces of the types schema.
   *
   * @return the namespaces or null
   */
  INamespaces getTypesNamespaces();

  /**
   * Sets the namespaces of the types schema.
   *
   * @param typesNamespaces the namespaces
   */
  void setTypesNamespaces(INamespaces typesNamespaces);

  /**
   * Returns the namespaces of the common types schema.
   *
   * @return the namespaces or null
   */
  INamespaces getCommonTypesNamespaces();

  /**
   * Sets the namespaces of the common types schema.
   *
   * @param commonTypesNamespaces the namespaces
   */
  void setCommonTypesNamespaces(INamespaces commonTypesNamespaces);

  /**
   * Returns the common types.
   *
   * @return the common types or null
   */
  ITypes getCommonTypes();

  /**
   * Adds a common type.
   *
   * @param commonType the type
   */
  void addCommonType(IType commonType);

  /**
   * Adds a binding.
   *
   * @param binding the binding
   * @return the added binding
   */
  IBinding addBinding(IBinding binding);

  /**
   * Returns a binding, also from the imported definitions.
   *
   * @param name the qualified name
   * @return the binding or null
   */
  IBinding getBinding(QName name);

  /**
   * Removes a binding.
   *
   * @param name the qualified name
   * @return the removed binding or null
   */
  IBinding removeBinding(QName name);

  /**
   * Returns the bindings of this definition.
   *
   * @return the bindings or null
   */
  Map<QName, IBinding> getBindings();

  /**
   * Returns the bindings of this and the imported definitions.
   *
   * @return the bindings
   */
  Map<QName, IBinding> getAllBindings();

  /**
   * Adds an import.
   *
   * @param importDef the import
   * @return the added import
   */
  IWebserviceImport addImport(IWebserviceImport importDef);

  /**
   * Removes an import.
   *
   * @param importDef the import
   * @return the removed import or null
   */
  IWebserviceImport removeImport(IWebserviceImport importDef);

  /**
   * Returns the imports of a namespace.
   *
   * @param namespaceURI the namespace URI
   * @return the imports or null
   */
  List<IWebserviceImport> getImports(String namespaceURI);

  /**
   * Returns the imports by namespace.
   *
   * @return the imports or null
   */
  Map<String, List<IWebserviceImport>> getImports();

  /**
   * Adds a message.
   *
   * @param message the message
   * @return the added message
   */
  IMessage addMessage(IMessage message);

  /**
   * Returns a message, also from the imported definitions.
   *
   * @param name the qualified name
   * @return the message or null
   */
  IMessage getMessage(QName name);

  /**
   * Removes a message.
   *
   * @param name the qualified name
   * @return the removed message or null
   */
  IMessage removeMessage(QName name);

  /**
   * Returns the messages of this definition.
   *
   * @return the messages or null
   */
  Map<QName, IMessage> getMessages();

  /**
   * Sets the messages.
   *
   * @param messages the messages
   */
  void setMessages(Map<QName, IMessage> messages);

  /**
   * Returns true if there are messages.
   *
   * @return true if there are messages
   */
  boolean hasMessages();

  /**
   * Adds a port type.
   *
   * @param portType the port type
   * @return the added port type
   */
  IPortType addPortType(IPortType portType);

  /**
   * Returns a port type, also from the imported definitions.
   *
   * @param name the qualified name
   * @return the port type or null
   */
  IPortType getPortType(QName name);

  /**
   * Removes a port type.
   *
   * @param name the qualified name
   * @return the removed port type or null
   */
  IPortType removePortType(QName name);

  /**
   * Returns the port types of this definition.
   *
   * @return the port types or null
   */
  Map<QName, IPortType> getPortTypes();

  /**
   * Returns the port types of this and the imported definitions.
   *
   * @return the port types
   */
  Map<QName, IPortType> getAllPortTypes();

  /**
   * Adds a service.
   *
   * @param service the service
   * @return the added service
   */
  IService addService(IService service);

  /**
   * Returns a service, also from the imported definitions.
   *
   * @param name the qualified name
   * @return the service or null
   */
  IService getService(QName name);

  /**
   * Removes a service.
   *
   * @param name the qualified name
   * @return the removed service or null
   */
  IService removeService(QName name);

  /**
   * Returns the services of this definition.
   *
   * @return the services or null
   */
  Map<QName, IService> getServices();

  /**
   * Returns the services of this and the imported definitions.
   *
   * @return the services
   */
  Map<QName, IService> getAllServices();

  /**
   * Sets the types.
   *
   * @param types the types
   */
  void setTypes(ITypes types);

  /**
   * Returns the types.
   *
   * @return the types
   */
  ITypes getTypes();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IDefinition clone();
}
