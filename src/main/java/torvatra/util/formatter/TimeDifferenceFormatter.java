package torvatra.util.formatter;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import torvatra.util.Duration;

/**
 * Prints a time difference in milliseconds as text, from the largest unit down, leaving out units
 * that are zero: for example 3723004 gives "1h 2min 3s 4ms", 0 gives "0ms" and -1500 gives
 * "-1s 500ms". Days are used from 24 hours on ("d").
 */
public class TimeDifferenceFormatter
{
  /** The units in milliseconds, largest first. */
  private static final long[] UNITS = {24L * 60 * 60 * 1000, 60L * 60 * 1000, 60L * 1000, 1000L};

  /** The unit names. */
  private static final String[] UNIT_NAMES = {"d", "h", "min", "s"};

  /** The format of the milliseconds with a fraction. */
  private final DecimalFormat millisFormat = new DecimalFormat("0.###", DecimalFormatSymbols.getInstance(Locale.ENGLISH));

  /**
   * Prints a time difference.
   *
   * @param milliseconds the time difference in milliseconds
   * @return the text
   */
  public String formatAsString(long milliseconds)
  {
    return format(milliseconds, 0D);
  }

  /**
   * Prints a time difference.
   *
   * @param milliseconds the time difference in milliseconds, <code>null</code> gives "n/a"
   * @return the text
   */
  public String formatAsString(Long milliseconds)
  {
    if (milliseconds == null)
    {
      return "n/a";
    }
    return formatAsString(milliseconds.longValue());
  }

  /**
   * Prints a time difference; a fraction of a millisecond is kept (up to three digits), e.g. 0.25
   * gives "0.25ms".
   *
   * @param milliseconds the time difference in milliseconds
   * @return the text, "n/a" if the value is not a number or infinite
   */
  public String formatAsString(double milliseconds)
  {
    if (Double.isNaN(milliseconds) || Double.isInfinite(milliseconds))
    {
      return "n/a";
    }
    // The cast truncates toward zero, so the whole part and the fraction keep the same sign. For
    // example, -1.5 gives -1 and -0.5.
    long whole = (long) milliseconds;
    return format(whole, milliseconds - whole);
  }

  /**
   * Prints the time between the start and the end of a duration.
   *
   * @param duration the duration, <code>null</code> (or one without start or end) gives "n/a"
   * @return the text
   */
  public String formatAsString(Duration duration)
  {
    if ((duration == null) || (duration.getStart() == null) || (duration.getEnd() == null))
    {
      return "n/a";
    }
    return formatAsString(duration.getEnd().getTime() - duration.getStart().getTime());
  }

  /**
   * Prints a time difference.
   *
   * @param milliseconds the whole milliseconds
   * @param fraction the fraction of a millisecond, same sign as milliseconds
   * @return the text
   */
  private String format(long milliseconds, double fraction)
  {
    // The sign can come from the fraction alone. For example, -0.25 arrives as 0 whole
    // milliseconds and a fraction of -0.25, so checking only the long would drop the minus.
    boolean negative = (milliseconds < 0) || (fraction < 0);
    // The units are worked out on the magnitude, and the sign is written once in front. So -1500
    // gives "-1s 500ms", not "-1s -500ms".
    long rest = Math.abs(milliseconds);
    StringBuilder b = new StringBuilder();
    if (negative)
    {
      b.append('-');
    }
    for (int i = 0; i < UNITS.length; i++)
    {
      // Each unit takes what the larger units left over. For example, 3723004 gives 0d, then 1h
      // with 123004 left, then 2min with 3004 left, then 3s, leaving 4 for the milliseconds.
      long value = rest / UNITS[i];
      rest = rest % UNITS[i];
      if (value > 0)
      {
        // A blank goes only between two units, never directly after the leading '-'.
        if (b.length() > (negative ? 1 : 0))
        {
          b.append(' ');
        }
        b.append(value).append(UNIT_NAMES[i]);
      }
    }
    double millis = rest + Math.abs(fraction);
    // Milliseconds are written when they are not zero or when nothing else was written. So 60000
    // gives "1min" alone, and 0 gives "0ms".
    if ((millis > 0) || (b.length() == (negative ? 1 : 0)))
    {
      if (b.length() > (negative ? 1 : 0))
      {
        b.append(' ');
      }
      b.append(millisFormat.format(millis)).append("ms");
    }
    return b.toString();
  }
}
