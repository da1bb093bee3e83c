package torvatra.model.webservice.wsdl.v12;

import java.util.List;
import java.util.Set;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * The types of a definition, grouped by the name of the service they belong to.
 */
public interface ITypes extends IWebserviceModelElementReference
{
  /**
   * Adds a type to a service.
   *
   * @param serviceName the service name
   * @param type the type
   * @return the added type
   */
  IType addType(String serviceName, IType type);

  /**
   * Returns the type of a service by name.
   *
   * @param serviceName the service name
   * @param name the type name
   * @return the type or null
   */
  IType getType(String serviceName, String name);

  /**
   * Returns true if a service has a type of the name.
   *
   * @param serviceName the service name
   * @param name the type name
   * @return true if found
   */
  boolean containsType(String serviceName, String name);

  /**
   * Returns the types of a service.
   *
   * @param serviceName the service name
   * @return the types or null
   */
  List<IType> getTypes(String serviceName);

  /**
   * Returns the service names.
   *
   * @return the service names in the order they were added
   */
  Set<String> getServiceNames();

  /**
   * Returns the namespace prefix of the types of a service (the prefix of its first type).
   *
   * @param serviceName the service name
   * @return the prefix or null
   */
  String getServiceNamespaceId(String serviceName);

  /**
   * Returns true if there is at least one type.
   *
   * @return true if there are types
   */
  boolean hasTypes();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  ITypes clone();
}
