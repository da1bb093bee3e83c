/*
 * Tests drive the test chooser window of ChooseTestCaseFrame against a suite holding the three
 * SampleCases tests. One test runs startGUI on its own thread and waits until the frame is visible
 * and that thread is waiting. It then unchecks testFail with a synthetic click on the event
 * thread, presses Run and reads the suite that comes back. The other test builds the frame
 * directly with a preselected name list and reads its suite. Both flatten the result into test
 * names with collect.
 */
package torvatra.testing.gui;

import static org.junit.Assert.assertEquals;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import torvatra.logger.Logger;
import torvatra.testing.MethodTestSuite;
import torvatra.testing.SampleCases;
import torvatra.testing.TestSuite;

/**
 * Job 2 (needs a display): the test chooser shows the suite as a check box tree; Run returns only the checked tests.
 */
public class ChooseTestCaseFrameTest
{
  /**
   * Runs before each test, so filter state kept in the static MethodTestSuite by another test
   * cannot narrow this suite.
   */
  @Before
  public void forgetMethodFilters()
  {
    // the method filters of earlier runs in this JVM
    MethodTestSuite.reset();
  }

  @After
  public void releaseLogger()
  {
    Logger.setOutput(null);
  }

  @org.junit.Test
  public void runReturnsOnlyCheckedTests() throws Exception
  {
    // Skips rather than fails on a headless JVM, where no window can be shown.
    Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    TestSuite suite = new TestSuite("all");
    suite.addTest(new TestSuite(SampleCases.class, -1));
    // startGUI returns only after the user chooses, so it runs on a separate thread, and the
    // FutureTask's get later yields the chosen suite.
    FutureTask<TestSuite> chooser = new FutureTask<TestSuite>(() -> ChooseTestCaseFrame.startGUI(suite, null));
    Thread thread = new Thread(chooser);
    thread.start();
    // the chooser shows its window and waits for the user
    ChooseTestCaseFrame frame = null;
    // Polls every 50 ms for up to 10 s, stopping once a visible ChooseTestCaseFrame is found and
    // the chooser thread is in WAITING, that is, parked in its wait.
    long end = System.currentTimeMillis() + 10000;
    while ((frame == null || thread.getState() != Thread.State.WAITING) && System.currentTimeMillis() < end)
    {
      Thread.sleep(50);
      for (Frame f : Frame.getFrames())
      {
        if (f instanceof ChooseTestCaseFrame && f.isVisible())
        {
          frame = (ChooseTestCaseFrame) f;
        }
      }
    }
    final ChooseTestCaseFrame chooserFrame = frame;
    SwingUtilities.invokeAndWait(() ->
    {
      // uncheck testFail by a click on its row
      for (int row = 0; row < chooserFrame.tree.getRowCount(); row++)
      {
        chooserFrame.tree.expandRow(row);
      }
      for (int row = 0; row < chooserFrame.tree.getRowCount(); row++)
      {
        if (chooserFrame.tree.getPathForRow(row).getLastPathComponent().toString().startsWith("testFail("))
        {
          Rectangle bounds = chooserFrame.tree.getRowBounds(row);
          // A single click 5 px inside the row's top-left corner; the label check below shows it
          // dropped the selection from 3 to 2.
          chooserFrame.tree.dispatchEvent(new MouseEvent(chooserFrame.tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, bounds.x + 5, bounds.y + 5, 1, false));
        }
      }
      assertEquals("TestSuites: 1 / Tests: 3 / selected Tests: 2", chooserFrame.numberOfTestLabel.getText());
    });
    SwingUtilities.invokeAndWait(() -> findRun(chooserFrame).doClick());

    // Waits at most 10 s for startGUI to return after Run; otherwise get throws TimeoutException
    // and the test fails.
    TestSuite chosen = chooser.get(10, TimeUnit.SECONDS);
    List<String> names = new ArrayList<String>();
    collect(chosen, names);
    // Sorting makes the comparison independent of the suite's order.
    Collections.sort(names);
    assertEquals("[testPass(torvatra.testing.SampleCases), testTimed(torvatra.testing.SampleCases)]", names.toString());
  }

  @org.junit.Test
  public void preselectedListChecksOnlyItsTests() throws Exception
  {
    Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    TestSuite suite = new TestSuite("all");
    suite.addTest(new TestSuite(SampleCases.class, -1));
    List<String> preselected = new ArrayList<String>();
    preselected.add("testPass(torvatra.testing.SampleCases)");
    List<String> names = new ArrayList<String>();
    SwingUtilities.invokeAndWait(() ->
    {
      ChooseTestCaseFrame frame = new ChooseTestCaseFrame(suite, preselected, new Object());
      // Only the one preselected name is checked: 1 suite, 3 tests, 1 selected.
      assertEquals("TestSuites: 1 / Tests: 3 / selected Tests: 1", frame.numberOfTestLabel.getText());
      collect(frame.getSuite(), names);
      frame.dispose();
    });
    assertEquals("[testPass(torvatra.testing.SampleCases)]", names.toString());
  }

  /**
   * Depth-first search through nested containers for the first JButton labelled Run; returns null
   * if there is none.
   */
  private static javax.swing.JButton findRun(java.awt.Container container)
  {
    for (java.awt.Component c : container.getComponents())
    {
      if (c instanceof javax.swing.JButton && "Run".equals(((javax.swing.JButton) c).getText()))
      {
        return (javax.swing.JButton) c;
      }
      if (c instanceof java.awt.Container)
      {
        javax.swing.JButton b = findRun((java.awt.Container) c);
        if (b != null)
        {
          return b;
        }
      }
    }
    return null;
  }

  /**
   * Recurses through nested JUnit suites and adds the toString of each leaf test, such as
   * testPass(torvatra.testing.SampleCases).
   */
  private static void collect(junit.framework.Test test, List<String> names)
  {
    if (test instanceof junit.framework.TestSuite)
    {
      Enumeration<junit.framework.Test> tests = ((junit.framework.TestSuite) test).tests();
      while (tests.hasMoreElements())
      {
        collect(tests.nextElement(), names);
      }
    }
    else
    {
      names.add(test.toString());
    }
  }
}
