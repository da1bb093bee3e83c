package torvatra.model.webservice.wsdl.v12;

import java.util.List;

import torvatra.model.webservice.IWebserviceModelElementReference;

/**
 * The namespace declarations of a document together with its target namespace.
 */
public interface INamespaces extends IWebserviceModelElementReference
{
  /**
   * Adds a namespace; a namespace with the same prefix is replaced.
   *
   * @param namespace the namespace
   * @return the added namespace
   */
  INamespace addNamespace(INamespace namespace);

  /**
   * Returns the namespaces in the order they were added.
   *
   * @return the namespaces, never null
   */
  List<INamespace> getNamespaces();

  /**
   * Returns the target namespace URI.
   *
   * @return the target namespace URI or null
   */
  String getTargetNamespace();

  /**
   * Sets the target namespace URI.
   *
   * @param targetNamespace the target namespace URI
   */
  void setTargetNamespace(String targetNamespace);

  /**
   * Returns the prefix of the target namespace.
   *
   * @return the prefix or null
   */
  String getTargetNamespaceName();

  /**
   * Sets the prefix of the target namespace.
   *
   * @param targetNamespaceName the prefix
   */
  void setTargetNamespaceName(String targetNamespaceName);

  /**
   * @see torvatra.model.IModelElementReference#clone()
   */
  @Override
  INamespaces clone();
}
