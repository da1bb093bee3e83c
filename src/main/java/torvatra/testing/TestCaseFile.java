package torvatra.testing;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import torvatra.logger.Logger;
import torvatra.resource.FileAccess;
import torvatra.resource.ResourceManager;
import torvatra.util.KeyValueHolder;

/**
 * Reads and writes the test list file (e.g. <code>testcase.conf</code>) of the {@link TestFramework}.
 * <p>
 * Each line of the file is one entry of the list: a test entry (<code>pkg.Class</code>,
 * <code>pkg.Class#method</code>, optionally followed by a tolerance, or a <code>::</code> macro) is held as the key of
 * a {@link KeyValueHolder}; an empty line or a comment line (starting with <code>#</code>) is held with a null key and
 * the line as value, so that writing the list back keeps it.
 */
public final class TestCaseFile
{
  /** The logger. */
  private static final Logger LOG = Logger.getLogger(TestCaseFile.class);

  /** The start of a comment line. */
  private static final String COMMENT = "#";

  /**
   * Hidden constructor.
   */
  private TestCaseFile()
  {
  }

  /**
   * Reads a test list file (the name is mapped by the {@link ResourceManager}).
   *
   * @param fileName the name of the file
   * @return the entries; empty if the file cannot be read
   */
  public static List<KeyValueHolder<String, String>> readTestCaseFile(String fileName)
  {
    List<KeyValueHolder<String, String>> list = new ArrayList<KeyValueHolder<String, String>>();
    // Read as UTF-8 whatever the platform charset, matching writeTestCaseFile.
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(ResourceManager.getInstance().getInputStream(fileName), StandardCharsets.UTF_8)))
    {
      String line = reader.readLine();
      while (line != null)
      {
        // Entries are trimmed. Empty and comment lines keep their original text, blanks included,
        // so they are written back unchanged.
        String entry = line.trim();
        if (entry.length() == 0 || entry.startsWith(COMMENT))
        {
          list.add(new KeyValueHolder<String, String>(null, line));
        }
        else
        {
          // Read entries get an empty value; values are never written back to the file.
          list.add(new KeyValueHolder<String, String>(entry, ""));
        }
        line = reader.readLine();
      }
    }
    catch (IOException e)
    {
      // Lines read before the error stay in the returned list.
      LOG.warn("Could not read test case file '" + fileName + "': " + e.getMessage());
    }
    return list;
  }

  /**
   * Tells if a test entry is in the list.
   *
   * @param list the entries
   * @param testCase the test entry, e.g. <code>pkg.FooTest</code>
   * @param ignoreCase true to compare ignoring the case
   * @return true if the list holds the entry
   */
  public static boolean existTestCase(List<KeyValueHolder<String, String>> list, String testCase, boolean ignoreCase)
  {
    if (list == null || testCase == null)
    {
      return false;
    }
    // Only the argument is trimmed here, because keys were trimmed on the way in. Kept lines have
    // null keys and never match.
    String name = testCase.trim();
    for (KeyValueHolder<String, String> holder : list)
    {
      String key = holder.getKey();
      if (key != null && (ignoreCase ? key.equalsIgnoreCase(name) : key.equals(name)))
      {
        return true;
      }
    }
    return false;
  }

  /**
   * Adds a test entry at the end of the list.
   *
   * @param list the entries
   * @param testCase the test entry
   * @param value the value kept with the entry
   */
  public static void addTestCaseToList(List<KeyValueHolder<String, String>> list, String testCase, String value)
  {
    // testCase must not be null. The value stays in memory only; writeTestCaseFile writes just the
    // key.
    list.add(new KeyValueHolder<String, String>(testCase.trim(), value));
  }

  /**
   * Writes a test list file: one line per entry (the key, or the kept line of an empty or comment line).
   *
   * @param fileName the name of the file
   * @param list the entries
   * @throws IOException if the file cannot be written
   */
  public static void writeTestCaseFile(String fileName, List<KeyValueHolder<String, String>> list) throws IOException
  {
    // Mapped like the name in readTestCaseFile, so a list that is read and written back goes to
    // the same file.
    String mappedName = ResourceManager.getInstance().getMappedResourceName(fileName);
    // append is false, so the file is replaced.
    try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(FileAccess.getInstance().getOutputStream(mappedName, false), StandardCharsets.UTF_8)))
    {
      for (KeyValueHolder<String, String> holder : list)
      {
        // println ends each line with the platform line separator.
        writer.println((holder.getKey() != null) ? holder.getKey() : holder.getValue());
      }
      // PrintWriter swallows write errors. checkError flushes and reports them, and it must run
      // before close.
      if (writer.checkError())
      {
        throw new IOException("Could not write test case file '" + mappedName + "'!");
      }
    }
  }
}
