package torvatra.testing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import torvatra.logger.Logger;
import torvatra.util.KeyValueHolder;

/**
 * The console test runner {@link TestFramework} on a test list, and the test list file.
 */
public class TestFrameworkTest
{
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  /**
   * Runs after each test, even a failed one.
   */
  @After
  public void releaseLogger()
  {
    // the test logger took over the logger output
    Logger.setOutput(null);
  }

  /**
   * Job 1: a list with a whole class, a single method and macros runs the tests; the failure goes to the failure log
   * and, as a test list entry, to the failed test case file.
   */
  @Test
  public void runsTestListAndLogsFailures() throws Exception
  {
    File failureLog = new File(folder.getRoot(), "failures.log");
    // The failed test file exists beforehand. The failure log does not, and the run creates it.
    File failed = folder.newFile("failed.conf");
    File list = new File(folder.getRoot(), "list.conf");
    // ::failureLog and ::failedTestcases set the output files. ::exit ends the list, so NoSuchTest
    // after it never runs and counts no error.
    Files.write(list.toPath(), Arrays.asList(
      "# sample list",
      "::failureLog " + failureLog.getAbsolutePath(),
      "::failedTestcases " + failed.getAbsolutePath(),
      "torvatra.testing.SampleCases",
      "torvatra.testing.SampleCases#testPass",
      "::exit",
      "torvatra.testing.NoSuchTest"), StandardCharsets.UTF_8);

    TestFramework.main(new String[] {"-f", list.getAbsolutePath()});

    String log = new String(Files.readAllBytes(failureLog.toPath()), StandardCharsets.UTF_8);
    assertTrue(log, log.contains(" Starting tests: "));
    assertTrue(log, log.contains("sample failure expected:<5> but was:<4>"));
    assertTrue(log, log.contains("at torvatra.testing.SampleCases.testFail("));
    // The whole class runs and testPass runs alone; only testFail fails, once.
    assertTrue(log, log.contains("    Total failure(s)  : 1\n"));
    assertTrue(log, log.contains("    Total error(s)    : 0\n"));
    // A failure is written as a class#method entry, in the form a test list takes.
    assertEquals(Arrays.asList("torvatra.testing.SampleCases#testFail"), Files.readAllLines(failed.toPath()));
  }

  /**
   * The test list keeps empty and comment lines when it is written back, and tells test entries from them.
   */
  @Test
  public void testListKeepsCommentsWhenWritten() throws Exception
  {
    File file = new File(folder.getRoot(), "testcase.conf");
    Files.write(file.toPath(), Arrays.asList("# tests", "a.BTest", "", "a.CTest#testX 50"), StandardCharsets.UTF_8);

    List<KeyValueHolder<String, String>> list = TestCaseFile.readTestCaseFile(file.getAbsolutePath());
    // An entry matches together with its trailing argument. Comment lines are not test entries.
    assertTrue(TestCaseFile.existTestCase(list, "a.CTest#testX 50", false));
    assertFalse(TestCaseFile.existTestCase(list, "# tests", false));
    // Matching is case sensitive unless the last argument is true.
    assertFalse(TestCaseFile.existTestCase(list, "a.btest", false));
    assertTrue(TestCaseFile.existTestCase(list, "a.btest", true));
    TestCaseFile.addTestCaseToList(list, "a.DTest", "");
    TestCaseFile.writeTestCaseFile(file.getAbsolutePath(), list);

    // Comment and empty lines keep their places, and the added entry goes at the end.
    assertEquals(Arrays.asList("# tests", "a.BTest", "", "a.CTest#testX 50", "a.DTest"), Files.readAllLines(file.toPath()));
  }
}
