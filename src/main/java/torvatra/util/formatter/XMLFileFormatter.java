package torvatra.util.formatter;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Writes a whole DOM document as indented text (see {@link XMLFormatter}): the XML declaration,
 * the document type and the document's nodes, each top level node on its own line.
 */
public class XMLFileFormatter extends XMLFormatter
{
  /** Leave the XML declaration out. */
  private boolean omitDeclaration;

  /**
   * Creates a document formatter.
   *
   * @param encoding the encoding named in the XML declaration, <code>null</code> for none
   * @param convertCharacters <code>true</code> writes characters outside of ASCII as character references
   * @param omitDeclaration <code>true</code> leaves the XML declaration out
   */
  public XMLFileFormatter(String encoding, boolean convertCharacters, boolean omitDeclaration)
  {
    super(convertCharacters);
    setEncoding(encoding);
    this.omitDeclaration = omitDeclaration;
  }

  /**
   * Appends the document as text to the content, with the document type of the document.
   *
   * @param document the document
   */
  public void createDocument(Document document)
  {
    createDocument(null, document);
  }

  /**
   * Appends the document as text to the content.
   *
   * @param documentType the document type to write; <code>null</code> writes the document's own one, if any
   * @param document the document
   */
  public void createDocument(DocumentType documentType, Document document)
  {
    if (!omitDeclaration)
    {
      // The encoding attribute is written only when an encoding is set.
      String enc = (getEncoding() != null) ? " encoding=\"" + getEncoding() + "\"" : "";
      addContent("<?xml version=\"1.0\"" + enc + "?>" + getNewLine());
    }
    DocumentType type = documentType;
    if ((type == null) && (document != null))
    {
      type = document.getDoctype();
    }
    // A given document type is written even when the document is null.
    if (type != null)
    {
      addContent(createDocumentType(type) + getNewLine());
    }
    // Without a document, only the declaration and a given document type are written.
    if (document == null)
    {
      return;
    }
    NodeList children = document.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      Node child = children.item(i);
      // The document type node is left out because the type was written above. This also keeps the
      // document's own type from appearing twice when another one is given. Top level text is left
      // out as well, since each written node gets its own line.
      if ((child.getNodeType() != Node.DOCUMENT_TYPE_NODE) && (child.getNodeType() != Node.TEXT_NODE))
      {
        addContent(getIndent(getIndentLevel()));
        formatNode(child, getIndentLevel());
        addContent(getNewLine());
      }
    }
  }

  /**
   * Creates the document type declaration.
   *
   * @param type the document type
   * @return the declaration
   */
  private String createDocumentType(DocumentType type)
  {
    StringBuilder b = new StringBuilder("<!DOCTYPE " + type.getName());
    // PUBLIC needs the public id, and the system id may follow it. SYSTEM is used only when there
    // is no public id.
    if (type.getPublicId() != null)
    {
      b.append(" PUBLIC \"").append(type.getPublicId()).append("\"");
      if (type.getSystemId() != null)
      {
        b.append(" \"").append(type.getSystemId()).append("\"");
      }
    }
    else if (type.getSystemId() != null)
    {
      b.append(" SYSTEM \"").append(type.getSystemId()).append("\"");
    }
    if (type.getInternalSubset() != null)
    {
      // The internal subset is written as it is, without escaping.
      b.append(" [").append(type.getInternalSubset()).append("]");
    }
    return b.append(">").toString();
  }

  /**
   * Clones the formatter.
   *
   * @return the clone
   */
  @Override
  public XMLFileFormatter clone()
  {
    return (XMLFileFormatter) super.clone();
  }
}
