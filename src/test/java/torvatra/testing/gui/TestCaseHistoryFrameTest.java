/*
 * Runs one timed sample test twice through the console test runner, first with a sleep value of 0
 * and then 300, set through the `sampleCases.sleep` system property. Each run's `::profileUpdate`
 * macro stores a named profile in a `testcase.profile` file that `setUp` redirects into the
 * temporary folder. The history window is then built and driven on the Swing thread, and the test
 * waits for its slower-test text to fill. `tearDown` restores the shared configuration from the
 * snapshot and clears the property. The test is skipped on a headless machine.
 */
package torvatra.testing.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.logger.Logger;
import torvatra.resource.Configurator;
import torvatra.resource.ResourceManager;
import torvatra.testing.TestFramework;
import torvatra.testing.TestProfileConfig;
import torvatra.util.profile.ProfileConfig;
import torvatra.util.profile.ProfileStack;
import torvatra.util.profile.writer.NullProfileWriter;

/**
 * Job 3 (needs a display): two test runs with <code>::profileUpdate</code> store their profiles in
 * <code>testcase.profile</code>; the history window compares them and lists the slower test cases.
 */
public class TestCaseHistoryFrameTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  private Properties saved;

  @Before
  public void setUp()
  {
    Properties config = Configurator.getInstance().getConfig();
    // The configuration is a shared singleton, so a copy is kept for `tearDown`; otherwise the
    // redirected path would leak into later tests.
    saved = (Properties) config.clone();
    // The mapping prefix plus the profile file name points that file into the temporary folder, so
    // both runs write there.
    config.setProperty(ResourceManager.MAPPING_PREFIX + TestProfileConfig.TESTCASE_PROFILE_FILENAME, new File(folder.getRoot(), "testcase.profile").getAbsolutePath());
    ProfileConfig profileConfig = ProfileStack.getInstance().getConfig();
    profileConfig.setProperty("profile.writer", NullProfileWriter.class.getName());
    // The changed profile configuration takes effect only when it is handed back through
    // `setConfig`.
    ProfileStack.getInstance().setConfig(profileConfig);
  }

  @After
  public void tearDown()
  {
    Logger.setOutput(null);
    System.clearProperty("sampleCases.sleep");
    Properties config = Configurator.getInstance().getConfig();
    // Clearing before `putAll` also removes keys added during the test, not just overwrites the
    // saved ones.
    config.clear();
    config.putAll(saved);
  }

  @Test
  public void comparesTwoProfiledRuns() throws Exception
  {
    // `Assume` marks the test as skipped rather than failed when there is no display.
    Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    run("first", 0);
    // The second run's larger sleep value makes `testTimed` slower in `profile.second` than in
    // `profile.first`.
    run("second", 300);

    AtomicReference<TestCaseHistoryFrame> window = new AtomicReference<TestCaseHistoryFrame>();
    // Locals captured by the lambda must be effectively final, so the frame is passed out through
    // the `AtomicReference`.
    SwingUtilities.invokeAndWait(() ->
    {
      TestCaseHistoryFrame frame = new TestCaseHistoryFrame();
      frame.setVisible(true);
      // The combo boxes are expected to list each stored profile as "profile." plus the name given
      // to `::profileUpdate`.
      frame.sourceComboBox.setSelectedItem("profile.first");
      frame.destinationComboBox.setSelectedItem("profile.second");
      frame.compareButton.doClick();
      window.set(frame);
    });
    TestCaseHistoryFrame frame = window.get();
    // The comparison result may still be missing after `doClick` returns, so the editor is polled
    // every 50 ms for up to 10 seconds.
    long end = System.currentTimeMillis() + 10000;
    while (frame.badPerformanceEditor.getText().isEmpty() && System.currentTimeMillis() < end)
    {
      Thread.sleep(50);
    }
    Thread.sleep(200);
    String bad = frame.badPerformanceEditor.getText();
    // `(?s)` lets `.*` span lines; some line must read "[+digits], testcase
    // torvatra.testing.SampleCases.testTimed" followed by a newline.
    assertTrue(bad, bad.matches("(?s).*\\[\\+\\d+\\], testcase torvatra\\.testing\\.SampleCases\\.testTimed\n.*"));
    // Only the second run got slower, so no test case counts as better.
    assertEquals("", frame.betterPerfomanceEditor.getText());
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  private void run(String profileName, int sleep) throws Exception
  {
    System.setProperty("sampleCases.sleep", String.valueOf(sleep));
    File list = new File(folder.getRoot(), profileName + ".conf");
    // The list holds the macro naming the profile, then the single test method entry.
    Files.write(list.toPath(), Arrays.asList("::profileUpdate " + profileName, "torvatra.testing.SampleCases#testTimed"), StandardCharsets.UTF_8);
    TestFramework.main(new String[] {"-f", list.getAbsolutePath()});
  }
}
