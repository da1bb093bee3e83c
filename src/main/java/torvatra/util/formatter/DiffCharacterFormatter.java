package torvatra.util.formatter;

import torvatra.util.ByteArray;
import torvatra.util.Diff;
import torvatra.util.DiffEntry;

/**
 * Prints the differences found by {@link Diff} as text, one line per difference:
 * <code>start1-end1: [text1] / start2-end2: [text2]</code>.
 */
public class DiffCharacterFormatter
{
  /**
   * Prints the differences.
   *
   * @param entries the differences
   * @return the printed differences
   */
  public StringBuilder dump(Diff.DiffEntries entries)
  {
    StringBuilder b = new StringBuilder();
    // Null entries give an empty result.
    int count = (entries == null) ? 0 : entries.count();
    for (int i = 0; i < count; i++)
    {
      DiffEntry e = entries.getDiffEntry(i);
      // A null buffer prints as "[]".
      b.append(e.getStart1()).append('-').append(e.getEnd1()).append(": [").append(toText(e.getBuffer1())).append("] / ");
      b.append(e.getStart2()).append('-').append(e.getEnd2()).append(": [").append(toText(e.getBuffer2())).append("]\n");
    }
    return b;
  }

  /**
   * Converts the bytes to text.
   *
   * @param buffer the bytes, may be <code>null</code>
   * @return the text, empty for <code>null</code>
   */
  private String toText(ByteArray buffer)
  {
    return (buffer == null) ? "" : buffer.toString();
  }
}
