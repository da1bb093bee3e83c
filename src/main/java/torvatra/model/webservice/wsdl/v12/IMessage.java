package torvatra.model.webservice.wsdl.v12;

import java.util.List;

import javax.xml.namespace.QName;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * A WSDL message with its parts.
 */
public interface IMessage extends IWebserviceModelElementReference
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
   * Adds a part.
   *
   * @param part the part
   * @return the added part
   */
  IPart addPart(IPart part);

  /**
   * Returns the parts.
   *
   * @return the parts, never null
   */
  List<IPart> getParts();

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IMessage clone();
}
