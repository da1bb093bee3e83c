package torvatra.testing.gui;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the {@link TestCaseHistoryFrame}, which compares the test case profiles stored in
 * <code>testcase.profile</code> (in the working directory) by test runs with the macro <code>::profileUpdate</code>.
 * <p>
 * Start: <code>java torvatra.testing.gui.TestCaseHistory</code>
 */
public final class TestCaseHistory
{
  /**
   * Hidden constructor.
   */
  private TestCaseHistory()
  {
  }

  /**
   * Shows the window.
   *
   * @param args not used
   */
  public static void main(String[] args)
  {
    // The frame is built and shown on the Swing event dispatch thread, where Swing components must
    // be created.
    SwingUtilities.invokeLater(() ->
    {
      TestCaseHistoryFrame frame = new TestCaseHistoryFrame();
      // Closing the window ends the JVM.
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setVisible(true);
    });
  }
}
