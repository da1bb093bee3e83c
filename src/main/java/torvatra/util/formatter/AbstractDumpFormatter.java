package torvatra.util.formatter;

import torvatra.util.ByteArray;

/**
 * Base of the formatters that dump binary data as rows of offset, hex values and printable
 * characters.
 */
public abstract class AbstractDumpFormatter
{
  /** The hex digits. */
  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  /**
   * Dumps the data row by row. A row is made of the offset of its first byte (eight hex digits)
   * followed by the offset separator, the bytes as two-digit hex values separated by a blank, and
   * a blank, the text separator and the bytes as characters. Each row ends with a new line.
   *
   * @param data the data, <code>null</code> gives an empty dump
   * @param bytesPerRow the number of bytes per row (at least 1)
   * @param withOffset writes the offset column
   * @param offsetSeparator the text after the offset
   * @param withHex writes the hex column
   * @param withText writes the character column
   * @param textSeparator the text before the character column
   * @param replaceCharacter the character shown for a byte that is not printable ASCII
   * @param padLastRow fills the hex column of a short last row with blanks, so its character column lines up
   * @return the dump
   */
  public ByteArray dump(ByteArray data, int bytesPerRow, boolean withOffset, String offsetSeparator, boolean withHex,
                        boolean withText, String textSeparator, char replaceCharacter, boolean padLastRow)
  {
    StringBuilder b = new StringBuilder();
    if (data == null)
    {
      return new ByteArray(b.toString());
    }
    // A width below 1 is treated as 1. Otherwise "start += 0" would never end the loop.
    int width = Math.max(1, bytesPerRow);
    int length = data.length();
    // Empty data gives an empty dump with no line at all. For example, 20 bytes at 16 per row give
    // rows at offsets 00000000 and 00000010, and the second row holds 4 bytes.
    for (int start = 0; start < length; start += width)
    {
      int end = Math.min(length, start + width);
      if (withOffset)
      {
        b.append(String.format("%08X", start));
        if (offsetSeparator != null)
        {
          b.append(offsetSeparator);
        }
      }
      if (withHex)
      {
        for (int i = start; i < end; i++)
        {
          if (i > start)
          {
            b.append(' ');
          }
          // The mask maps negative byte values to 0..255, so both halves index the digit table:
          // 0xAB becomes "A" then "B".
          int v = data.get(i) & 0xFF;
          b.append(HEX_DIGITS[v >> 4]).append(HEX_DIGITS[v & 0x0F]);
        }
        if (padLastRow)
        {
          // Each missing byte takes 3 characters: two digits and one blank. A full row of 16 is
          // 16*2+15 = 47 characters wide. A row of 4 is 11 characters plus 12*3 = 36 of padding,
          // also 47.
          for (int i = end; i < start + width; i++)
          {
            b.append("   ");
          }
        }
      }
      if (withText)
      {
        if (withHex)
        {
          b.append(' ');
        }
        if (textSeparator != null)
        {
          b.append(textSeparator);
        }
        for (int i = start; i < end; i++)
        {
          int v = data.get(i) & 0xFF;
          // Only printable ASCII (0x20 to 0x7E) is shown as itself. Control characters and bytes
          // from 0x7F up are replaced.
          b.append(((v >= 0x20) && (v < 0x7F)) ? (char) v : replaceCharacter);
        }
      }
      b.append('\n');
    }
    return new ByteArray(b.toString());
  }
}
