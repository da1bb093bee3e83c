/*
 * Checks the Logger line format, level filtering and message truncation by setting logger.*
 * properties on the shared Configurator and capturing System.out. Before each test, setUp sets the
 * properties and redirects output. After each test, tearDown restores System.out and removes every
 * logger.* key, so other tests see no leftover settings. A rule runs each test body on a separate
 * thread and rethrows its failure on the JUnit thread.
 */
package torvatra.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runners.model.Statement;

import torvatra.resource.Configurator;

/**
 * Logging through {@link Logger}, configured by <code>logger.*</code> properties of the {@link Configurator}, with the
 * lines captured from the console.
 */
public class LoggerTest
{
  /**
   * One logger serves all tests; level changes act through the configuration, not through a new
   * logger.
   */
  private static final Logger LOG = Logger.getLogger(LoggerTest.class);

  /** Runs each test on a new thread, so it starts at hierarchy level 0 whatever earlier tests left. */
  @Rule
  public final TestRule freshThread = (base, description) -> new Statement()
  {
    @Override
    public void evaluate() throws Throwable
    {
      // A one-element array is used because the lambda may only capture effectively final locals;
      // the worker thread stores its failure here.
      Throwable[] failure = new Throwable[1];
      Thread thread = new Thread(() -> {
        try
        {
          // Throwable is caught so that assertion errors on the worker thread are not lost.
          base.evaluate();
        }
        catch (Throwable e)
        {
          failure[0] = e;
        }
      });
      thread.start();
      // join() waits for the test body and makes the value written to failure[0] visible to this
      // thread.
      thread.join();
      if (failure[0] != null)
      {
        throw failure[0];
      }
    }
  };

  private PrintStream originalOut;
  private ByteArrayOutputStream out;

  @Before
  public void setUp()
  {
    Properties config = Configurator.getInstance().getConfig();
    config.setProperty("logger.level", "DEBUG");
    config.setProperty("logger.enableTimeStamp", "false");
    config.setProperty("logger.enablePackageName", "false");
    config.setProperty("logger.enableClassName", "false");
    config.setProperty("logger.enableLogInformation", "true");
    // Width 4 pads the information text: an empty one gives "D" + " " + four spaces + " " + "|",
    // which is "D      |" in the first test.
    config.setProperty("logger.logInformationFieldWidth", "4");
    config.setProperty("logger.itemSeparator", " ");
    config.setProperty("logger.enableHierarchy", "true");
    originalOut = System.out;
    out = new ByteArrayOutputStream();
    // Autoflush pushes each println into the buffer before the assertions read it.
    System.setOut(new PrintStream(out, true));
  }

  @After
  public void tearDown()
  {
    System.setOut(originalOut);
    // Removing through keySet() removes the entries from the Properties object itself.
    Configurator.getInstance().getConfig().keySet().removeIf(key -> key.toString().startsWith("logger."));
  }

  private String[] lines()
  {
    // \R matches any line break, so the split does not depend on the platform separator.
    return out.toString().split("\\R");
  }

  @Test
  public void logsFormattedLinesWithInformationHierarchyAndException()
  {
    LogInformation info = new SimpleLogInformation("JOB");
    LOG.debug("start");
    // Each hierarchy level indents the message by two spaces after "| ": "step" at level 1,
    // "detail" at level 2.
    LOG.increaseHierarchyLevel(info);
    LOG.info(info, "step");
    LOG.increaseHierarchyLevel();
    LOG.debug(info, "detail");
    LOG.decreaseHierarchyLevel();
    LOG.decreaseHierarchyLevel(info);
    LOG.warn("failed", new IllegalStateException("boom"));
    LOG.error(info, "end");

    String[] lines = lines();
    assertEquals("D      | start", lines[0]);
    assertEquals("I JOB  |   step", lines[1]);
    assertEquals("D JOB  |     detail", lines[2]);
    assertEquals("W      | failed", lines[3]);
    assertEquals("EXCEPTION: java.lang.IllegalStateException: boom", lines[4]);
    assertTrue(lines[5].startsWith("\tat torvatra.logger.LoggerTest."));
    // The last line is taken because the number of stack-trace lines before it varies.
    assertEquals("E JOB  | end", lines[lines.length - 1]);
  }

  @Test
  public void writesOnlyLevelsFromTheConfiguredOneAndTakesChanges()
  {
    // The new level takes effect on the existing logger without any reload step.
    Configurator.getInstance().getConfig().setProperty("logger.level", "WARN");
    assertFalse(LOG.isDebugEnabled());
    LOG.debug("hidden");
    LOG.info("hidden");
    LOG.error("shown");
    assertEquals("E      | shown", out.toString().trim());

    Configurator.getInstance().getConfig().setProperty("logger.level", "INFO");
    assertTrue(LOG.isInfoEnabled());
    assertFalse(LOG.isDebugEnabled());
  }

  @Test
  public void truncatesMessagesLongerThanTheMaximumSize()
  {
    Configurator.getInstance().getConfig().setProperty("logger.messageMaxSize", "10");
    LOG.info("0123456789ABCDEF");
    // With a maximum of 10, seven characters are kept and "..." fills the last three.
    assertEquals("I      | 0123456...", out.toString().trim());
  }
}
