package torvatra.util.formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Prints a number of bytes as text: below 1024 as "n bytes", above in the largest binary unit
 * reached with one decimal, e.g. 1536 gives "1.5 KB" and 3145728 gives "3.0 MB".
 */
public class ByteDifferenceFormatter
{
  /** The unit names, each 1024 times the one before. */
  private static final String[] UNITS = {"KB", "MB", "GB", "TB", "PB", "EB"};

  /** The number format. */
  private final DecimalFormat format = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

  /**
   * Prints a number of bytes.
   *
   * @param bytes the number of bytes
   * @return the text
   */
  public String formatAsString(long bytes)
  {
    long abs = Math.abs(bytes);
    if (abs < 1024)
    {
      return bytes + " bytes";
    }
    double value = abs;
    // Starts at -1 because abs is at least 1024 here, so the loop divides at least once, e.g. 1536
    // / 1024 = 1.5 with unit 0 ("KB").
    int unit = -1;
    // The loop stops at "EB"; the largest long is below 8 EB, so no larger unit is ever needed.
    while ((value >= 1024) && (unit < UNITS.length - 1))
    {
      value = value / 1024D;
      unit++;
    }
    // The sign is added back because the absolute amount was formatted. The English symbols make
    // the decimal point always '.'.
    return ((bytes < 0) ? "-" : "") + format.format(value) + " " + UNITS[unit];
  }

  /**
   * Prints a number of bytes.
   *
   * @param bytes the number of bytes, <code>null</code> gives "n/a"
   * @return the text
   */
  public String formatAsString(Long bytes)
  {
    if (bytes == null)
    {
      return "n/a";
    }
    return formatAsString(bytes.longValue());
  }
}
