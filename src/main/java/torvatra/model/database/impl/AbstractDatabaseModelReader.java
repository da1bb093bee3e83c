package torvatra.model.database.impl;

import java.io.StringWriter;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Node;

import torvatra.model.ModelType;
import torvatra.model.database.IWritableDBModelRepository;
import torvatra.model.impl.AbstractXMLDOMModelReader;
import torvatra.xml.XMLRawDocument;

/**
 * The base of the readers of XML database model files (e.g. DeZign files, *.dez).
 * <p>
 * The nodes are read with XPath expressions taken from the reader configuration: the read
 * methods get the key of the expression, and a key which is not configured is used as the
 * expression itself (a child element of that name). The type mapping of the attributes is set up
 * from the same configuration (see {@link DatabaseTypeMapping#initialize}).
 */
public abstract class AbstractDatabaseModelReader extends AbstractXMLDOMModelReader<IWritableDBModelRepository>
{
  /** The supported model types. */
  private static final ModelType[] SUPPORTED_MODEL_TYPES = new ModelType[] { ModelType.DB };

  /** The type mapping, created on first use. */
  private DatabaseTypeMapping databaseTypeMapping;

  /**
   * Default constructor.
   */
  protected AbstractDatabaseModelReader()
  {
    super();
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public ModelType[] getSupportedModelTypes()
  {
    return SUPPORTED_MODEL_TYPES;
  }

  /**
   * Returns the type mapping, initialized with the reader configuration.
   * 
   * @return the type mapping
   */
  protected DatabaseTypeMapping getDatabaseTypeMapping()
  {
    if (databaseTypeMapping == null)
    {
      DatabaseTypeMapping mapping = new DatabaseTypeMapping(getLogInformation(), isVerbose());
      mapping.initialize(getConfig());
      // The field is assigned only after initialize returns. If initialize fails, the field stays
      // null and the next call tries again.
      databaseTypeMapping = mapping;
    }
    return databaseTypeMapping;
  }

  /**
   * Tells whether the names of the model are case sensitive (configuration key isCaseSensitive,
   * default true).
   * 
   * @return true if the names are case sensitive
   */
  protected boolean isCaseSensitive()
  {
    return getDatabaseTypeMapping().isCaseSensitive();
  }

  /**
   * Returns the XPath expression of a key.
   * 
   * @param key the key
   * @return the configured expression or the key itself
   */
  protected String getXPath(String key)
  {
    // A key with no configured property is used as the XPath itself. For example, the key Name
    // then selects the child element Name.
    return getConfig().getProperty(key, key);
  }

  /**
   * Reads the text of the node selected by the expression of the key.
   * 
   * @param doc the document
   * @param node the base node
   * @param key the key of the expression
   * @return the trimmed text, or null if there is none
   */
  protected String readNode(XMLRawDocument doc, Node node, String key)
  {
    String value = doc.getValueFromNode(node, getXPath(key));
    if (value == null)
    {
      return null;
    }
    value = value.trim();
    // Text that is empty after trimming counts as absent, so callers only ever see null or
    // non-blank text.
    return value.length() == 0 ? null : value;
  }

  /**
   * Reads a number.
   * 
   * @param doc the document
   * @param node the base node
   * @param key the key of the expression
   * @return the number, or null if there is none or it is no number
   */
  protected Integer readIntegerNode(XMLRawDocument doc, Node node, String key)
  {
    Long value = readLongNode(doc, node, key);
    // intValue keeps only the low 32 bits, so 4294967297 becomes 1. No warning is logged for a
    // value out of range.
    return value == null ? null : Integer.valueOf(value.intValue());
  }

  /**
   * Reads a number.
   * 
   * @param doc the document
   * @param node the base node
   * @param key the key of the expression
   * @return the number, or null if there is none or it is no number
   */
  protected Long readLongNode(XMLRawDocument doc, Node node, String key)
  {
    String value = readNode(doc, node, key);
    if (value == null)
    {
      return null;
    }
    try
    {
      return Long.valueOf(value);
    }
    catch (NumberFormatException e)
    {
      // Text that is not a number is logged as a warning and treated as absent. The read goes on
      // without failing.
      getLogger().warn(getLogInformation(), "Invalid number [" + value + "] in " + key + "!");
      return null;
    }
  }

  /**
   * Reads a flag: true, yes and 1 (any case) are true, everything else is false.
   * 
   * @param doc the document
   * @param node the base node
   * @param key the key of the expression
   * @return the flag
   */
  protected boolean readBooleanNode(XMLRawDocument doc, Node node, String key)
  {
    String value = readNode(doc, node, key);
    // true and yes match in any case, while 1 must match exactly. A missing node, 0, no and
    // anything else give false.
    return value != null && ("true".equalsIgnoreCase(value) || "yes".equalsIgnoreCase(value) || "1".equals(value));
  }

  /**
   * Tells whether the expression of the key selects a node.
   * 
   * @param doc the document
   * @param node the base node
   * @param key the key of the expression
   * @return true if a node is selected
   */
  protected boolean existNode(XMLRawDocument doc, Node node, String key)
  {
    List<Node> nodes = doc.selectNodes(node, getXPath(key));
    return nodes != null && !nodes.isEmpty();
  }

  /**
   * Logs a text and the XML of a node (debug level).
   * 
   * @param doc the document
   * @param text the text
   * @param node the node
   */
  protected void logNode(XMLRawDocument doc, String text, Node node)
  {
    // Returning early means the node is only serialized when debug output is enabled.
    if (!getLogger().isDebugEnabled())
    {
      return;
    }
    String xml;
    try
    {
      Transformer transformer = TransformerFactory.newInstance().newTransformer();
      transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(node), new StreamResult(writer));
      xml = writer.toString();
    }
    catch (TransformerException e)
    {
      // If serialization fails, the node's toString is logged instead, so a logging failure never
      // stops reading.
      xml = "" + node;
    }
    getLogger().debug(getLogInformation(), text + "\n" + xml);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public AbstractDatabaseModelReader clone()
  {
    AbstractDatabaseModelReader obj = (AbstractDatabaseModelReader) super.clone();
    // The clone builds its own mapping on first use from its own configuration instead of sharing
    // the original's.
    obj.databaseTypeMapping = null;
    return obj;
  }
}
