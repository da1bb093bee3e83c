/*
 * Profiles nested markers through the ProfileStack singleton and checks the returned ProfileResult
 * trees and the profile log. The log is captured by redirecting System.out into a buffer for each
 * test. Each test first installs its own ProfileConfig with configure, because the stack keeps its
 * configuration from one test to the next; the MBean test uses the same helper.
 */
package torvatra.util.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import torvatra.resource.Configurator;
import torvatra.util.profile.impl.ProfileFlowIdentifierImpl;
import torvatra.util.profile.writer.NullProfileWriter;

/**
 * Profiling nested markers through {@link ProfileStack}, with the profile log captured from the console.
 */
public class ProfileStackTest
{
  private PrintStream originalOut;
  private ByteArrayOutputStream out;

  @Before
  public void setUp()
  {
    originalOut = System.out;
    out = new ByteArrayOutputStream();
    // Autoflush pushes each println into the buffer at once, so out.toString sees the log right
    // after the profiled calls.
    System.setOut(new PrintStream(out, true));
  }

  @After
  public void tearDown()
  {
    // Restores the console so later tests and the runner print normally.
    System.setOut(originalOut);
  }

  /**
   * Sets the profile configuration from the given <code>profile.*</code> settings of the global configuration.
   */
  static void configure(String... keyValues)
  {
    Properties global = new Properties();
    // The null writer is set first as the default, so a later pair with the same key replaces it.
    global.setProperty(ProfileConfig.PROFILE_WRITER, NullProfileWriter.class.getName());
    // The arguments must come as key, value pairs, read two at a time.
    for (int i = 0; i < keyValues.length; i += 2)
    {
      global.setProperty(keyValues[i], keyValues[i + 1]);
    }
    ProfileConfig config = new ProfileConfig();
    config.addProperties(Configurator.getSubConfig(global, "profile.", false));
    // Replaces the configuration of the shared stack; it holds for every later call, in any test,
    // until the next configure.
    ProfileStack.getInstance().setConfig(config);
  }

  private static IProfileMarker marker(String name)
  {
    return ProfileMarkerFactory.getInstance().createProfileMarker(name);
  }

  @Test
  public void nestedMarkersWithAndWithoutFlowAreLoggedAsTree()
  {
    configure("profile.active", "true");
    ProfileStack stack = ProfileStack.getInstance();

    stack.start(marker("outer"));
    stack.start(marker("inner"));
    // Inner is ended before outer, so it is already closed when outer ends and becomes outer's
    // only child.
    assertTrue(stack.end(marker("inner")).hasEnded());
    ProfileResult root = stack.end(marker("outer"));

    assertNull(root.getParent());
    assertEquals(1, root.getChildenProfileList().size());
    ProfileResult inner = root.getChildenProfileList().get(0);
    assertEquals("inner", inner.getProfileMarker().getProfileMarkerName());
    // With a single child, the children total equals that child's time.
    assertEquals(inner.getTotalTime(), root.getTotalChildrenProfileTime());
    assertTrue(root.getTotalTime() >= inner.getTotalTime());
    String log = out.toString();
    assertTrue(log, log.contains("Profile marker:\n[outer]: " + root.getTotalTime() + "ms (children: " + inner.getTotalTime() + "ms)\n  [inner]: "));

    // an own flow is not nested into the default flow of the same thread
    IProfileFlowIdentifier flow = new ProfileFlowIdentifierImpl("job-1");
    // A marker on its own flow starts a separate tree; other, started afterwards on the default
    // flow, is not placed under job, and job gets no children.
    stack.start(flow, marker("job"));
    stack.start(marker("other"));
    assertNull(stack.end(marker("other")).getChildenProfileList());
    ProfileResult job = stack.end(flow, marker("job"));
    assertNull(job.getChildenProfileList());
    assertTrue(out.toString().contains("Profile marker for profile flow [job-1]:\n[job]: "));
  }

  @Test
  public void inactiveProfilingLogsNothing()
  {
    configure("profile.active", "false");
    ProfileStack.getInstance().start(marker("a"));
    // With profiling off, end hands back the shared empty result and nothing is logged.
    assertSame(ProfileResult.EMPTY_PROFILE_RESULT, ProfileStack.getInstance().end(marker("a")));
    assertEquals("", out.toString());
  }

  @Test
  public void markerLeftOpenIsInvalidAndUnstartedMarkerGivesEmptyResult()
  {
    configure("profile.active", "true");
    ProfileStack stack = ProfileStack.getInstance();
    stack.start(marker("outer"));
    stack.start(marker("forgotten"));
    // Outer ends while forgotten is still open, so forgotten is marked invalid and adds 0 to
    // outer's children time.
    ProfileResult root = stack.end(marker("outer"));

    assertTrue(root.getChildenProfileList().get(0).isInvalid());
    assertEquals(0, root.getTotalChildrenProfileTime());
    assertTrue(out.toString().contains("\n  [forgotten]: invalid"));
    // the flow is closed: ending again finds nothing
    assertSame(ProfileResult.EMPTY_PROFILE_RESULT, stack.end(marker("outer")));
  }

  @Test
  public void resultsBelowMinTimeAreLeftOut() throws InterruptedException
  {
    // Results under 30 ms are dropped from the log: slow sleeps 40 ms before it ends, while fast
    // and quick end at once.
    configure("profile.active", "true", "profile.minTime", "30");
    ProfileStack stack = ProfileStack.getInstance();
    stack.start(marker("slow"));
    stack.start(marker("fast"));
    stack.end(marker("fast"));
    Thread.sleep(40);
    stack.end(marker("slow"));
    stack.start(marker("quick"));
    stack.end(marker("quick"));

    String log = out.toString();
    assertTrue(log, log.contains("[slow]: "));
    assertTrue(log, !log.contains("[fast]") && !log.contains("[quick]"));
  }
}
