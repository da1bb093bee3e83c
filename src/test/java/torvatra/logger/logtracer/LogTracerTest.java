/*
 * Tests the log tracer: a LogServer keeps a bounded cache, and a window reads a log file written
 * by the logger. The GUI test is skipped when headless. It collects Logger output in a list and
 * writes it to a file, then opens the file in a LogTracer window. It clicks buttons found by
 * action command and polls the event thread until the message table, logger tree and config table
 * show the expected state. Components are read and changed through invokeAndWait. Clicks use
 * invokeLater because a click may open a modal dialog that would block the caller. Each polling
 * helper tries 200 times with 50 ms pauses, about 10 seconds, before failing.
 */
package torvatra.logger.logtracer;

import static org.junit.Assert.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.logger.Level;
import torvatra.logger.LogMessage;
import torvatra.logger.Logger;
import torvatra.logger.logtracer.server.LogServer;
import torvatra.logger.logtracer.view.LogFilePanel;
import torvatra.logger.logtracer.view.config.LogConfigTable;
import torvatra.logger.logtracer.view.message.LogMessageTable;
import torvatra.swing.JConfirmDialog;

/**
 * Job 4 (needs a display): the log tracer window reads a log file the logger wrote (Start), shows its messages in the
 * table and the logger tree, loads the <code>logger.*</code> settings of a file (Load...) and clears the view (Clear).
 */
public class LogTracerTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * A log server built with a maximum cache size keeps only the newest messages.
   */
  @Test
  public void logServerKeepsMaximumCacheSize()
  {
    // The cache limit is 2; three messages are added, so one must be dropped.
    LogServer server = new LogServer(null, 2);
    server.start();
    for (String text : Arrays.asList("one", "two", "three"))
    {
      server.add(new LogMessage(LocalDateTime.now(), Level.INFO, 1, "main", "demo", null, 0, null, null, text, null, 0, null));
    }
    assertEquals(2, server.getSize());
    // Index 0 holds the newest message, so of "one", "two" and "three" only the last two remain
    // and "three" comes first.
    assertEquals("three", server.getLogMessage(0).getMessageFormat());
  }

  @Test
  public void readsLogFileLoadsSettingsAndClears() throws Exception
  {
    Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    List<String> lines = new ArrayList<String>();
    // Each formatted line goes into the list; the finally block sets the output back to null even
    // if logging throws.
    Logger.setOutput(lines::add);
    try
    {
      Logger.getLogger(LogTracerTest.class).info("first message");
      // A second logger name gives the tree a second entry, and the exception adds its trace lines
      // to the file.
      Logger.getLogger("demo.Other").warn("second message", new IllegalStateException("broken"));
    }
    finally
    {
      Logger.setOutput(null);
    }
    File log = folder.newFile("app.log");
    Files.write(log.toPath(), lines, StandardCharsets.UTF_8);
    File settings = folder.newFile("settings.properties");
    // Only two of the three keys start with "logger.", matching the two config rows expected after
    // loading.
    Files.write(settings.toPath(), Arrays.asList("logger.level=DEBUG", "logger.enableThreadName=false", "other.key=x"), StandardCharsets.UTF_8);

    AtomicReference<LogTracer> window = new AtomicReference<LogTracer>();
    AtomicReference<LogFilePanel> panel = new AtomicReference<LogFilePanel>();
    // The window is built and shown on the event thread, and the panel reference is carried out
    // through the AtomicReference.
    SwingUtilities.invokeAndWait(() ->
    {
      LogTracer tracer = new LogTracer();
      tracer.setVisible(true);
      window.set(tracer);
      panel.set(tracer.openLogFile(log));
    });
    LogMessageTable table = find(panel.get(), LogMessageTable.class);
    JTree tree = find(panel.get(), JTree.class);

    click(panel.get(), "start");
    // Both the table and the tree fill in the background after Start, so the test polls until both
    // are ready.
    waitFor(() -> table.getRowCount() == 2 && tree.getModel().getRoot().toString().equals("Logger (2)"));
    // Row 0 holds the newer warning; its message cell also holds the exception text after
    // "EXCEPTION", which the split cuts off.
    assertEquals("second message", onEventThread(() -> table.getValueAt(0, 3).toString()).split("EXCEPTION")[0].trim());
    // Column 2 of row 1 is the logger name of the first message, the full class name of this test.
    assertEquals("torvatra.logger.logtracer.LogTracerTest", onEventThread(() -> table.getValueAt(1, 2)));

    click(panel.get(), "load");
    // The chooser appears only after the delayed click runs, so the test searches the showing
    // windows for one.
    JFileChooser chooser = waitForWindowWith(JFileChooser.class);
    SwingUtilities.invokeAndWait(() ->
    {
      chooser.setSelectedFile(settings);
      chooser.approveSelection();
    });
    LogConfigTable configTable = find(panel.get(), LogConfigTable.class);
    waitFor(() -> configTable.getRowCount() == 2);
    assertEquals("logger.enableThreadName", onEventThread(() -> configTable.getValueAt(0, 0)));

    click(panel.get(), "clear");
    JConfirmDialog confirm = waitForWindow(JConfirmDialog.class);
    // The dialog is confirmed through its default button on the event thread.
    SwingUtilities.invokeAndWait(() -> confirm.getRootPane().getDefaultButton().doClick());
    waitFor(() -> table.getRowCount() == 0 && tree.getModel().getRoot().toString().equals("Logger (0)"));

    // Disposing the window keeps it from lingering after the test.
    SwingUtilities.invokeAndWait(window.get()::dispose);
  }

  /** Clicks the button of the given action command (later, on the event thread, as a dialog may block). */
  private static void click(Container container, String command) throws Exception
  {
    List<AbstractButton> buttons = new ArrayList<AbstractButton>();
    collect(container, AbstractButton.class, buttons);
    for (AbstractButton button : buttons)
    {
      if (command.equals(button.getActionCommand()))
      {
        // invokeLater lets this thread go on and find the dialog that a blocking click may open.
        SwingUtilities.invokeLater(button::doClick);
        return;
      }
    }
    throw new AssertionError("no button " + command);
  }

  private static <T> T find(Container container, Class<T> type)
  {
    List<T> found = new ArrayList<T>();
    collect(container, type, found);
    // Returns the first match in depth-first order; get(0) throws IndexOutOfBoundsException if
    // there is none.
    return found.get(0);
  }

  private static <T> void collect(Container container, Class<T> type, List<T> found)
  {
    for (Component component : container.getComponents())
    {
      if (type.isInstance(component))
      {
        found.add(type.cast(component));
      }
      if (component instanceof Container)
      {
        // The search also descends into a component that itself matched.
        collect((Container) component, type, found);
      }
    }
  }

  private static <T extends Window> T waitForWindow(Class<T> type) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      for (Window w : Window.getWindows())
      {
        // isShowing() skips hidden or disposed windows that getWindows() still lists.
        if (type.isInstance(w) && w.isShowing())
        {
          return type.cast(w);
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no window " + type.getName());
  }

  private static <T> T waitForWindowWith(Class<T> type) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      for (Window w : Window.getWindows())
      {
        List<T> found = new ArrayList<T>();
        collect(w, type, found);
        if (w.isShowing() && !found.isEmpty())
        {
          return found.get(0);
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("no window with " + type.getName());
  }

  private static void waitFor(Callable<Boolean> condition) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      // The condition runs on the event thread, so component state is read there, not on the test
      // thread.
      if (onEventThread(condition))
      {
        return;
      }
      Thread.sleep(50);
    }
    throw new AssertionError("condition not reached");
  }

  private static <T> T onEventThread(Callable<T> call) throws Exception
  {
    AtomicReference<T> result = new AtomicReference<T>();
    AtomicReference<Exception> error = new AtomicReference<Exception>();
    SwingUtilities.invokeAndWait(() ->
    {
      try
      {
        result.set(call.call());
      }
      catch (Exception e)
      {
        // The Runnable cannot throw the checked exception, so it is stored and rethrown on the
        // calling thread.
        error.set(e);
      }
    });
    if (error.get() != null)
    {
      throw error.get();
    }
    return result.get();
  }
}
