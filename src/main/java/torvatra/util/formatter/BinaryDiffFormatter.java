package torvatra.util.formatter;

import torvatra.util.ByteArray;
import torvatra.util.Diff;
import torvatra.util.DiffEntry;

/**
 * Prints the differences found by {@link Diff} as hex values or characters. Each difference shows
 * the range and bytes of the first buffer (marked "&lt;") and of the second buffer (marked "&gt;").
 */
public class BinaryDiffFormatter extends AbstractDumpFormatter
{
  /**
   * Prints the differences.
   *
   * @param name the name of the diff, shown in the header
   * @param entries the differences
   * @param withHeader writes a header line with the name and the number of differences, and separator lines
   * @param lineCharacter the character of the separator lines
   * @param positionWidth the width of the positions (right aligned)
   * @param bytesPerRow the number of bytes per row
   * @param hex <code>true</code> prints the bytes as hex values, <code>false</code> as characters
   * @return the printed differences
   */
  public StringBuilder dump(String name, Diff.DiffEntries entries, boolean withHeader, char lineCharacter,
                            int positionWidth, int bytesPerRow, boolean hex)
  {
    StringBuilder b = new StringBuilder();
    // Null entries count as no differences. With withHeader, a header with 0 differences and one
    // separator line is still written.
    int count = (entries == null) ? 0 : entries.count();
    // The separator line spans the prefix of a row and three columns per byte, with at least one
    // byte. The prefix is six fixed characters, "< [", "-" and "] ", plus two positions. Example:
    // positionWidth 6 and 16 bytes per row give 12 + 6 + 48 = 66 characters.
    String line = String.valueOf(lineCharacter).repeat(2 * positionWidth + 6 + 3 * Math.max(1, bytesPerRow));
    if (withHeader)
    {
      b.append("Diff ").append(name).append(": ").append(count).append(" difference(s)\n");
      b.append(line).append('\n');
    }
    for (int i = 0; i < count; i++)
    {
      DiffEntry e = entries.getDiffEntry(i);
      appendSide(b, '<', e.getStart1(), e.getEnd1(), e.getBuffer1(), positionWidth, bytesPerRow, hex);
      appendSide(b, '>', e.getStart2(), e.getEnd2(), e.getBuffer2(), positionWidth, bytesPerRow, hex);
      if (withHeader)
      {
        b.append(line).append('\n');
      }
    }
    return b;
  }

  /**
   * Appends one side of a difference.
   *
   * @param b the output
   * @param mark the side mark
   * @param start the start position
   * @param end the end position
   * @param buffer the bytes, may be <code>null</code>
   * @param positionWidth the width of the positions
   * @param bytesPerRow the number of bytes per row
   * @param hex prints hex values instead of characters
   */
  private void appendSide(StringBuilder b, char mark, int start, int end, ByteArray buffer, int positionWidth,
                          int bytesPerRow, boolean hex)
  {
    String prefix = mark + " [" + pad(start, positionWidth) + "-" + pad(end, positionWidth) + "] ";
    // A null buffer gives an empty dump.
    String dump = (buffer == null) ? "" : dump(buffer, bytesPerRow, false, null, hex, !hex, null, '.', false).toString();
    if (dump.isEmpty())
    {
      // Without bytes, only the range is printed, with no trailing blank.
      b.append(prefix.stripTrailing()).append('\n');
      return;
    }
    String[] rows = dump.split("\n");
    // Following rows are indented by the width of the prefix, so that they line up under the first
    // row.
    String indent = " ".repeat(prefix.length());
    for (int r = 0; r < rows.length; r++)
    {
      b.append((r == 0) ? prefix : indent).append(rows[r]).append('\n');
    }
  }

  /**
   * Right aligns a position.
   *
   * @param value the position
   * @param width the width
   * @return the aligned position
   */
  private String pad(int value, int width)
  {
    String s = String.valueOf(value);
    // Values wider than width are kept whole and widen the column.
    return (s.length() >= width) ? s : " ".repeat(width - s.length()) + s;
  }
}
