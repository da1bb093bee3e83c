/*
 * Starts a console program by class name through the generic starter and checks what the starter
 * did with it. The nested `RecordingConsole` records the parameter setters called, each console
 * command received, and whether `shutdown` ran. It also publishes itself in a static field, since
 * the starter creates the instance. `setUp` swaps `System.out` for a buffer that collects the help
 * text, and the tests feed `System.in` with the command lines. `tearDown` restores both streams.
 */
package torvatra.util.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import torvatra.logger.Logger;
import torvatra.resource.Configurator;
import torvatra.util.ParameterExecutionHolder;

/**
 * Starts a console program by class name through {@link GenericApplicationStarter#main(String[])}.
 */
public class GenericApplicationStarterTest
{
  /** The configuration file the console programs are started with. */
  private static final String CONFIG = "bin/genericapplicaion-torvatra.properties";

  private PrintStream originalOut;
  private InputStream originalIn;
  /**
   * Collects everything printed, so the help and error text can be searched.
   */
  private ByteArrayOutputStream out;

  /**
   * A console program that records what the starter did with it.
   */
  public static class RecordingConsole extends AbstractConsoleApplication
  {
    /**
     * The starter builds the program from its class name; the constructor stores the instance here
     * so the test can reach it.
     */
    static RecordingConsole last;
    String name;
    List<String> commands = new ArrayList<String>();
    boolean shutdownCalled;

    public RecordingConsole()
    {
      last = this;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    @Override
    protected List<ParameterExecutionHolder> initParameters()
    {
      List<ParameterExecutionHolder> list = new ArrayList<ParameterExecutionHolder>();
      // A `null` argument array means the setter takes the value that follows "-name", as the help
      // text "-name <value>" shows.
      list.add(new ParameterExecutionHolder("-name", this, "setName", null, "Sets the name"));
      // The fixed `Boolean.TRUE` is passed to `setVerbose`; with the trailing `true` the help
      // shows the flag in brackets as "[--verbose]".
      list.add(new ParameterExecutionHolder("--verbose", this, "setVerbose", new Object[] { Boolean.TRUE }, "Verbose mode", true));
      return list;
    }

    @Override
    protected boolean handleConsoleCommand(String command)
    {
      commands.add(command);
      // Returning true for "exit" ends the command loop, so later input lines are not read.
      return "exit".equals(command);
    }

    @Override
    protected void shutdown()
    {
      shutdownCalled = true;
      // The base shutdown still runs after the flag is set.
      super.shutdown();
    }

    @Override
    protected Logger getLogger()
    {
      return Logger.getLogger(RecordingConsole.class);
    }
  }

  @Before
  public void setUp()
  {
    originalOut = System.out;
    originalIn = System.in;
    out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    // Cleared so that an instance from an earlier test cannot satisfy the assertions.
    RecordingConsole.last = null;
  }

  @After
  public void tearDown()
  {
    System.setOut(originalOut);
    System.setIn(originalIn);
  }

  /**
   * Creates the program, loads the configuration, applies the parameters (setVerbose with a
   * Boolean) and runs the console until "exit".
   */
  @Test
  public void testStartConsoleProgram()
  {
    // Only "hello" and "exit" are consumed; "not read" proves the loop stops at "exit".
    System.setIn(new ByteArrayInputStream("hello\nexit\nnot read\n".getBytes()));

    GenericApplicationStarter.main(new String[] { "-type", RecordingConsole.class.getName(), "-torvatraConfig", CONFIG, "-name", "Bob", "--verbose" });

    RecordingConsole program = RecordingConsole.last;
    assertNotNull(program);
    assertEquals("Bob", program.name);
    assertTrue(program.isVerbose());
    assertEquals("[hello, exit]", program.commands.toString());
    assertTrue(program.shutdownCalled);
    // A key from the loaded configuration file is present, so "-torvatraConfig" was applied.
    assertNotNull(Configurator.getInstance().getConfig().getProperty("logger.enableTimeStamp"));
  }

  /**
   * An unknown parameter prints the help and the program does not run.
   */
  @Test
  public void testWrongParameterPrintsHelp()
  {
    System.setIn(new ByteArrayInputStream("exit\n".getBytes()));

    // "-nmae" is misspelled on purpose, so it is an unknown parameter.
    GenericApplicationStarter.main(new String[] { "-type", RecordingConsole.class.getName(), "-torvatraConfig", CONFIG, "-nmae", "Bob" });

    String output = out.toString();
    assertTrue(output, output.contains("Invalid parameter -nmae"));
    assertTrue(output, output.contains("-name <value>\tSets the name"));
    assertTrue(output, output.contains("[--verbose]\tVerbose mode"));
    // The program was constructed, since `last` is set, but it never handled a command and its
    // name stays unset.
    assertTrue(RecordingConsole.last.commands.isEmpty());
    assertNull(RecordingConsole.last.name);
  }
}
