package torvatra.model.webservice.wsdl.v12;

import javax.xml.namespace.QName;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * A part of a WSDL message, referring to a schema type or element. The namespace URI of the
 * qualified names holds the namespace prefix.
 */
public interface IPart extends IWebserviceModelElementReference
{
  /**
   * Sets the name.
   *
   * @param name the name
   */
  void setName(String name);

  /**
   * Returns the type name.
   *
   * @return the type name or null
   */
  QName getTypeName();

  /**
   * Sets the type name.
   *
   * @param typeName the type name
   */
  void setTypeName(QName typeName);

  /**
   * Returns the element name.
   *
   * @return the element name or null
   */
  QName getElementName();

  /**
   * Sets the element name.
   *
   * @param elementName the element name
   */
  void setElementName(QName elementName);

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  IPart clone();
}
