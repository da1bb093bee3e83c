package torvatra.model.webservice.wsdl.v12;

import java.util.List;

import javax.xml.namespace.QName;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * A WSDL service with its ports.
 */
public interface IService extends IWebserviceModelElementReference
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
   * Adds a port.
   *
   * @param port the port
   * @return the added port
   */
  IPort addPort(IPort port);

  /**
   * Returns the ports.
   *
   * @return the ports, never null
   */
  List<IPort> getPorts();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IService clone();
}
