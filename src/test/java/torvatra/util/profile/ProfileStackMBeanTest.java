/*
 * Drives ProfileStack statistics through its platform MBean. One marker is profiled while the text
 * writer sends reports to a temporary folder. The MBean's generateStatistic and resetStatistic
 * operations are then invoked, and each written report is checked for its call count. The setup
 * reuses ProfileStackTest.configure.
 */
package torvatra.util.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.util.profile.writer.TextProfileWriter;

/**
 * The {@link ProfileStack} MBean on the platform MBean server.
 */
public class ProfileStackMBeanTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Expects exactly one report in the folder and deletes it, so the next generateStatistic again
   * leaves a single file to read.
   */
  private String readOnlyReport() throws Exception
  {
    File[] files = folder.getRoot().listFiles();
    assertEquals(1, files.length);
    String report = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
    assertTrue(files[0].delete());
    return report;
  }

  @Test
  public void generateAndResetStatisticThroughJmx() throws Exception
  {
    ProfileStackTest.configure("profile.writer", TextProfileWriter.class.getName(), "profile.statisticPath", folder.getRoot().getPath(),
                               "profile.enableStatistic", "true");
    // The stack is a shared singleton, so counts from earlier tests are cleared before the one
    // call counted here.
    ProfileStack.getInstance().resetStatistic();
    IProfileMarker marker = ProfileMarkerFactory.getInstance().createProfileMarker("jmx");
    ProfileStack.getInstance().start(marker);
    ProfileStack.getInstance().end(marker);

    MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    ObjectName name = new ObjectName("torvatra.util.profile:type=ProfileStack");
    assertTrue(server.isRegistered(name));

    // The operations take no arguments, so both the parameter and signature arrays are null.
    server.invoke(name, "generateStatistic", null, null);
    assertTrue(readOnlyReport().contains("\nTotal calls: 1\n"));

    server.invoke(name, "resetStatistic", null, null);
    server.invoke(name, "generateStatistic", null, null);
    assertTrue(readOnlyReport().contains("\nTotal calls: 0\n"));
  }
}
