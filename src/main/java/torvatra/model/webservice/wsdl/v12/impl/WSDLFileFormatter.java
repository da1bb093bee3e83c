package torvatra.model.webservice.wsdl.v12.impl;

import java.io.IOException;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

import torvatra.io.FileOutputResult;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IComment;
import torvatra.model.webservice.IWSModelRepository;
import torvatra.model.webservice.wsdl.v12.IBinding;
import torvatra.model.webservice.wsdl.v12.IBindingFault;
import torvatra.model.webservice.wsdl.v12.IBindingInput;
import torvatra.model.webservice.wsdl.v12.IBindingOperation;
import torvatra.model.webservice.wsdl.v12.IBindingOutput;
import torvatra.model.webservice.wsdl.v12.IDefinition;
import torvatra.model.webservice.wsdl.v12.IFaultMessage;
import torvatra.model.webservice.wsdl.v12.IInputMessage;
import torvatra.model.webservice.wsdl.v12.IMessage;
import torvatra.model.webservice.wsdl.v12.INamespace;
import torvatra.model.webservice.wsdl.v12.INamespaces;
import torvatra.model.webservice.wsdl.v12.IOperation;
import torvatra.model.webservice.wsdl.v12.IOutputMessage;
import torvatra.model.webservice.wsdl.v12.IPart;
import torvatra.model.webservice.wsdl.v12.IPort;
import torvatra.model.webservice.wsdl.v12.IPortType;
import torvatra.model.webservice.wsdl.v12.IService;
import torvatra.model.webservice.wsdl.v12.IType;
import torvatra.model.webservice.wsdl.v12.ITypes;
import torvatra.resource.Configuration;
import torvatra.resource.EnvironmentConfiguration;
import torvatra.resource.FileCacheManager;
import torvatra.util.ProgressMonitor;
import torvatra.util.formatter.AbstractStringFileFormatter;
import torvatra.util.formatter.FileFormatter;
import torvatra.util.formatter.XMLFileFormatter;
import torvatra.xml.XMLConfig;
import torvatra.xml.XMLUtils;

/**
 * This file formatter writes the WSDL file of a definition: namespaces, types (one schema per
 * service, importing the common types file), messages, port types, SOAP bindings and services.
 * The file is named after the file name of the model information (e.g. <code>WebService.wsdl</code>).<br>
 * Properties: supportNillable, supportMinOccursZero, supportComment and commonTypesFileName (see
 * {@link XSDFileFormatter}).
 */
public class WSDLFileFormatter extends AbstractStringFileFormatter implements FileFormatter<StringBuilder, IWSModelRepository>
{
  /** the logger */
  private static final Logger LOG = Logger.getLogger(WSDLFileFormatter.class);

  /** the configuration */
  private Configuration config = new EnvironmentConfiguration();

  /** the log information */
  private LogInformation logInfo;

  /** the xml formatter */
  private XMLFileFormatter xmlFormatter;

  /**
   * Creates the formatter.
   *
   * @param logInfo the log information
   */
  public WSDLFileFormatter(LogInformation logInfo)
  {
    this.logInfo = logInfo;
    xmlFormatter = new XMLFileFormatter("UTF-8", false, false);
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#getConfig()
   */
  @Override
  public Configuration getConfig()
  {
    return config;
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#setConfig(torvatra.resource.Configuration)
   */
  @Override
  public void setConfig(Configuration c)
  {
    config.addProperties(c);
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#addConfig(torvatra.resource.Configuration)
   */
  @Override
  public void addConfig(Configuration c)
  {
    config.addProperties(c);
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#setVerbose(boolean)
   */
  @Override
  public void setVerbose(boolean verbose)
  {
    // the WSDLFileFormatter has no verbose output
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#getLogInformation()
   */
  @Override
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#createContent(java.lang.String, java.lang.Object, torvatra.util.ProgressMonitor)
   */
  @Override
  public StringBuilder createContent(String filename, IWSModelRepository modelRepository, ProgressMonitor progressMonitor)
  {
    IDefinition definition = modelRepository.getDefinition();
    xmlFormatter.setEncoding(definition.getEncoding());
    try
    {
      Document document = new XMLConfig(logInfo).getDocument();
      if (modelRepository.getModelInformation() != null && modelRepository.getModelInformation().getCopyright() != null
        && !modelRepository.getModelInformation().getCopyright().isEmpty())
      {
        XMLUtils.appendComment(document, modelRepository.getModelInformation().getCopyright());
      }
      String name = filename;
      if (name.lastIndexOf('.') > 0)
      {
        name = name.substring(0, name.lastIndexOf('.'));
      }
      Element root = document.createElement("definitions");
      document.appendChild(root);
      root.setAttribute("name", name);
      String tns = getTargetNamespacePrefix(definition.getNamespaces());
      WSDLFormatterHelper.getInstance().addNamespaces(logInfo, definition.getNamespaces(), tns, root, false);
      addDocumentation(root, definition.getComment());
      addTypes(definition, root);
      if (definition.getMessages() != null)
      {
        for (IMessage message : definition.getMessages().values())
        {
          addMessage(root, message);
        }
      }
      if (definition.getPortTypes() != null)
      {
        for (IPortType portType : definition.getPortTypes().values())
        {
          addPortType(root, portType);
        }
      }
      if (definition.getBindings() != null)
      {
        for (IBinding binding : definition.getBindings().values())
        {
          addBinding(root, binding, tns);
        }
      }
      if (definition.getServices() != null)
      {
        for (IService service : definition.getServices().values())
        {
          addService(root, service, tns, definition.getBaseURL());
        }
      }
      xmlFormatter.clearContent();
      xmlFormatter.setLineMaxLength(0);
      xmlFormatter.createDocument(null, document);
      return xmlFormatter.getContent();
    }
    catch (Exception e)
    {
      LOG.error(logInfo, "Error occured while creating content!", e);
      return null;
    }
  }

  /**
   * @see torvatra.util.formatter.FileFormatter#createFile(java.lang.String, java.lang.Object, torvatra.util.ProgressMonitor)
   */
  @Override
  public FileOutputResult createFile(String filename, IWSModelRepository modelRepository, ProgressMonitor progressMonitor) throws IOException
  {
    FileOutputResult result = new FileOutputResult();
    if (modelRepository == null || modelRepository.getDefinition() == null || modelRepository.getDefinition().isEmpty())
    {
      return result;
    }
    String path = (getOutputPath() == null) ? "" : getOutputPath().replace('\\', '/');
    if (path.length() > 0 && !path.endsWith("/"))
    {
      path += "/";
    }
    StringBuilder content = createContent(filename, modelRepository, progressMonitor);
    if (content == null)
    {
      return result;
    }
    result.addNumberOfWrittenBytes(new FileCacheManager().putFile(path + filename, content.toString()));
    LOG.debug(logInfo, "Wrote " + path + filename);
    if (progressMonitor != null)
    {
      progressMonitor.doSpin(1, 1, false, false, false);
    }
    return result;
  }

  /**
   * Writes the WSDL file, named after the file name of the model (without directories).
   *
   * @see torvatra.util.formatter.FileFormatter#createFiles(java.lang.Object, torvatra.util.ProgressMonitor)
   */
  @Override
  public FileOutputResult createFiles(IWSModelRepository modelRepository, ProgressMonitor progressMonitor) throws IOException
  {
    String filename = modelRepository.getDefinition().getName();
    if (modelRepository.getModelInformation() != null && modelRepository.getModelInformation().getFileName() != null)
    {
      filename = modelRepository.getModelInformation().getFileName();
    }
    filename = filename.replace('\\', '/');
    filename = filename.substring(filename.lastIndexOf('/') + 1);
    if (!filename.endsWith(".wsdl"))
    {
      filename += ".wsdl";
    }
    return createFile(filename, modelRepository, progressMonitor);
  }

  /**
   * @see torvatra.util.formatter.AbstractStringFileFormatter#clone()
   */
  @Override
  public WSDLFileFormatter clone()
  {
    WSDLFileFormatter obj = (WSDLFileFormatter)super.clone();
    obj.xmlFormatter = xmlFormatter.clone();
    return obj;
  }

  /**
   * Returns the prefix of the target namespace: the target namespace name, else a prefix declared
   * for the target namespace.
   *
   * @param namespaces the namespaces, may be null
   * @return the prefix or null
   */
  private String getTargetNamespacePrefix(INamespaces namespaces)
  {
    if (namespaces == null)
    {
      return null;
    }
    if (namespaces.getTargetNamespaceName() != null)
    {
      return namespaces.getTargetNamespaceName();
    }
    for (INamespace ns : namespaces.getNamespaces())
    {
      if (ns.getPrefix() != null && ns.getPrefix().length() > 0 && ns.getNamespaceURI() != null && ns.getNamespaceURI().equals(namespaces.getTargetNamespace()))
      {
        return ns.getPrefix();
      }
    }
    return null;
  }

  /**
   * Prefixes a name with a namespace prefix.
   *
   * @param prefix the prefix or null
   * @param name the name
   * @return the prefixed name
   */
  private String prefixed(String prefix, String name)
  {
    return (prefix == null || prefix.length() == 0) ? name : prefix + ":" + name;
  }

  /**
   * Writes a qualified name whose namespace URI holds the prefix.
   *
   * @param name the name
   * @return the text
   */
  private String toText(QName name)
  {
    return prefixed(name.getNamespaceURI(), name.getLocalPart());
  }

  /**
   * Adds the types: one schema for each service, which imports the common types.
   *
   * @param definition the definition
   * @param root the root element
   */
  private void addTypes(IDefinition definition, Element root)
  {
    ITypes types = definition.getTypes();
    if (types == null || !types.hasTypes())
    {
      return;
    }
    boolean supportComment = config.getPropertyAsBoolean("supportComment", "true");
    boolean supportNillable = config.getPropertyAsBoolean("supportNillable", "true");
    boolean supportMinOccursZero = config.getPropertyAsBoolean("supportMinOccursZero", "true");
    Element typesElement = XMLUtils.appendChild(root, "types");
    for (String serviceName : types.getServiceNames())
    {
      List<IType> list = types.getTypes(serviceName);
      if (list == null || list.isEmpty())
      {
        continue;
      }
      Element schema = XMLUtils.appendChild(typesElement, "xsd:schema");
      INamespace ns = list.get(0).getNamespace();
      if (ns != null && ns.getNamespaceURI() != null)
      {
        schema.setAttribute("targetNamespace", ns.getNamespaceURI());
      }
      schema.setAttribute("elementFormDefault", "qualified");
      INamespaces common = definition.getCommonTypesNamespaces();
      if (definition.getCommonTypes() != null && definition.getCommonTypes().hasTypes() && common != null && common.getTargetNamespace() != null)
      {
        Element imp = XMLUtils.appendChild(schema, "xsd:import");
        imp.setAttribute("namespace", common.getTargetNamespace());
        imp.setAttribute("schemaLocation", config.getProperty(XSDFileFormatter.COMMON_FILENAME, "WebService-CommonTypes.xsd"));
      }
      for (IType type : list)
      {
        WSDLFormatterHelper.getInstance().addType(logInfo, schema, type, types.getServiceNamespaceId(serviceName), supportComment, supportNillable, supportMinOccursZero);
      }
    }
  }

  /**
   * Adds a message with its parts.
   *
   * @param root the root element
   * @param message the message
   */
  private void addMessage(Element root, IMessage message)
  {
    Element e = XMLUtils.appendChild(root, "message");
    e.setAttribute("name", message.getName());
    addDocumentation(e, message.getComment());
    for (IPart part : message.getParts())
    {
      Element p = XMLUtils.appendChild(e, "part");
      p.setAttribute("name", part.getName());
      if (part.getElementName() != null)
      {
        p.setAttribute("element", toText(part.getElementName()));
      }
      if (part.getTypeName() != null)
      {
        p.setAttribute("type", toText(part.getTypeName()));
      }
    }
  }

  /**
   * Adds a port type with its operations.
   *
   * @param root the root element
   * @param portType the port type
   */
  private void addPortType(Element root, IPortType portType)
  {
    Element e = XMLUtils.appendChild(root, "portType");
    e.setAttribute("name", portType.getName());
    addDocumentation(e, portType.getComment());
    for (IOperation operation : portType.getOperations())
    {
      Element o = XMLUtils.appendChild(e, "operation");
      o.setAttribute("name", operation.getName());
      if (operation.getParameterOrder() != null)
      {
        o.setAttribute("parameterOrder", operation.getParameterOrder());
      }
      addDocumentation(o, operation.getComment());
      for (IInputMessage m : operation.getInputMessages())
      {
        addOperationMessage(o, "input", m.getName(), m.getMessage());
      }
      for (IOutputMessage m : operation.getOutputMessages())
      {
        addOperationMessage(o, "output", m.getName(), m.getMessage());
      }
      for (IFaultMessage m : operation.getFaultMessages())
      {
        addOperationMessage(o, "fault", m.getName(), m.getMessage());
      }
    }
  }

  /**
   * Adds an input, output or fault of an operation.
   *
   * @param operation the operation element
   * @param tag the tag
   * @param name the name or null
   * @param message the message or null
   */
  private void addOperationMessage(Element operation, String tag, String name, String message)
  {
    Element e = XMLUtils.appendChild(operation, tag);
    if (name != null)
    {
      e.setAttribute("name", name);
    }
    if (message != null)
    {
      e.setAttribute("message", message);
    }
  }

  /**
   * Adds a SOAP binding with its operations.
   *
   * @param root the root element
   * @param binding the binding
   * @param tns the target namespace prefix or null
   */
  private void addBinding(Element root, IBinding binding, String tns)
  {
    Element e = XMLUtils.appendChild(root, "binding");
    e.setAttribute("name", binding.getName());
    if (binding.getPortType() != null)
    {
      e.setAttribute("type", prefixed(tns, binding.getPortType().getName()));
    }
    addDocumentation(e, binding.getComment());
    Element soap = XMLUtils.appendChild(e, "soap:binding");
    soap.setAttribute("style", (binding.getStyleType() == null) ? "document" : binding.getStyleType());
    soap.setAttribute("transport", (binding.getTransport() == null) ? "http://schemas.xmlsoap.org/soap/http" : binding.getTransport());
    for (IBindingOperation operation : binding.getBindingOperations())
    {
      Element o = XMLUtils.appendChild(e, "operation");
      o.setAttribute("name", operation.getName());
      addDocumentation(o, operation.getComment());
      XMLUtils.appendChild(o, "soap:operation").setAttribute("soapAction", "");
      for (IBindingInput b : operation.getBindingInputs())
      {
        addBindingMessage(o, "input", "soap:body", b.getName(), b.getUse(), false);
      }
      for (IBindingOutput b : operation.getBindingOutputs())
      {
        addBindingMessage(o, "output", "soap:body", b.getName(), b.getUse(), false);
      }
      for (IBindingFault b : operation.getBindingFaults())
      {
        addBindingMessage(o, "fault", "soap:fault", b.getName(), b.getUse(), true);
      }
    }
  }

  /**
   * Adds an input, output or fault of a binding operation.
   *
   * @param operation the operation element
   * @param tag the tag
   * @param soapTag the SOAP tag
   * @param name the name or null
   * @param use the use or null (literal)
   * @param named true if the SOAP element is named too
   */
  private void addBindingMessage(Element operation, String tag, String soapTag, String name, String use, boolean named)
  {
    Element e = XMLUtils.appendChild(operation, tag);
    if (name != null)
    {
      e.setAttribute("name", name);
    }
    Element soap = XMLUtils.appendChild(e, soapTag);
    if (named && name != null)
    {
      soap.setAttribute("name", name);
    }
    soap.setAttribute("use", (use == null) ? "literal" : use);
  }

  /**
   * Adds a service with its ports.
   *
   * @param root the root element
   * @param service the service
   * @param tns the target namespace prefix or null
   * @param baseURL the base URL of the addresses or null
   */
  private void addService(Element root, IService service, String tns, String baseURL)
  {
    Element e = XMLUtils.appendChild(root, "service");
    e.setAttribute("name", service.getName());
    addDocumentation(e, service.getComment());
    for (IPort port : service.getPorts())
    {
      Element p = XMLUtils.appendChild(e, "port");
      p.setAttribute("name", port.getName());
      if (port.getBinding() != null)
      {
        p.setAttribute("binding", prefixed(tns, port.getBinding().getName()));
      }
      String url = (baseURL == null) ? config.getProperty("baseUrl", "http://localhost:8080/services") : baseURL;
      XMLUtils.appendChild(p, "soap:address").setAttribute("location", url + (url.endsWith("/") ? "" : "/") + service.getName());
    }
  }

  /**
   * Adds a non empty comment as documentation (as first child).
   *
   * @param element the element
   * @param comment the comment or null
   */
  private void addDocumentation(Element element, IComment comment)
  {
    if (comment == null || comment.isEmpty() || comment.getComment() == null || comment.getComment().trim().length() == 0)
    {
      return;
    }
    Element doc = element.getOwnerDocument().createElement("documentation");
    element.insertBefore(doc, element.getFirstChild());
    doc.setTextContent(comment.getComment().trim());
  }
}
