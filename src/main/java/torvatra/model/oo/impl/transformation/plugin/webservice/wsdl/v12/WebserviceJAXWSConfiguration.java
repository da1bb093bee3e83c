package torvatra.model.oo.impl.transformation.plugin.webservice.wsdl.v12;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import torvatra.util.formatter.XMLFileFormatter;
import torvatra.xml.XMLConfig;
import torvatra.xml.XMLUtils;

/**
 * The JAX-WS runtime configuration (<code>sun-jaxws.xml</code>): one endpoint for each web
 * service, assigning its port type interface, implementation, url pattern and WSDL file.
 */
public class WebserviceJAXWSConfiguration
{
  /** The document. */
  private final Document document;

  /** The endpoints element. */
  private final Element endpoints;

  /** The number of endpoints. */
  private int elements;

  /**
   * Creates an empty configuration.
   *
   * @param xmlConfig the xml configuration
   * @param comment the comment at the top of the document, may be empty
   * @throws ParserConfigurationException if no document can be created
   */
  public WebserviceJAXWSConfiguration(XMLConfig xmlConfig, String comment) throws ParserConfigurationException
  {
    // The comment is appended before the root element, so it stands above endpoints in the output.
    document = xmlConfig.getDocument();
    // Null or empty comments add no comment node.
    if (comment != null && !comment.isEmpty())
    {
      XMLUtils.appendComment(document, comment);
    }
    endpoints = XMLUtils.appendChild(document, "endpoints");
    // The JAX-WS runtime namespace and version are written as attributes of the root.
    endpoints.setAttribute("xmlns", "http://java.sun.com/xml/ns/jax-ws/ri/runtime");
    endpoints.setAttribute("version", "2.0");
    elements = 0;
  }

  /**
   * Adds the endpoint of a service.
   *
   * @param targetNamespace the target namespace of the WSDL
   * @param serviceName the service name
   * @param endpointName the endpoint name
   * @param interfaceName the full qualified name of the port type interface
   * @param implementationName the full qualified name of the implementation
   * @param portName the port name
   * @param urlPattern the url pattern
   * @param wsdl the WSDL file
   */
  public void add(String targetNamespace, String serviceName, String endpointName, String interfaceName, String implementationName, String portName,
    String urlPattern, String wsdl)
  {
    Element endpoint = XMLUtils.appendChild(endpoints, "endpoint");
    endpoint.setAttribute("name", endpointName);
    endpoint.setAttribute("interface", interfaceName);
    endpoint.setAttribute("implementation", implementationName);
    // Service and port are written in "{namespace}local" form; for example, namespace "urn:a" with
    // service "S" gives "{urn:a}S".
    endpoint.setAttribute("service", "{" + targetNamespace + "}" + serviceName);
    endpoint.setAttribute("port", "{" + targetNamespace + "}" + portName);
    endpoint.setAttribute("url-pattern", urlPattern);
    endpoint.setAttribute("wsdl", wsdl);
    // This count is the only emptiness check; every call counts, even with the same arguments.
    elements++;
  }

  /**
   * Returns true if no endpoint was added.
   *
   * @return true if empty
   */
  public boolean isEmpty()
  {
    return elements == 0;
  }

  /**
   * Returns the document as text.
   *
   * @return the content, or null if no endpoint was added
   */
  public String getContent()
  {
    // Null rather than an empty endpoints document, so callers can skip the file entirely.
    if (isEmpty())
    {
      return null;
    }
    XMLFileFormatter xmlFormatter = new XMLFileFormatter("UTF-8", false, false);
    xmlFormatter.createDocument(document);
    // The concatenation yields a String; a null content would become the text "null".
    return "" + xmlFormatter.getContent();
  }
}
