/*
 * Exercises the XML helpers in three ways. XMLUtils builds a DOM document and reads attributes,
 * text and child lists back. XMLRawDocument runs XPath queries with prefixes taken from the parsed
 * document. An AbstractSAXDefaultHandler subclass records each start and end callback with its
 * node path while a SAX parser reads the same WSDL string.
 */
package torvatra.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Stack;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Building and reading DOM documents, XPath selection and SAX node paths.
 */
public class XMLTest
{
  /**
   * Declares only the wsdl prefix and a targetNamespace; xsd:string appears as a plain attribute
   * value, not as a declared namespace.
   */
  private static final String WSDL = "<wsdl:definitions xmlns:wsdl='http://schemas.xmlsoap.org/wsdl/' targetNamespace='urn:t'>"
      + "<wsdl:message name='in'><wsdl:part name='a' type='xsd:string'/></wsdl:message>"
      + "<wsdl:message name='out'><wsdl:documentation>result</wsdl:documentation></wsdl:message>"
      + "</wsdl:definitions>";

  @Test
  public void buildsAndReadsADocument() throws Exception
  {
    XMLConfig config = new XMLConfig(null);
    Document document = config.getDocument();
    XMLUtils.appendComment(document, "generated");
    Element root = XMLUtils.appendChild(document, "constraintGroup");
    root.setAttribute("identifier", "7");
    XMLUtils.appendChild(root, "className", "Foo");
    Element list = XMLUtils.appendChild(root, "list");
    XMLUtils.appendChild(list, "item", "a");
    XMLUtils.appendChild(list, "item", "b");

    Element found = XMLUtils.getElement(document, "constraintGroup");
    assertEquals("7", XMLUtils.getAttributeValue(found, "identifier"));
    // An absent attribute yields null, not an empty string.
    assertNull(XMLUtils.getAttributeValue(found, "missing"));
    assertEquals("Foo", XMLUtils.getValueFromTag(found, "className"));
    assertEquals(2, XMLUtils.getNodes(XMLUtils.getElement(found, "list"), "item").getLength());
    // getNodes on the root also finds the items nested inside list, so item(1) is "b".
    assertEquals("b", XMLUtils.getValueFromNode(XMLUtils.getNodes(found, "item").item(1)));
  }

  @Test
  public void selectsNodesByXPathWithTheDocumentNamespaces() throws Exception
  {
    Properties properties = new Properties();
    // Namespace awareness lets the wsdl: prefixes in the queries match the parsed elements.
    properties.setProperty("namespaceAware", "true");
    XMLConfig config = new XMLConfig(properties, null);
    XMLRawDocument doc = new XMLRawDocument(config.getNewDocumentBuilder().parse(new ByteArrayInputStream(WSDL.getBytes(StandardCharsets.UTF_8))));

    // The path is relative to the document element, so it finds both messages.
    List<Node> messages = doc.selectNodes("wsdl:message");
    assertEquals(2, messages.size());
    assertEquals("in", XMLUtils.getAttributeValue(messages.get(0), "name"));
    assertEquals("xsd:string", XMLUtils.getAttributeValue(doc.selectNodes(messages.get(0), "wsdl:part").get(0), "type"));
    assertEquals("result", doc.getValueFromNode(messages.get(1), "wsdl:documentation"));
    // The first message has no documentation child, which yields null.
    assertNull(doc.getValueFromNode(messages.get(0), "wsdl:documentation"));
    // Prefixes are gathered from both xmlns:wsdl and the targetNamespace attribute; the latter
    // maps to urn:t.
    assertEquals("[targetNamespace, wsdl]", doc.getNamespaceContext().getPrefixes().toString());
    assertEquals("urn:t", doc.getNamespaceContext().getNamespaceURI("targetNamespace"));
  }

  @Test
  public void saxHandlerGetsNodesWithTheirPath() throws Exception
  {
    final List<String> calls = new ArrayList<String>();
    AbstractSAXDefaultHandler handler = new AbstractSAXDefaultHandler(null)
    {
      @Override
      protected void startNode(String uri, String nodeName, Map<String, String> attributeMap, NodePath nodePath)
      {
        // Records the path, the attributes, the depth and whether wsdl:message is on the path at
        // each start.
        calls.add("start " + nodePath + " " + attributeMap + " " + nodePath.size() + " " + nodePath.contains("wsdl:message"));
      }

      @Override
      protected void endNode(String uri, String nodeName, Stack<String> textElementStack, NodePath nodePath)
      {
        calls.add("end " + nodePath.getCurrentNode() + " " + String.join("", textElementStack));
      }
    };
    // The default factory is not namespace aware, so the handler receives prefixed names, and the
    // xmlns attribute appears in the attribute map.
    SAXParserFactory.newInstance().newSAXParser().parse(new ByteArrayInputStream(WSDL.getBytes(StandardCharsets.UTF_8)), handler);

    // Calls 0 to 9 are the start of definitions, message, part, the end of part and message, then
    // the start of message and documentation, their ends, and the end of definitions.
    assertEquals("start /wsdl:definitions {xmlns:wsdl=http://schemas.xmlsoap.org/wsdl/, targetNamespace=urn:t} 1 false", calls.get(0));
    assertEquals("start /wsdl:definitions/wsdl:message/wsdl:part {name=a, type=xsd:string} 3 true", calls.get(2));
    // Elements without text give an empty joined text stack, which leaves a trailing space.
    assertEquals("end wsdl:part ", calls.get(3));
    assertEquals("end wsdl:documentation result", calls.get(7));
    assertEquals("end wsdl:definitions ", calls.get(9));
  }
}
