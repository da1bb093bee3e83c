package torvatra.xml;

import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;

/**
 * Creates DOM documents and document builders. The builder factory is set up from the given
 * properties (keys without prefix, e.g. from the "xml." sub-configuration):
 * <code>namespaceAware</code>, <code>validating</code>, <code>ignoringComments</code>,
 * <code>ignoringElementContentWhitespace</code>, <code>coalescing</code> and
 * <code>expandEntityReferences</code>, each "true" or "false".
 */
public class XMLConfig
{
  private static final Logger LOG = Logger.getLogger(XMLConfig.class);

  /** The document builder factory. */
  private final DocumentBuilderFactory documentBuilderFactory;

  /**
   * Creates a configuration with the factory defaults.
   */
  public XMLConfig()
  {
    this(null, null);
  }

  /**
   * Creates a configuration with the factory defaults.
   *
   * @param logInfo the log information, can be null.
   */
  public XMLConfig(LogInformation logInfo)
  {
    this(null, logInfo);
  }

  /**
   * Creates a configuration.
   *
   * @param properties the factory settings, can be null.
   * @param logInfo the log information, can be null.
   */
  public XMLConfig(Properties properties, LogInformation logInfo)
  {
    // Each configuration owns its factory, so settings here do not affect other instances.
    documentBuilderFactory = DocumentBuilderFactory.newInstance();
    if (properties != null)
    {
      // A missing key keeps the factory default. Boolean.parseBoolean ignores case and gives false
      // for anything but "true", so "yes" or "1" switch an option off; trim() lets " true " count.
      String value = properties.getProperty("namespaceAware");
      if (value != null)
      {
        documentBuilderFactory.setNamespaceAware(Boolean.parseBoolean(value.trim()));
      }
      value = properties.getProperty("validating");
      if (value != null)
      {
        documentBuilderFactory.setValidating(Boolean.parseBoolean(value.trim()));
      }
      value = properties.getProperty("ignoringComments");
      if (value != null)
      {
        documentBuilderFactory.setIgnoringComments(Boolean.parseBoolean(value.trim()));
      }
      value = properties.getProperty("ignoringElementContentWhitespace");
      if (value != null)
      {
        documentBuilderFactory.setIgnoringElementContentWhitespace(Boolean.parseBoolean(value.trim()));
      }
      value = properties.getProperty("coalescing");
      if (value != null)
      {
        documentBuilderFactory.setCoalescing(Boolean.parseBoolean(value.trim()));
      }
      value = properties.getProperty("expandEntityReferences");
      if (value != null)
      {
        documentBuilderFactory.setExpandEntityReferences(Boolean.parseBoolean(value.trim()));
      }
    }
    // Logged after all settings are applied, so the output shows the final values.
    if (LOG.isDebugEnabled())
    {
      LOG.debug(logInfo, "Created XML configuration: " + this);
    }
  }

  /**
   * @return the document builder factory; changes apply to the builders created afterwards.
   */
  public DocumentBuilderFactory getDocumentBuilderFactory()
  {
    // The factory itself is returned, not a copy; changes also show in toString.
    return documentBuilderFactory;
  }

  /**
   * @return a new document builder.
   * @throws ParserConfigurationException if the factory settings are not supported.
   */
  public DocumentBuilder getNewDocumentBuilder() throws ParserConfigurationException
  {
    // Each call returns a new builder that reflects the factory settings at that moment.
    return documentBuilderFactory.newDocumentBuilder();
  }

  /**
   * @return a new empty document.
   * @throws ParserConfigurationException if the factory settings are not supported.
   */
  public Document getDocument() throws ParserConfigurationException
  {
    // Builds a throwaway builder for every document.
    return getNewDocumentBuilder().newDocument();
  }

  /**
   * @return the factory settings.
   */
  @Override
  public String toString()
  {
    return "XMLConfig [namespaceAware=" + documentBuilderFactory.isNamespaceAware() + ", validating=" + documentBuilderFactory.isValidating()
        + ", ignoringComments=" + documentBuilderFactory.isIgnoringComments() + ", ignoringElementContentWhitespace="
        + documentBuilderFactory.isIgnoringElementContentWhitespace() + ", coalescing=" + documentBuilderFactory.isCoalescing()
        + ", expandEntityReferences=" + documentBuilderFactory.isExpandEntityReferences() + "]";
  }
}
