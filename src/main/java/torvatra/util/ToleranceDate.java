package torvatra.util;

import java.util.Date;

/**
 * The date can be initialized with a granularity + tolerance value. This damn to a specific date interval. E.g. when
 * using seconds the milliseconds will be removed. 3 seconds tolerance means, that 3 seconds and 1 milliseconds will be
 * fit to 3. (Note: all letters are in millisecond timestamp).
 */
public class ToleranceDate extends Date
{
  // serialVersionUID
  private static final long serialVersionUID = -7647028972128605807L;

  /** The granularity. */
  private DateGranularity granularity;

  /** The tolerance. */
  private int tolerance = 0;

  /**
   * Constructor - Allocates a Date object and initializes it to represent the specified number of milliseconds since
   * the standard base time known as "the epoch", namely January 1, 1970, 00:00:00 GMT.
   * 
   * @param milliseconds The total milliseconds for this date.
   * @param granularity The date Granularity.
   * @param tolerance The tolerance value.
   */
  public ToleranceDate(long milliseconds, DateGranularity granularity, int tolerance)
  {
    // The stored milliseconds are already reduced by the granularity. The tolerance is never
    // applied to this date itself, only to the argument of a comparison.
    super(prepareDate(milliseconds, granularity));
    this.granularity = granularity;
    this.tolerance = tolerance;
  }

  /**
   * Constructor - Allocates a Date object; this is similar to the Date(long) but with an upper granularity.
   * 
   * @param date The date.
   * @param granularity The date Granularity.
   * @param tolerance The tolerance value.
   */
  public ToleranceDate(Date date, DateGranularity granularity, int tolerance)
  {
    // A null date throws NullPointerException.
    super(prepareDate(date.getTime(), granularity));
    this.tolerance = tolerance;
    this.granularity = granularity;
  }

  /**
   * Tests if this date is after the specified date, BUT it covers also the tolerance: e.g.
   * <code>this > date + tolerance</code>. So take care, which direction is used.
   * 
   * @param when A date.
   */
  @Override
  public boolean after(Date when)
  {
    // Only the argument is adjusted by the tolerance, so swapping receiver and argument can give a
    // different answer.
    return super.after(granularity.prepareDate(when, tolerance));
  }

  /**
   * Tests if this date is before the specified date, BUT it covers also the tolerance: e.g.
   * <code>this < date + tolerance</code>. So take care, which direction is used.
   * 
   * @param when A date.
   */
  @Override
  public boolean before(Date when)
  {
    return super.before(granularity.prepareDate(when, tolerance));
  }

  @Override
  public ToleranceDate clone()
  {
    // Date.clone already copies the fields; the granularity object is shared, not copied.
    ToleranceDate g = (ToleranceDate) super.clone();
    g.granularity = granularity;
    g.tolerance = tolerance;
    return g;
  }

  /**
   * Compares two Dates for ordering, BUT it covers also the tolerance: e.g. <code>this > date + tolerance</code>. So
   * take care, which direction is used.
   * 
   * @param anotherDate The Date to be compared.
   */
  @Override
  public int compareTo(Date anotherDate)
  {
    return super.compareTo(granularity.prepareDate(anotherDate, tolerance));
  }

  /**
   * Compares two Dates for equality.
   * 
   * @param other The object to compare.
   * @see java.util.Date#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    if (other == null)
    {
      return false;
    }
    if (other.getClass() == this.getClass())
    {
      // Equality is not symmetric: a plain Date's equals compares raw milliseconds and ignores the
      // tolerance.
      return super.equals(granularity.prepareDate((ToleranceDate) other, tolerance));
    }
    if (other instanceof Date)
    {
      return super.equals(granularity.prepareDate((Date) other, tolerance));
    }
    return false;
  }

  /**
   * Returns a hash code value for this object. The result is the exclusive OR of the two halves of the primitive
   * <code>long</code> value returned by the <code>#getTime()</code> method. That is, the hash code is the value of the
   * expression: <blockquote><pre>
   * (int)(this.getTime()^(this.getTime()>>>32))</pre></blockquote>
   * 
   * @return Returns a hash code value for this object.
   * @see java.util.Date#hashCode()
   */
  @Override
  public int hashCode()
  {
    return super.hashCode();
  }

  /**
   * Sets the time, prepared according to the granularity.
   * 
   * @param time The milliseconds.
   * @see java.util.Date#setTime(long)
   */
  @Override
  public void setTime(long time)
  {
    // Every later setTime also passes through prepareDate, the same as the constructors.
    super.setTime(prepareDate(time, granularity));
  }

  /**
   * Returns a readable string format for this date.
   * 
   * @return Returns the readable string.
   * @see java.util.Date#toString()
   */
  public String toString()
  {
    return granularity.toString(this) + " / tolerance: " + tolerance;
  }

  /**
   * Prepares the given time according to the granularity.
   * 
   * @param time The time in milliseconds.
   * @param granularity The granularity based on the milli seconds.
   */
  private static long prepareDate(long time, DateGranularity granularity)
  {
    // This works on a new Date, so the caller's time value is untouched.
    Date d = granularity.prepareDate(new Date(time));
    return d.getTime();
  }
}
