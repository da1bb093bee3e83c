package torvatra.swing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.swing.LookAndFeel;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Setting a look and feel by name, with the fallback for one that is not in the class path.
 */
public class JLookAndFeelTest
{
  /**
   * The look and feel is global to the JVM. It is kept before each test and set back after it, so
   * later tests see the original.
   */
  private LookAndFeel previous;

  @Before
  public void keep()
  {
    previous = UIManager.getLookAndFeel();
  }

  @After
  public void restore() throws Exception
  {
    UIManager.setLookAndFeel(previous);
  }

  @Test
  public void missingLookAndFeelFallsBackToCrossPlatform() throws Exception
  {
    assertTrue(JLookAndFeel.setLookAndFeel(null, "nimbus"));
    assertEquals("Nimbus", UIManager.getLookAndFeel().getName());

    // plastic3d (JGoodies) is not in the class path
    assertFalse(JLookAndFeel.setLookAndFeel(null, "plastic3d"));
    // After a failed switch the cross-platform look and feel is active, not Nimbus, which was set
    // before.
    assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
  }
}
