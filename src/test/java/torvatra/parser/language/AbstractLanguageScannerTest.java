/*
 * Exercises the shared scanner and parser bases through a small word scanner and an anonymous
 * parser. The scanner tests check how readNext counts the newlines it steps over, how the end of
 * content is reported, and how line mode reports each newline as an end of line that the caller
 * must clear with initNewLine before reading on. The parser test checks that semantic errors go to
 * the verbose stream under the current method, and that reaching the configured maximum stops
 * parsing with a ParseException.
 */
package torvatra.parser.language;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;

import torvatra.logger.Logger;
import torvatra.parser.EOLException;
import torvatra.parser.ParseException;
import torvatra.util.ByteArray;

/**
 * The scanner and parser bases of the language parsers.
 */
public class AbstractLanguageScannerTest
{
  private static final Logger LOG = Logger.getLogger(AbstractLanguageScannerTest.class);

  /** Scanner which returns the string constants and words of its content. */
  private static class WordScanner extends AbstractLanguageScanner
  {
    /**
     * The content is wrapped in a ByteArray and lineMode is passed straight to the base, so each
     * test picks line or stream mode.
     */
    WordScanner(String content, boolean lineMode)
    {
      super(null, new ByteArray(content), false, lineMode);
    }

    @Override
    public SymbolToken nextToken() throws ParseException
    {
      // Leading blanks and newlines are skipped first, so every token starts on a real character
      // or the scanner is at the end.
      readBlanksAndNewlines();
      if (isEOF())
      {
        return null;
      }
      // A double quote starts a string constant, which readConstString reads as one token with its
      // quotes, escaped quotes and inner blanks kept, as the "x\" y" case in the first test shows.
      if (getCurrentByte() == '"')
      {
        readConstString('"');
      }
      else
      {
        setCurrentData("");
        // readNext steps over newlines by itself and counts them, so a word ends at a blank or as
        // soon as getNewLines turns non-zero; for "ab\n\ncd" the read after 'b' lands on 'c' with
        // a count of 2, which ends "ab".
        while (isNotEOF() && getNewLines() == 0 && getCurrentByte() != ' ')
        {
          appendCurrentData(getCurrentByte());
          readNext();
        }
      }
      // toString reads the scanner's current data when called, so it must be used before the next
      // token replaces that data.
      return new SymbolToken()
      {
        @Override
        public String toString()
        {
          return getCurrentData().toString();
        }
      };
    }

    @Override
    protected Logger getLogger()
    {
      return LOG;
    }
  }

  @Test
  public void readNextStepsOverNewlinesAndCountsThem() throws ParseException
  {
    WordScanner scanner = new WordScanner("ab\n\ncd \"x\\\" y\"", false);
    assertEquals("ab", scanner.nextToken().toString());
    assertEquals(2, scanner.getNewLines());
    assertEquals(3, scanner.getLineNumber());
    assertEquals("cd", scanner.nextToken().toString());
    assertEquals("\"x\\\" y\"", scanner.nextToken().toString());
    assertTrue(scanner.isEOF());
    try
    {
      // Reading past the end must raise a plain ParseException starting "End of content reached",
      // not an EOLException.
      scanner.readNext();
      fail("reading past the end must fail");
    }
    catch (EOLException e)
    {
      fail("the end of the content is no end of line");
    }
    catch (ParseException e)
    {
      assertTrue(e.getMessage().startsWith("End of content reached"));
    }
  }

  @Test
  public void lineModeStopsOnEachNewline() throws ParseException
  {
    // Starting on 'a', readNext returns 'b'; the next read meets the newline and returns NO_DATA
    // with isEOL true but isEOF false; a further read throws EOLException.
    WordScanner scanner = new WordScanner("ab\ncd", true);
    assertEquals('b', scanner.readNext());
    assertEquals(AbstractLanguageScanner.NO_DATA, scanner.readNext());
    assertTrue(scanner.isEOL());
    assertFalse(scanner.isEOF());
    try
    {
      scanner.readNext();
      fail("a newline must end the line");
    }
    catch (EOLException e)
    {
      scanner.initNewLine();
    }
    assertEquals('c', scanner.getCurrentByte());
    assertEquals(2, scanner.getLineNumber());
  }

  @Test
  public void parserStopsAtTheMaximumNumberOfErrors() throws ParseException
  {
    // Only the logger and the current file are supplied; the file name appears in every error
    // message.
    AbstractParser parser = new AbstractParser(null)
    {
      @Override
      protected Logger getLogger()
      {
        return LOG;
      }

      @Override
      protected File getCurrentFile()
      {
        return new File("model.txt");
      }
    };
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    parser.setVerbose(true);
    parser.setVerboseOutputStream(out);
    parser.setScanner(new WordScanner("a\nb", false));
    // With a maximum of 2, the first error is only logged, and the second reaches the limit and
    // throws with the count, file:line and text; the line is 1 because the scanner has not moved.
    parser.setMaxParseErrors(2);
    parser.startMethod("read");
    parser.logSemanticError("first");
    assertTrue(parser.hasErrors());
    try
    {
      parser.logSemanticError("second");
      fail("the second error must stop the parser");
    }
    catch (ParseException e)
    {
      assertEquals("Too many errors (2), last: model.txt:1: second", e.getMessage());
    }
    // Verbose output prefixes the method name with '>' and indents each error by two spaces after
    // it.
    assertEquals(">read\n  ERROR model.txt:1: first\n  ERROR model.txt:1: second\n", out.toString());
  }
}
