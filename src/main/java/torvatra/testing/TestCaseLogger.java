package torvatra.testing;

import java.io.FileNotFoundException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

import torvatra.logger.LogInformation;
import torvatra.logger.Logger;
import torvatra.resource.FileAccess;
import torvatra.resource.ResourceManager;
import torvatra.util.StringHelper;
import torvatra.util.profile.ProfileResult;

/**
 * The output of a test run:
 * <ul>
 * <li>the console: the run header, one line per test (name, OK or FAILED, time) and the overview;</li>
 * <li>the log buffer: the logger writes into it instead of the console (see {@link LogBufferProxy}), so
 * {@link LoggerTestCase} can check the logged lines; in verbose mode the lines go to the console as well;</li>
 * <li>the failure log (set by the macro <code>::failureLog</code>): the failures with their stack traces;</li>
 * <li>the failed test case file (set by <code>::failedTestcases</code>): one <code>Class#method</code> line per failed
 * test, which a later run can read as its test list;</li>
 * <li>the profile of each test, for the profile checks.</li>
 * </ul>
 */
public final class TestCaseLogger
{
  /** The column width of the test names. */
  private static final int NAME_WIDTH = 70;

  /** The singleton instance. */
  private static TestCaseLogger instance = null;

  /** The console. */
  private final PrintStream console;

  /** The error console. */
  private final PrintStream errorConsole;

  /** The log buffer. */
  private final LogBufferProxy logBufferProxy;

  /** The profile of each test by test name. */
  private final Map<String, ProfileResult> profileMap;

  /** The tests started and not yet ended (innermost first). */
  private final Deque<RunningTest> runningTests;

  /** True to write the logged lines to the console as well. */
  private boolean verboseMode;

  /** The name of the failure log, or null if there is none. */
  private String failureLogFilename;

  /** The failure log while it is open. */
  private PrintWriter failureLog;

  /** True once the failure log was opened (later openings append). */
  private boolean failureLogStarted;

  /** The name of the failed test case file, or null if there is none. */
  private String failedTestcaseFilename;

  /** The failed test case file while it is open. */
  private PrintWriter failedTestcaseLog;

  /** True once the failed test case file was opened (later openings append). */
  private boolean failedTestcaseLogStarted;

  /**
   * Hidden constructor: takes over the logger output.
   */
  private TestCaseLogger()
  {
    // Taken once here, so a later System.setOut does not move the test output.
    console = System.out;
    errorConsole = System.err;
    logBufferProxy = new LogBufferProxy();
    profileMap = new LinkedHashMap<String, ProfileResult>();
    runningTests = new ArrayDeque<RunningTest>();
    verboseMode = false;
    // Verbose mode is still false here, so the logger writes only to the buffer until
    // initalizeLogger runs again.
    initalizeLogger();
  }

  /**
   * Returns the instance; the first call makes the logger write into the log buffer.
   *
   * @return the instance
   */
  public static synchronized TestCaseLogger getInstance()
  {
    // Synchronized so only one instance takes over the logger output.
    if (instance == null)
    {
      instance = new TestCaseLogger();
    }
    return instance;
  }

  /**
   * Makes the logger write into the log buffer, and in verbose mode to the console, too.
   */
  public void initalizeLogger()
  {
    // The mode is copied now; a later setVerboseMode changes nothing until this is called again.
    final boolean toConsole = verboseMode;
    Logger.setOutput(line ->
    {
      logBufferProxy.append(line);
      if (toConsole)
      {
        console.println(line);
      }
    });
  }

  /**
   * Sets the verbose mode; it takes effect with {@link #initalizeLogger()}.
   *
   * @param verboseMode true to write the logged lines to the console as well
   */
  public void setVerboseMode(boolean verboseMode)
  {
    this.verboseMode = verboseMode;
  }

  /**
   * Returns the log buffer.
   *
   * @return the log buffer
   */
  public LogBufferProxy getLogBufferProxy()
  {
    return logBufferProxy;
  }

  /**
   * Writes the log buffer to the console.
   *
   * @param logInformation the log information of the test, may be null
   */
  public void printLogBuffer(LogInformation logInformation)
  {
    String name = (logInformation == null) ? "" : " (" + logInformation.getLogInformation() + ")";
    console.println("Log buffer" + name + ":");
    // The buffered lines already end with a line feed, so print rather than println.
    console.print(logBufferProxy.toString());
    console.flush();
  }

  /**
   * Writes to the console.
   *
   * @param message the text
   */
  public synchronized void logToConsole(String message)
  {
    console.print(message);
    console.flush();
  }

  /**
   * Writes to the error console.
   *
   * @param message the text
   */
  public synchronized void logErrorToConsole(String message)
  {
    // The console is flushed first so output and error lines keep their order when both go to the
    // same terminal.
    console.flush();
    errorConsole.print(message);
    errorConsole.flush();
  }

  /**
   * Marks the start of a test (or of a suite of tests) and empties the log buffer.
   *
   * @param logInformation the log information of the test, may be null
   * @param name the name of the test
   */
  public synchronized void startTest(LogInformation logInformation, String name)
  {
    // A test that starts while another runs makes that one a suite. The suite's line is written
    // once, before its first inner test, at its own depth (size - 1).
    RunningTest parent = runningTests.peek();
    if (parent != null && !parent.headerWritten)
    {
      // a test inside: the parent is a suite, its line comes first
      parent.headerWritten = true;
      logToConsole(indent(runningTests.size() - 1) + parent.name + "\n");
    }
    runningTests.push(new RunningTest(name));
    // Emptied at every start, inner tests included, so the buffer holds only what the innermost
    // test logged.
    logBufferProxy.reset();
  }

  /**
   * Marks the end of a test: writes its line to the console and keeps its profile.
   *
   * @param logInformation the log information of the test, may be null
   * @param name the name of the test
   * @param profileResult the profile of the test, may be null or {@link ProfileResult#EMPTY_PROFILE_RESULT} if
   *        profiling is off
   * @param timeTolerance the time tolerance in percent of the later profile checks (-1: none)
   */
  public synchronized void endTest(LogInformation logInformation, String name, ProfileResult profileResult, int timeTolerance)
  {
    // The innermost running test is ended whatever name is passed, so starts and ends must nest.
    // An end with no start prints OK and 0 ms.
    RunningTest test = runningTests.poll();
    long millis = 0;
    if (test != null)
    {
      // Truncated to whole milliseconds: 2,700,000 ns give 2 ms.
      millis = (System.nanoTime() - test.startTime) / 1000000L;
      // A failure moves up to the enclosing suite, and from there further up as each suite ends.
      if (test.failed && runningTests.peek() != null)
      {
        runningTests.peek().failed = true;
      }
    }

    // The empty profile is compared by identity. It is not kept, nor is an invalid profile. A
    // repeated name replaces the profile but keeps its first position in the map.
    if (profileResult != null && profileResult != ProfileResult.EMPTY_PROFILE_RESULT && !profileResult.isInvalid())
    {
      profileResult.setTimeTolerance(timeTolerance);
      profileMap.put(name, profileResult);
    }

    // A suite whose line was already written gets no end line, so its status and time are not
    // printed.
    if (test == null || !test.headerWritten)
    {
      String status = (test != null && test.failed) ? "FAILED" : "OK";
      // After poll, the size equals the depth of the ended test.
      String line = indent(runningTests.size()) + name;
      // The columns are 70 characters for the name, 6 for the status and 10 for the time.
      logToConsole(StringHelper.getFormatedStringWidth(line, NAME_WIDTH, ' ', true) + " " + StringHelper.getFormatedStringWidth(status, 6, ' ', true) + " "
                   + StringHelper.getFormatedStringWidth(millis + " ms", 10, ' ', false) + "\n");
    }
  }

  /**
   * Returns the profile of each test ended so far by test name.
   *
   * @return the profiles
   */
  public Map<String, ProfileResult> getProfileMap()
  {
    // This is the live map, not a copy; tests that end later keep adding to it.
    return profileMap;
  }

  /**
   * Sets the failure log; it is written from the next failure log entry on.
   *
   * @param fileName the name of the file (mapped by the resource manager)
   */
  public synchronized void setFailureLogFilename(String fileName)
  {
    // An open failure log is closed first so it is not left open under the old name.
    logToFailureLogClose();
    failureLogFilename = ResourceManager.getInstance().getMappedResourceName(fileName);
    // The first opening of the new file replaces it; later openings append.
    failureLogStarted = false;
  }

  /**
   * Returns the name of the failure log.
   *
   * @return the name, or null if there is no failure log
   */
  public String getFailureLogFilename()
  {
    return failureLogFilename;
  }

  /**
   * Tells if there is a failure log.
   *
   * @return true if there is a failure log
   */
  public boolean isFailureLogEnabled()
  {
    return failureLogFilename != null;
  }

  /**
   * Writes to the failure log (if there is one).
   *
   * @param message the text
   */
  public synchronized void logToFailureLog(String message)
  {
    if (failureLogFilename == null)
    {
      return;
    }
    if (failureLog == null)
    {
      // Opened only on the first entry, so a run without failures creates no file.
      failureLog = open(failureLogFilename, failureLogStarted);
      failureLogStarted = true;
      if (failureLog == null)
      {
        // A file that cannot be opened switches the failure log off until a new name is set,
        // instead of retrying on every entry.
        failureLogFilename = null;
        return;
      }
    }
    failureLog.print(message);
    // Flushed per entry, so the log stays complete even if the run stops.
    failureLog.flush();
  }

  /**
   * Writes a failure of the running test to the failure log (if there is one) and marks the test as failed.
   *
   * @param info the failure
   */
  synchronized void logToFailureLog(TestSuite.FailureInfo info)
  {
    // The test is marked failed even when there is no failure log.
    markFailed();
    StringBuilder text = new StringBuilder();
    // Layout: " [id] class (test)", then the exception class and message indented 6 blanks, then
    // one "at" line per stack element indented 8.
    text.append(" [").append(info.getFailureId()).append("] ").append(info.getClassName());
    RunningTest test = runningTests.peek();
    if (test != null)
    {
      text.append(" (").append(test.name).append(")");
    }
    text.append("\n");
    Throwable throwable = info.getThrowable();
    text.append("      ").append((throwable == null) ? "" : throwable.getClass().getName() + ": ").append(info.getMessage()).append("\n");
    if (info.getStackTrace() != null)
    {
      for (Object element : info.getStackTrace())
      {
        text.append("        at ").append(element).append("\n");
      }
    }
    logToFailureLog(text.toString());
  }

  /**
   * Closes the failure log; a later entry is appended.
   */
  public synchronized void logToFailureLogClose()
  {
    if (failureLog != null)
    {
      failureLog.close();
      failureLog = null;
    }
  }

  /**
   * Sets the failed test case file; it is written from the next failed test on.
   *
   * @param fileName the name of the file
   */
  public synchronized void setFailedTestcaseFile(String fileName)
  {
    logFailedTestcaseLogClose();
    failedTestcaseFilename = fileName;
    failedTestcaseLogStarted = false;
  }

  /**
   * Returns the name of the failed test case file.
   *
   * @return the name, or null if there is none
   */
  public String getFailedTestcaseLogFilename()
  {
    return failedTestcaseFilename;
  }

  /**
   * Writes a failed test to the failed test case file (if there is one) as a test list entry and marks the running
   * test as failed. A JUnit test name <code>method(pkg.Class)</code> is written as <code>pkg.Class#method</code>.
   *
   * @param testName the name of the failed test
   */
  public synchronized void logFailedTestcaseLog(String testName)
  {
    // Marked failed before the checks, so the failure counts even without a failed test case file.
    markFailed();
    if (failedTestcaseFilename == null || testName == null)
    {
      return;
    }
    String entry = testName.trim();
    int pos = entry.indexOf('(');
    // pos > 0 leaves a name starting with '(' unchanged. Example: "testBar(pkg.FooTest)" becomes
    // "pkg.FooTest#testBar"; a name without parentheses is written as it is.
    if (pos > 0 && entry.endsWith(")"))
    {
      entry = entry.substring(pos + 1, entry.length() - 1) + "#" + entry.substring(0, pos);
    }
    if (failedTestcaseLog == null)
    {
      // Opened on the first failure. The file is replaced once per setFailedTestcaseFile; later
      // openings append.
      failedTestcaseLog = open(failedTestcaseFilename, failedTestcaseLogStarted);
      failedTestcaseLogStarted = true;
      if (failedTestcaseLog == null)
      {
        // A file that cannot be opened switches this output off until a new name is set.
        failedTestcaseFilename = null;
        return;
      }
    }
    failedTestcaseLog.println(entry);
    failedTestcaseLog.flush();
  }

  /**
   * Closes the failed test case file; a later entry is appended.
   */
  public synchronized void logFailedTestcaseLogClose()
  {
    if (failedTestcaseLog != null)
    {
      failedTestcaseLog.close();
      failedTestcaseLog = null;
    }
  }

  /**
   * Marks the running test as failed.
   */
  private void markFailed()
  {
    // With no running test, a failure marks nothing.
    RunningTest test = runningTests.peek();
    if (test != null)
    {
      test.failed = true;
    }
  }

  /**
   * Opens a file to write.
   *
   * @param fileName the name of the file
   * @param append true to append
   * @return the writer, or null if the file cannot be opened (reported on the error console)
   */
  private PrintWriter open(String fileName, boolean append)
  {
    try
    {
      // UTF-8, as TestCaseFile reads its lists, so the failed test case file can be read back as a
      // test list.
      return new PrintWriter(new OutputStreamWriter(FileAccess.getInstance().getOutputStream(fileName, append), StandardCharsets.UTF_8));
    }
    catch (FileNotFoundException e)
    {
      logErrorToConsole("  ==>Could not write file '" + fileName + "': " + e.getMessage() + "\n");
      return null;
    }
  }

  /**
   * Returns the indentation of a nesting depth.
   *
   * @param depth the depth
   * @return the indentation
   */
  private static String indent(int depth)
  {
    // 1 + 2 * depth blanks: depth 0 gives 1, depth 2 gives 5.
    return StringHelper.prepareString(1 + 2 * depth, ' ').toString();
  }

  /**
   * A started test.
   */
  private static final class RunningTest
  {
    /** The name. */
    final String name;

    /** The start in nanoseconds. */
    final long startTime;

    /** True if a failure was reported. */
    boolean failed;

    /** True if the line of the test (a suite) was written before its inner tests. */
    boolean headerWritten;

    /**
     * Constructor.
     *
     * @param name the name
     */
    RunningTest(String name)
    {
      this.name = name;
      // Taken at construction, which happens in startTest.
      this.startTime = System.nanoTime();
    }
  }

  /**
   * The buffer the logger writes into: one line per logged message (an exception adds its lines), each ended with a
   * line feed.
   */
  public static final class LogBufferProxy
  {
    /** The buffer. */
    private final StringBuilder buffer = new StringBuilder();

    /**
     * Constructor.
     */
    LogBufferProxy()
    {
    }

    /**
     * Appends a logged message.
     *
     * @param line the formatted message
     */
    synchronized void append(String line)
    {
      // Synchronized because the logger may write while a test reads. Each message becomes one
      // line ended by a line feed, whatever the platform.
      buffer.append(line).append('\n');
    }

    /**
     * Empties the buffer.
     */
    public synchronized void reset()
    {
      buffer.setLength(0);
    }

    /**
     * Tells if the buffer is empty.
     *
     * @return true if nothing is buffered
     */
    public synchronized boolean isEmpty()
    {
      return buffer.length() == 0;
    }

    /**
     * Replaces the content of the buffer.
     *
     * @param data the new content
     */
    public synchronized void set(String data)
    {
      buffer.setLength(0);
      // Null leaves the buffer empty.
      if (data != null)
      {
        buffer.append(data);
      }
    }

    /**
     * Tells if the buffer starts with the given text.
     *
     * @param prefix the text
     * @return true if the buffer starts with it
     */
    public synchronized boolean startsWith(String prefix)
    {
      // An empty prefix always matches. indexOf gives the same answer as a startsWith check on the
      // buffer.
      return buffer.indexOf(prefix) == 0;
    }

    /**
     * Returns the buffered text.
     *
     * @return the text
     */
    @Override
    public synchronized String toString()
    {
      return buffer.toString();
    }
  }
}
