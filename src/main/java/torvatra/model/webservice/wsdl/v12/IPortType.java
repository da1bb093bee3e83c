package torvatra.model.webservice.wsdl.v12;

import java.util.List;

import javax.xml.namespace.QName;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * A WSDL port type with its operations.
 */
public interface IPortType extends IWebserviceModelElementReference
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
   * Adds an operation.
   *
   * @param operation the operation
   * @return the added operation
   */
  IOperation addOperation(IOperation operation);

  /**
   * Returns the operations.
   *
   * @return the operations, never null
   */
  List<IOperation> getOperations();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IPortType clone();
}
