/*
 * Writes messages through Logger into a temporary file by redirecting System.out, then reads them
 * back with LogFileParser using the same logger configuration, checking that level, context,
 * thread, hierarchy level, log information and exception text survive the round trip. setUp
 * enables the logger options before any logging so each written line carries the fields the parser
 * checks, and tearDown restores System.out, removes every logger.* property and deletes the file.
 */
package torvatra.parser.logger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import torvatra.logger.Level;
import torvatra.logger.LogInformation;
import torvatra.logger.LogMessage;
import torvatra.logger.Logger;
import torvatra.logger.SimpleLogInformation;
import torvatra.parser.ParseException;
import torvatra.resource.Configurator;

/**
 * Reading back a log file that the {@link Logger} wrote.
 */
public class LogFileParserTest
{
  private static final Logger LOG = Logger.getLogger(LogFileParserTest.class);

  private PrintStream originalOut;

  private File file;

  @Before
  public void setUp() throws IOException
  {
    Properties config = Configurator.getInstance().getConfig();
    config.setProperty("logger.level", "DEBUG");
    config.setProperty("logger.enableThreadName", "true");
    config.setProperty("logger.enableLogInformation", "true");
    config.setProperty("logger.enableHierarchy", "true");
    config.setProperty("logger.enableHierarchyInHeader", "true");
    file = File.createTempFile("torvatra", ".log");
    // Saved so tearDown can restore the console even when a test fails while output is redirected.
    originalOut = System.out;
  }

  @After
  public void tearDown()
  {
    System.setOut(originalOut);
    // Removes every logger.* key, not only the five set above, so later tests start from the
    // defaults.
    Configurator.getInstance().getConfig().keySet().removeIf(key -> key.toString().startsWith("logger."));
    file.delete();
  }

  @Test
  public void readsBackWhatTheLoggerWrote() throws IOException, ParseException
  {
    LogInformation info = new SimpleLogInformation("JOB");
    // Autoflush is on so each logged line reaches the file before it is parsed.
    try (PrintStream out = new PrintStream(new FileOutputStream(file), true, Charset.defaultCharset().name()))
    {
      System.setOut(out);
      // The dash and pipe in the text must come back unchanged in the message format.
      LOG.info("started - 1 | 2");
      // Raising the hierarchy level for this log information puts the debug and warn lines at
      // level 1; lowering it afterwards restores level 0.
      LOG.increaseHierarchyLevel(info);
      LOG.debug(info, "inside");
      // The exception is appended to the message as an "EXCEPTION: class: message" line, which the
      // third check expects.
      LOG.warn(info, "failed", new IllegalStateException("broken"));
      LOG.decreaseHierarchyLevel(info);
      System.setOut(originalOut);
    }

    // Exactly three messages come back, one per info, debug and warn call; the hierarchy changes
    // add none.
    List<LogMessage> messages = new LogFileParser(file).parse(Logger.getConfig());

    assertEquals(3, messages.size());
    LogMessage first = messages.get(0);
    assertEquals(Level.INFO, first.getLevel());
    assertEquals(LogFileParserTest.class.getName(), first.getContextName());
    assertEquals(Thread.currentThread().getName(), first.getThreadName());
    assertEquals("started - 1 | 2", first.getMessageFormat());
    assertEquals(0, first.getHierarchyLevel());
    assertTrue(first.getTimeStamp() != null);

    LogMessage second = messages.get(1);
    assertEquals(Level.DEBUG, second.getLevel());
    assertEquals("JOB", second.getLogInformation().getLogInformation());
    assertEquals(1, second.getHierarchyLevel());
    assertEquals("inside", second.getMessageFormat());

    LogMessage third = messages.get(2);
    assertEquals(Level.WARN, third.getLevel());
    assertTrue(third.getMessageFormat(), third.getMessageFormat().startsWith("failed\nEXCEPTION: java.lang.IllegalStateException: broken\n"));
  }

  @Test
  public void lineOfAnotherLayoutIsRefused() throws IOException
  {
    // checkConfiguration tests a single line against the layout built from the logger
    // configuration; plain text does not match.
    LogParserData data = new LogParserData(Logger.getConfig());
    LogFileParser parser = new LogFileParser(file);
    assertFalse(parser.checkConfiguration(data, "just some text"));
    Files.write(file.toPath(), "just some text\n".getBytes(Charset.defaultCharset()));
    try
    {
      parser.parse(Logger.getConfig());
      fail("a foreign first line must fail");
    }
    catch (ParseException e)
    {
      // The error names the failing line, here the first.
      assertTrue(e.getMessage().startsWith("Line 1 "));
    }
  }
}
