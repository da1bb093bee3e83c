package torvatra.model.webservice;

import javax.xml.namespace.QName;

import torvatra.model.IModelRepository;
import torvatra.model.webservice.wsdl.v12.IBinding;
import torvatra.model.webservice.wsdl.v12.IDefinition;
import torvatra.model.webservice.wsdl.v12.IPortType;
import torvatra.model.webservice.wsdl.v12.ITypes;

/**
 * The WebService model repository interface.
 */
public interface IWSModelRepository extends IModelRepository
{

  /**
   * Returns the model wsdl definition.
   *
   * @return the model wsdl definition.
   */
  IDefinition getDefinition();

  /**
   * To get the common types element.
   * Style: DOCUMENT
   *
   * @return the common types element
   */
  ITypes getCommonTypes();

  /**
   * To get the wsdl port type of given name.
   * Style: DOCUMENT
   *
   * @param portTypeName the qname of an portType element
   *
   * @return the port type element or null 
   */
  IPortType getPortType(final QName portTypeName);

  /**
   * To get the wsdl binding of given name.
   * Style: DOCUMENT
   *
   * @param bindingName the qname of an binding element
   *
   * @return the binding element or null 
   */
  IBinding getBinding(final QName bindingName);

}
