package torvatra.testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import junit.framework.AssertionFailedError;
import torvatra.logger.Level;
import torvatra.logger.Logger;
import torvatra.parser.language.AbstractLanguageScanner;
import torvatra.parser.language.SymbolToken;
import torvatra.parser.ParseException;
import torvatra.resource.Configurator;
import torvatra.util.ByteArray;

/**
 * Job 5: the base classes for test writers check what the logger wrote ({@link LoggerTestCase}), regular expressions
 * ({@link RETestCase}) and scanner token counts ({@link AbstractScannerTest}).
 */
public class TestCaseBaseClassesTest
{
  private static final Logger LOG = Logger.getLogger(TestCaseBaseClassesTest.class);

  private Properties saved;

  @Before
  public void captureLog()
  {
    Properties config = Configurator.getInstance().getConfig();
    // The configuration is shared. A clone is kept so restore() can put back every key, including
    // those set here.
    saved = (Properties) config.clone();
    // the layout the assertions expect: level, separator, message
    config.setProperty("logger.enableTimeStamp", "false");
    config.setProperty("logger.enablePackageName", "false");
    config.setProperty("logger.enableClassName", "false");
    // The logger is set up again so the new layout takes effect. The reset drops lines logged
    // before this test.
    TestCaseLogger.getInstance().initalizeLogger();
    TestCaseLogger.getInstance().getLogBufferProxy().reset();
  }

  @After
  public void restore()
  {
    // The test logger took over the logger output, and setting null releases it for other tests.
    Logger.setOutput(null);
    Properties config = Configurator.getInstance().getConfig();
    config.clear();
    config.putAll(saved);
  }

  @Test
  public void assertionsOnLoggedLinesAndExpressions() throws Exception
  {
    LoggerTestCase logTest = new LoggerTestCase("logged lines");
    LOG.info("first");
    LOG.warn("second");
    LOG.info("third");
    logTest.assertLogLine(Level.INFO, "first");
    // Skips the WARN line, so the next expected line is "third".
    logTest.ignoreLogLine(1);
    try
    {
      logTest.assertLogLine(Level.WARN, "third");
      fail("a wrong level must fail");
    }
    catch (AssertionFailedError e)
    {
      // The failure shows the logged line as level letter, " | ", message.
      assertTrue(e.getMessage(), e.getMessage().contains("I | third"));
    }
    // The failed assertLogLine did not use up "third", so assertLogEntry still finds it; after
    // that the buffer must be empty.
    logTest.assertLogEntry(Level.INFO, "third");
    logTest.assertLogEmpty();

    RETestCase reTest = new RETestCase("expressions");
    reTest.assertRE("a+b", "aaab");
    // The whole text must match, so the trailing "c" makes "a+b" fail.
    reTest.assertREFail("a+b", "aaabc");
    try
    {
      // An unbalanced parenthesis is reported as an assertion failure, not as an exception.
      reTest.assertRE("(", "(");
      fail("an invalid expression must fail");
    }
    catch (AssertionFailedError e)
    {
      assertTrue(e.getMessage(), e.getMessage().startsWith("Error in regular expression"));
    }

    // "call(a)(b, c);" has two opening parentheses. Every other byte is OTHER and is not counted.
    new ParenthesisCount().assertEquals(2, "call(a)(b, c);");
  }

  /**
   * Counts the opening parentheses of java code.
   */
  static class ParenthesisCount extends AbstractScannerTest
  {
    ParenthesisCount()
    {
      super("parentheses");
    }

    @Override
    protected AbstractLanguageScanner getScanner(String content)
    {
      return new ParenthesisScanner(content);
    }

    @Override
    protected boolean handleToken(SymbolToken type)
    {
      // Only PARENTHESIS tokens count. OTHER tokens are read and passed over.
      return type == ParenthesisScanner.PARENTHESIS;
    }

    @Override
    protected boolean isEnd(SymbolToken currentToken)
    {
      return currentToken == ParenthesisScanner.END;
    }

    @Override
    protected Logger getLogger()
    {
      return LOG;
    }
  }

  /**
   * Scans one byte per token: an opening parenthesis, something else, or the end.
   */
  static class ParenthesisScanner extends AbstractLanguageScanner
  {
    /**
     * Tokens are compared by identity, so these single instances must be the ones returned.
     */
    static final SymbolToken PARENTHESIS = new Token("(");

    static final SymbolToken OTHER = new Token("other");

    static final SymbolToken END = new Token("end");

    ParenthesisScanner(String content)
    {
      super(null, new ByteArray(content), false, false);
    }

    @Override
    protected Logger getLogger()
    {
      return LOG;
    }

    @Override
    public SymbolToken nextToken() throws ParseException
    {
      // END comes on every call once the data is used up, which lets isEnd stop the count.
      if (isEOF())
      {
        return END;
      }
      byte current = getCurrentByte();
      // The byte is taken before advancing. Without readNext the same byte would come back
      // forever.
      readNext();
      return (current == '(') ? PARENTHESIS : OTHER;
    }
  }

  /**
   * A named token.
   */
  static class Token implements SymbolToken
  {
    private final String name;

    Token(String name)
    {
      this.name = name;
    }

    @Override
    public String toString()
    {
      return name;
    }
  }
}
