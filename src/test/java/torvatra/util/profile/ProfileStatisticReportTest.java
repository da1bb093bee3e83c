/*
 * Checks the text statistic report of the profile stack. The test sets the writer, output folder
 * and two sort orders, then clears earlier statistics and records six calls through run(). It then
 * generates the report and reads the file back to check the title, totals, the order of the
 * summary rows and which markers get a histogram.
 */
package torvatra.util.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.util.profile.writer.TextProfileWriter;

/**
 * The statistic report written by {@link ProfileStack#generateStatistic(String, ProfileEvaluateFilter)} through the
 * text profile writer.
 */
public class ProfileStatisticReportTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Records one call per name by starting and at once ending a newly created marker. Repeated
   * names add to one marker's call count, as the three calls reported for a show.
   */
  private static void run(String... names)
  {
    for (String name : names)
    {
      IProfileMarker marker = ProfileMarkerFactory.getInstance().createProfileMarker(name);
      ProfileStack.getInstance().start(marker);
      ProfileStack.getInstance().end(marker);
    }
  }

  @Test
  public void reportHonoursSortOrderFilter() throws Exception
  {
    ProfileStackTest.configure("profile.writer", TextProfileWriter.class.getName(), "profile.statisticPath", folder.getRoot().getPath(),
                               "profile.enableStatistic", "true", "profile.sortOrder", "call_num(>1) + std_dev", "profile.sortOrderDetail", "call_num(>2)");
    // Drops statistics left by earlier tests, so the totals count only these six calls: b twice, a
    // three times, c once.
    ProfileStack.getInstance().resetStatistic();
    run("b", "a", "a", "a", "b", "c");

    ProfileStack.getInstance().generateStatistic("run 1", null);

    // The file name comes from the run title with its space replaced, so "run 1" is written to
    // profile-run_1.txt in the configured folder.
    String report = new String(Files.readAllBytes(new File(folder.getRoot(), "profile-run_1.txt").toPath()), StandardCharsets.UTF_8);
    String[] lines = report.split("\n");
    assertEquals("Profile statistic: run 1", lines[0]);
    assertTrue(report, report.contains("\nTotal profiles: 3\nTotal calls: 6\nSort order: call_num(>1) + std_dev (detail: call_num(>2))\n"));
    // summary rows: a (3 calls) and b (2 calls) by call number, then c through std_dev
    int header = 0;
    // Finds the column header by its text, so the check does not rely on how many lines come
    // before it.
    while (!lines[header].startsWith("      call num       avg [ms]"))
    {
      header++;
    }
    assertTrue(lines[header], lines[header].endsWith(" profile marker"));
    assertTrue(lines[header + 1], lines[header + 1].matches(" +3 .* a"));
    assertTrue(lines[header + 2], lines[header + 2].matches(" +2 .* b"));
    assertTrue(lines[header + 3], lines[header + 3].matches(" +1 .* c"));
    // A blank line closes the summary, so exactly the three markers are listed.
    assertEquals("", lines[header + 4]);
    // histograms only for call_num(>2)
    String histograms = report.substring(report.indexOf("Profile marker histogram summary"));
    // The detail order call_num(>2) admits only a, with 3 calls, so the histogram section opens
    // with a and leaves out b, which has 2 calls.
    assertTrue(histograms, histograms.startsWith("Profile marker histogram summary\n--------------------------------\n\na\n  call num:3, avg:"));
    assertFalse(histograms, histograms.contains("\nb\n"));
  }
}
