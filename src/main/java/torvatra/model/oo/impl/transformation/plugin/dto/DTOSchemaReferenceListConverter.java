package torvatra.model.oo.impl.transformation.plugin.dto;

import torvatra.repository.FileId;
import torvatra.util.ByteArray;

/**
 * Writes a {@link DTOReferenceFileList} as XML reference file (<code>&lt;type&gt;-references.xml</code>)
 * and the XML schema of these files.
 */
public class DTOSchemaReferenceListConverter
{
  /** The schema file name. */
  private static final String SCHEMA_FILE_NAME = "dto-references.xsd";

  /**
   * Returns the file name of the schema.
   *
   * @return the schema file name
   */
  public String getSchemaFileName()
  {
    return SCHEMA_FILE_NAME;
  }

  /**
   * Creates the schema of the reference files.
   *
   * @param schemaFileName the schema file name (written as its id)
   * @return the schema
   */
  public ByteArray createSchema(String schemaFileName)
  {
    // The reference and dependency elements form an xsd:sequence, so a file is valid only if every
    // reference comes before the first dependency. convert writes them in that order.
    return new ByteArray("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" id=\"" + escape(schemaFileName) + "\">\n"
      + "  <xsd:element name=\"references\">\n"
      + "    <xsd:complexType>\n"
      + "      <xsd:sequence>\n"
      + "        <xsd:element name=\"reference\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n"
      + "          <xsd:complexType>\n"
      + "            <xsd:attribute name=\"name\" type=\"xsd:string\" use=\"required\"/>\n"
      + "            <xsd:attribute name=\"comment\" type=\"xsd:string\"/>\n"
      + "          </xsd:complexType>\n"
      + "        </xsd:element>\n"
      + "        <xsd:element name=\"dependency\" minOccurs=\"0\" maxOccurs=\"unbounded\">\n"
      + "          <xsd:complexType>\n"
      + "            <xsd:attribute name=\"type\" type=\"xsd:string\"/>\n"
      + "            <xsd:attribute name=\"client\" type=\"xsd:string\" use=\"required\"/>\n"
      + "            <xsd:attribute name=\"supplier\" type=\"xsd:string\" use=\"required\"/>\n"
      + "            <xsd:attribute name=\"element\" type=\"xsd:string\"/>\n"
      + "          </xsd:complexType>\n"
      + "        </xsd:element>\n"
      + "      </xsd:sequence>\n"
      + "      <xsd:attribute name=\"type\" type=\"xsd:string\" use=\"required\"/>\n"
      + "    </xsd:complexType>\n"
      + "  </xsd:element>\n"
      + "</xsd:schema>\n");
  }

  /**
   * Returns the file of the reference list: <code>/&lt;type&gt;-references.xml</code>.
   *
   * @param list the reference list
   * @return the file
   */
  public FileId createFileId(DTOReferenceFileList list)
  {
    // String concatenation turns a null type into the name "null-references.xml".
    return new FileId(list.getType() + "-references.xml", null, null, false, false);
  }

  /**
   * Writes the reference list as XML.
   *
   * @param list the reference list
   * @return the XML
   */
  public ByteArray convert(DTOReferenceFileList list)
  {
    StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
    // The schema requires the type attribute. A null type is written as an empty value, not left
    // out.
    b.append("<references type=\"").append(escape(list.getType())).append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
     .append(" xsi:noNamespaceSchemaLocation=\"").append(SCHEMA_FILE_NAME).append("\">\n");
    // All references are written before any dependency, as the schema's sequence requires.
    for (String[] r : list.getReferences())
    {
      // Each entry needs at least two elements (name, comment). A null comment becomes an empty
      // attribute.
      b.append("  <reference name=\"").append(escape(r[0])).append("\" comment=\"").append(escape(r[1])).append("\"/>\n");
    }
    for (String[] d : list.getDependencies())
    {
      // Each entry needs at least four elements, in the order type, client, supplier, element.
      b.append("  <dependency type=\"").append(escape(d[0])).append("\" client=\"").append(escape(d[1])).append("\" supplier=\"")
       .append(escape(d[2])).append("\" element=\"").append(escape(d[3])).append("\"/>\n");
    }
    b.append("</references>\n");
    return new ByteArray(b.toString());
  }

  /**
   * Escapes a text for an XML attribute.
   *
   * @param text the text, may be null
   * @return the escaped text
   */
  private static String escape(String text)
  {
    if (text == null)
    {
      return "";
    }
    // The ampersand must be replaced first, or the entities added by the later replacements would
    // be escaped again. Done in order, "a<b" becomes "a&lt;b"; with the ampersand replaced last it
    // would become "a&amp;lt;b". Newlines become character references, because XML attribute
    // normalization turns a literal newline into a space.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("\n", "&#10;");
  }
}
