/*
 * Parses HTML strings with HTMLParser into a Swing Document and checks the visible text, the title
 * property and the attributes of a link element.
 */
package torvatra.parser.language.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.text.Document;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

import torvatra.logger.SimpleLogInformation;

/**
 * Parsing an HTML page into a Swing document.
 */
public class HTMLParserTest
{
  @Test
  public void parsesAnHtmlPage() throws Exception
  {
    HTMLParser parser = new HTMLParser(new SimpleLogInformation("html"));
    // The &amp; entity must appear as & in the document text, and the href is given in single
    // quotes.
    Document document = parser.parse("<html><head><title>Page</title></head><body><h1>Title</h1><p>x &amp; <a href='y.html'>y</a></p></body></html>");

    String text = document.getText(0, document.getLength());
    assertTrue(text, text.contains("Title"));
    assertTrue(text, text.contains("x & y"));
    assertEquals("Page", document.getProperty(Document.TitleProperty));
    // The iterator over A tags starts at the first link, whose attributes carry the href value.
    HTMLDocument.Iterator links = ((HTMLDocument)document).getIterator(HTML.Tag.A);
    assertEquals("y.html", links.getAttributes().getAttribute(HTML.Attribute.HREF));
  }

  @Test
  public void parsesAPageThatDeclaresItsCharset() throws Exception
  {
    HTMLParser parser = new HTMLParser(new SimpleLogInformation("html"));
    // A page that declares its charset in a meta element must still yield its title and body text.
    Document document = parser.parse("<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">"
        + "<title>Page</title></head><body><p>Text</p></body></html>");

    assertEquals("Page", document.getProperty(Document.TitleProperty));
    assertTrue(document.getText(0, document.getLength()).contains("Text"));
  }
}
