package torvatra.util.formatter;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tests the XML, HTML, time and size text output.
 */
public class XMLFileFormatterTest
{
    /**
     * Job 2: a DOM as indented text (document and single element), the bookmark list, and
     * durations and sizes.
     *
     * @throws Exception on error
     */
    @Test
    public void domHtmlTimeAndSizeAsText() throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("root"));
        // The quote inside the attribute value must come out as &quot;.
        root.setAttribute("a", "1\"2");
        Element child = (Element) root.appendChild(doc.createElement("child"));
        child.setTextContent("x & y");
        // An element with no children is written in short form as <empty/>.
        root.appendChild(doc.createElement("empty"));

        // The encoding given here is the one written into the declaration.
        XMLFileFormatter xml = new XMLFileFormatter("UTF-8", false, false);
        xml.createDocument(doc);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root a=\"1&quot;2\">\n  <child>x &amp; y</child>\n  <empty/>\n</root>\n",
            xml.getContent().toString());

        XMLElementFormatter element = new XMLElementFormatter();
        // A single element is written without a declaration or a trailing newline.
        element.createElement(child);
        assertEquals("<child>x &amp; y</child>", element.getContent().toString());

        HTMLFileFormatter html = new HTMLFileFormatter();
        // ADD_DATE is in whole seconds: 1500 ms gives 1.
        html.appendLink("http://example.com/", "Example", new Date(1500L), null, null);
        assertEquals("<A HREF=\"http://example.com/\" ADD_DATE=\"1\" >Example</A>", html.getContent().toString());

        // 3723004 ms = 3600000 (1h) + 120000 (2min) + 3000 (3s) + 4ms.
        assertEquals("1h 2min 3s 4ms", new TimeDifferenceFormatter().formatAsString(3723004L));
        // 1536 / 1024 = 1.5.
        assertEquals("1.5 KB", new ByteDifferenceFormatter().formatAsString(1536L));
    }

    /**
     * Mixed content keeps its text as it is, and the converting formatter writes characters
     * outside of ASCII as references without a declaration.
     *
     * @throws Exception on error
     */
    @Test
    public void mixedContentKeptAndCharactersConverted() throws Exception
    {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("p"));
        // This text node carries its own newline and indentation; being mixed content, it must not
        // be re-indented.
        root.appendChild(doc.createTextNode("\n  f\u00fcr "));
        root.appendChild(doc.createElement("b"));
        // With these settings no declaration is written, and u-umlaut (U+00FC, 252) becomes
        // &#252;.
        XMLFileFormatter xml = new XMLFileFormatter(null, true, true);
        xml.createDocument(null, doc);
        assertEquals("<p>\n  f&#252;r <b/></p>\n", xml.getContent().toString());
    }

    /**
     * Fractions of a millisecond are kept and a negative difference gets a sign.
     */
    @Test
    public void timeDifferenceFractionAndSign()
    {
        TimeDifferenceFormatter f = new TimeDifferenceFormatter();
        assertEquals("0.25ms", f.formatAsString(0.25D));
        // The sign is written once, in front: -1500 ms is "-1s 500ms".
        assertEquals("-1s 500ms", f.formatAsString(-1500L));
        // Zero still prints a unit instead of an empty string.
        assertEquals("0ms", f.formatAsString(0L));
    }
}
