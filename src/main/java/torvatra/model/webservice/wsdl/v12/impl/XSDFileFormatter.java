package torvatra.model.webservice.wsdl.v12.impl;

import java.io.IOException;
import java.util.List;

import torvatra.io.FileOutputResult;
import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.model.IModelInformation;
import torvatra.model.util.ModelInformationHelper;
import torvatra.model.webservice.IWSModelRepository;
import torvatra.model.webservice.wsdl.v12.IDefinition;
import torvatra.model.webservice.wsdl.v12.INamespaces;
import torvatra.model.webservice.wsdl.v12.IType;
import torvatra.model.webservice.wsdl.v12.ITypes;
import torvatra.resource.Configuration;
import torvatra.resource.EnvironmentConfiguration;
import torvatra.resource.FileCacheManager;
import torvatra.resource.FileManager;
import torvatra.util.ProgressMonitor;
import torvatra.util.formatter.AbstractStringFileFormatter;
import torvatra.util.formatter.FileFormatter;
import torvatra.util.formatter.XMLFileFormatter;
import torvatra.xml.XMLConfig;
import torvatra.xml.XMLUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This file formatter creates a common XSD file for a definition.<br>
 * <br>
 * Note: The supporting properties for this file formatter are: supportNillable, supportMinOccursZero and supportComment.
 * 
 */
public class XSDFileFormatter extends AbstractStringFileFormatter
  implements FileFormatter<StringBuilder, IWSModelRepository>
{
  /** the static logger class */
  private static Logger log = Logger.getLogger(XSDFileFormatter.class);

  /** used property id as common types package */
  public final static String COMMONTYPES_PACKAGE = "commonTypesPackage";

  /** used property id for the common filename (i.e. WebService-CommonTypes.xsd) */
  public final static String COMMON_FILENAME = "commonTypesFileName";

  // the configuration object
  private Configuration config = new EnvironmentConfiguration();

  // the used log information object
  private LogInformation logInfo = null;

  // the used XML format
  private XMLFileFormatter xmlFormatter = null;

  // the xml configuration object
  private XMLConfig xmlConfig = null;

  // supporting xsd nillable option
  private boolean supportNillable;

  // supporting for xsd minOccurs=0 option
  private boolean supportMinOccursZero;

  // The support xsd comment
  private boolean supportComment;

  /**
   * The default constructor.
   * @param logInfo the log information object.
   */
  public XSDFileFormatter(LogInformation logInfo)
  {
    // All three XSD options default to true until a configuration sets them.
    this.logInfo = logInfo;

    // initialize the parameters
    supportNillable = true;
    supportMinOccursZero = true;
    supportComment = true;

    // set xml format instance
    xmlConfig = new XMLConfig(getLogInformation());
    // UTF-8 is only the initial encoding. createContent replaces it with the definition's encoding
    // before writing.
    xmlFormatter = new XMLFileFormatter("UTF-8", false, false);
  }

  /* (non-Javadoc)
   * @see torvatra.util.formatter.FileFormatter#getConfig()
   */
  public Configuration getConfig()
  {
    return config;
  }

  /*
   * (non-Javadoc)
   * @see torvatra.util.formatter.FileFormatter#setConfig(torvatra.resource.Configuration)
   */
  public void setConfig(Configuration c)
  {
    // The properties are merged into the existing configuration. Each option is then read back
    // from the merged set, not only from c.
    config.addProperties(c);

    // set supportComment
    supportComment = config.getPropertyAsBoolean("supportComment");
    log.debug(logInfo, "Support comment is: " + (supportComment ? "enabled" : "disabled"));

    // set supportNillable
    supportNillable = config.getPropertyAsBoolean("supportNillable");
    log.debug(logInfo, "Support nillable is: " + (supportNillable ? "enabled" : "disabled"));

    // set supportMinOccursZero
    supportMinOccursZero = config.getPropertyAsBoolean("supportMinOccursZero");
    log.debug(logInfo, "Support minOccurs=0 is: " + (supportMinOccursZero ? "enabled" : "disabled"));
  }

  /*
   * (non-Javadoc)
   * @see torvatra.util.formatter.FileFormatter#addConfig(torvatra.resource.Configuration)
   */
  public void addConfig(Configuration c)
  {
    config.addProperties(c);

    // set supportComment
    if (supportComment != config.getPropertyAsBoolean("supportComment", "true"))
    {
      supportComment = config.getPropertyAsBoolean("supportComment");
      log.debug(logInfo, "Support comment is: " + (supportComment ? "enabled" : "disabled"));
    }

    // set supportNillable
    if (supportNillable != config.getPropertyAsBoolean("supportNillable", "true"))
    {
      supportNillable = config.getPropertyAsBoolean("supportNillable");
      log.debug(logInfo, "Support nillable is: " + (supportNillable ? "enabled" : "disabled"));
    }

    // set supportMinOccursZero
    if (supportMinOccursZero != config.getPropertyAsBoolean("supportMinOccursZero", "true"))
    {
      supportMinOccursZero = config.getPropertyAsBoolean("supportMinOccursZero");
      log.debug(logInfo, "Support minOccurs=0 is: " + (supportMinOccursZero ? "enabled" : "disabled"));
    }
  }

  /*
   * (non-Javadoc)
   * @see torvatra.util.formatter.FileFormatter#setVerbose(boolean)
   */
  public void setVerbose(boolean verbose)
  {
    // the XSDFileFormatter has no verbose output
  }

  /*
   * (non-Javadoc)
   * @see torvatra.util.formatter.FileFormatter#getLogInformation()
   */
  public LogInformation getLogInformation()
  {
    return logInfo;
  }

  /*
   * (non-Javadoc)
   * @see torvatra.util.formatter.FileFormatter#createContent(java.lang.String, java.lang.Object, torvatra.util.ProgressMonitor)
   */
  public StringBuilder createContent(String filename, IWSModelRepository modelRepository, ProgressMonitor progressMonitor)
  {
    // A missing or empty definition yields the formatter's current content, not an XSD document.
    IDefinition definitions = modelRepository.getDefinition();
    if (definitions == null || definitions.isEmpty())
    {
      return getContent();
    }
    IModelInformation modelInfo  = modelRepository.getModelInformation();
    int currentCount = 0;
    int totalFiles = 1;
    // The encoding follows the definition, overriding the constructor's UTF-8 default.
    xmlFormatter.setEncoding(definitions.getEncoding());
    log.debug(logInfo, "Set encoding to " + definitions.getEncoding());
    try
    {
      // create xml document
      Document document = xmlConfig.getDocument();
      if (modelInfo != null)
      {
        XMLUtils.appendComment(document, modelInfo.getCopyright());
      }
      createXMLDocumentContent(document, modelInfo, definitions);

      // create file
      xmlFormatter.clearContent();
      // The same XML formatter is reused across calls, so it is cleared first to drop earlier
      // output. Lines are wrapped at 80 characters.
      xmlFormatter.setLineMaxLength(80);
      xmlFormatter.createDocument(null, document);

      return xmlFormatter.getContent();
    }
    catch (Exception e)
    {
      // Any failure is logged and null is returned, so callers never see an exception from here
      // and write no file.
      log.error(getLogInformation(), "Error occured while creating content!", e);
      // spin a progress bar, if possible
      if (currentCount > 0)
      {
        progressMonitor.doSpin(currentCount, totalFiles, false, false, false);
      }
      return null;
    }
  }
  
  /**
   * Clones the xsd file formatter.
   * 
   * @return the cloned xsd file formatter.
   */
  public XSDFileFormatter clone()
  {
    // The XML formatter is cloned because createContent clears and refills it. The configuration
    // and XML config objects stay shared with the original.
    XSDFileFormatter obj = (XSDFileFormatter)super.clone();
    obj.config = config;
    obj.logInfo = logInfo;
    obj.xmlFormatter = xmlFormatter.clone();
    obj.xmlConfig = xmlConfig;
    obj.supportNillable = supportNillable;
    obj.supportMinOccursZero = supportMinOccursZero;
    obj.supportComment = supportComment; 
    
    return obj;
  }

  /*
   * (non-Javadoc)
   * @see torvatra.util.formatter.AbstractStringFileFormatter#addContent(java.lang.Object)
   */
  protected void addContent(StringBuilder data)
  {
    // do nothing
  }

  /*
   * (non-Javadoc)
   * @see torvatra.util.formatter.AbstractStringFileFormatter#createNewContent()
   */
  protected StringBuilder createNewContent()
  {
    return new StringBuilder();
  }

  /**
   * This method creates the xml document content.
   * 
   * @param document the XML document to add the content (not NULL).
   * @param modelInfo the model information (creator, date, version, etc.).
   * @param definitions the definitions (not NULL).
   */
  protected void createXMLDocumentContent(Document document, IModelInformation modelInfo, IDefinition definitions)
  {
    // create the schema root element
    Element rootNode = document.createElement("xsd:schema");
    document.appendChild(rootNode);

    // log the model information
    if (modelInfo != null)
    {
      String modelComment = "\n\n" + ModelInformationHelper.getInstance().formatModelInformationAsPlainText(modelInfo) + "\n\n";
      log.debug(getLogInformation(), modelComment);
    }
    INamespaces ns = definitions.getCommonTypesNamespaces();

    // add the common namespaces
    INamespaces commonTypesNamespaces = definitions.getCommonTypesNamespaces();
    String commonTypesNamespaceName = null;
    if (commonTypesNamespaces != null)
    {
      commonTypesNamespaceName = commonTypesNamespaces.getTargetNamespaceName();
    }
    WSDLFormatterHelper.getInstance().addNamespaces(getLogInformation(), ns, commonTypesNamespaceName, rootNode, true);
    XMLUtils.appendNewlineElement(rootNode);

    // add types
    addTypes(definitions, rootNode);
    XMLUtils.appendNewlineElement(rootNode);
  }
  
  /**
   * This method adds all types.
   *  
   * @param definition the definition (not NULL).
   * @param rootNode the xml element root node (not NULL).
   */
  protected void addTypes(IDefinition definition, Element rootNode)
  {
    // set types/type ---> xsd types
    ITypes types = definition.getCommonTypes();
    // Only the definition's common types are written. Per-service types added through addType are
    // not part of this XSD.
    if (types != (ITypes)null)
    {
      // each type defines the name space object
      for (String serviceName : types.getServiceNames())
      {
        // Services without a type list are skipped. Each type is emitted with its service's
        // namespace id and the three XSD options.
        if (types.getTypes(serviceName) != null)
        {
          String namespaceId = types.getServiceNamespaceId(serviceName);
          List<IType> t = types.getTypes(serviceName);
          for (IType type : t)
          {
            WSDLFormatterHelper.getInstance().addType(getLogInformation(), rootNode, type, namespaceId, supportComment, supportNillable, supportMinOccursZero);
          }
        }
      }
    }
  }

  /* 
   * (non-Javadoc)
   * @see torvatra.util.formatter.FileFormatter#createFile(java.lang.String, java.lang.Object, torvatra.util.ProgressMonitor)
   */
  public FileOutputResult createFile(String filename, IWSModelRepository modelRepository, ProgressMonitor progressMonitor)
    throws IOException
  {
    if (modelRepository == null)
    {
      return new FileOutputResult();
    }

    // check content
    IDefinition definitions = modelRepository.getDefinition();
    if (definitions == null || definitions.isEmpty())
    {
      return new FileOutputResult();
    }
    FileOutputResult result = new FileOutputResult();
    int totalFiles = 1;

    try
    {
      // create content
      StringBuilder content = createContent(filename, modelRepository, progressMonitor);
      if (content == null)
      {
        return result;
      }

      // now write the file
      FileManager manager = new FileCacheManager();
      // A missing output path becomes a relative one. Backslashes are turned into slashes and a
      // trailing slash is ensured, e.g. "out\xsd" becomes "out/xsd/".
      String path = "";
      if (getOutputPath() != null)
      {
        path = getOutputPath();
      }
      path = path.replace('\\', '/');
      if (! path.endsWith("/"))
      {
        path += "/";
      }
      long size = manager.putFile(path + filename, content.toString());
      result.addNumberOfWrittenBytes(size);
    }
    catch (IOException e)
    {
      // An IOException is logged and the result is still returned, so the caller gets a result
      // without the written bytes.
      log.error(getLogInformation(), "Error occured while creating content!", e);
    }
    // The progress monitor may be null. It is advanced to completion only when a file was written.
    if (progressMonitor != null && result.getNumberOfWrittenFiles() > 0)
    {
      progressMonitor.doSpin(totalFiles, totalFiles, false, false, false);
    }
    return result;
  }

  /* (non-Javadoc)
   * @see torvatra.util.formatter.FileFormatter#createFiles(java.lang.Object, torvatra.util.ProgressMonitor)
   */
  public FileOutputResult createFiles(IWSModelRepository modelRepository, ProgressMonitor progressMonitor)
    throws IOException
  {
    log.debug(getLogInformation(), "Create xsd file(s)...");
    log.increaseHierarchyLevel(getLogInformation());

    FileOutputResult result = new FileOutputResult();
    if (modelRepository.getDefinition() != null && ! modelRepository.getDefinition().isEmpty())
    {
      // The file name comes from the commonTypesFileName property and defaults to
      // WebService-CommonTypes.xsd. Without definition content no file is created and the empty
      // result is reported.
      String xsdFilename = getConfig().getProperty(COMMON_FILENAME, "WebService-CommonTypes.xsd");
      result = createFile(xsdFilename, modelRepository, progressMonitor);
    }
    log.decreaseHierarchyLevel(getLogInformation());
    if (result.getNumberOfWrittenFiles() > 0)
    {
      log.debug(getLogInformation(), "Wrote successful " + result.getNumberOfWrittenFiles() + " files (" + result.getNumberOfWrittenBytes() + ")");
    }
    else
    {
      log.debug(getLogInformation(), "No file found to write!");
    }
    return result;
  }

  /**
   * Indicates that the nillable option is supported.
   * 
   * @return TRUE when the nillable option is supported.
   */
  protected boolean supportNillable()
  {
    return supportNillable;
  }

  /**
   * Indicates that the minOccurs zero option is supported.
   * 
   * @return TRUE when the minOccurs zero option is supported.
   */
  protected boolean supportMinOccursZero()
  {
    return supportMinOccursZero;
  }

  /**
   * Indicates that the adding comment is supported.
   * 
   * @return TRUE when the adding comment is supported.
   */
  protected boolean supportComment()
  {
    return supportComment;
  }
}
