package torvatra.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import torvatra.pattern.vo.type.AbstractType;

/**
 * DateGranularity defines the supported granularity for the date.
 * 
 */
public final class DateGranularity extends AbstractType
{
  /** The version of DateGranularity */
  private static final long serialVersionUID = 4324345761L;

  /** Milliseconds */
  public static final DateGranularity MILLISECOND = new DateGranularity(10);

  /** Seconds */
  public static final DateGranularity SECOND = new DateGranularity(11);

  /** Minutes */
  public static final DateGranularity MINUTE = new DateGranularity(12);

  /** Hours */
  public static final DateGranularity HOUR = new DateGranularity(13);

  /** Days */
  public static final DateGranularity DAY = new DateGranularity(20);

  /** Weeks */
  public static final DateGranularity WEEK = new DateGranularity(30);

  /** Months */
  public static final DateGranularity MONTH = new DateGranularity(40);

  /** Years */
  public static final DateGranularity YEAR = new DateGranularity(50);

  /** Date format */
  private SimpleDateFormat dateFormat;

  /**
   * Special granularity
   * @param type the granularity representation
   */
  private DateGranularity(int type)
  {
    super(type);
    // The type codes grow with the unit size, and getTimeDiff compares them to decide which
    // granularity is coarser, so new codes must keep that order. Each constant gets its own
    // SimpleDateFormat.
    initGranularity(type);
  }

  /**
   * Convert a specific date to string.
   * 
   * @param date the date to convert into string.
   * 
   * @return the string representation
   */
  public String toString(Date date)
  {
    synchronized (dateFormat)
    {
      return dateFormat.format(date);
    }
  }

  /**
   * Parse a string to the correct DatGranularity object
   * @param name the name of the granularity
   * @return the {@link DateGranularity}
   */
  public DateGranularity parse(String name)
  {
    // Names are matched case-insensitively against toString, and an unknown or null name returns
    // null. The method does not use this, so any constant can parse, e.g. DAY.parse("week")
    // returns WEEK.
    if (MILLISECOND.toString().equalsIgnoreCase(name))
    {
      return MILLISECOND;
    }
    if (SECOND.toString().equalsIgnoreCase(name))
    {
      return SECOND;
    }
    if (MINUTE.toString().equalsIgnoreCase(name))
    {
      return MINUTE;
    }
    if (HOUR.toString().equalsIgnoreCase(name))
    {
      return HOUR;
    }
    if (DAY.toString().equalsIgnoreCase(name))
    {
      return DAY;
    }
    if (WEEK.toString().equalsIgnoreCase(name))
    {
      return WEEK;
    }
    if (MONTH.toString().equalsIgnoreCase(name))
    {
      return MONTH;
    }
    if (YEAR.toString().equalsIgnoreCase(name))
    {
      return YEAR;
    }
    return null;
  }

  /**
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString()
  {
    switch (getType())
    {
      case 10:
        return "MILLISECOND";
      case 11:
        return "SECOND";
      case 12:
        return "MINUTE";
      case 13:
        return "HOUR";
      case 20:
        return "DAY";
      case 30:
        return "WEEK";
      case 40:
        return "MONTH";
      case 50:
        return "YEAR";
      default:
        // The constructor is private and only the constants above call it, so no other code
        // reaches this branch.
        return "MILLISECOND";
    }
  }
  
  /**
   * Prepare a date according to this granularity and add a tolerance which replaces one least significant value<br><br>
   * @param date the date which gets the tolerance included
   * @param tolerance the tolerance
   * @return the ToleranceDate
   */
  public ToleranceDate prepareDate(Date date, int tolerance)
  {
    return new ToleranceDate(prepareDate(date), this, tolerance);
  }

  /**
   * Prepare a date according to this granularity. All less significant properties will be set to 0<br><br>
   * @param date the date to prepare
   * @return the result
   * 
   * @see #prepareMaxDate(Date)
   */
  public Date prepareDate(Date date)
  {
    // Calendar.getInstance uses the default time zone and locale, so the result depends on the JVM
    // settings.
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    // MILLISECOND falls to the default and returns the same instant.
    switch (getType())
    {
      case 11: // Seconds
        cal.set(Calendar.MILLISECOND, 0);
        break;
      case 12: // Minutes
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        break;
      case 13: // Hours
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        break;
      case 20: // Days
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        break;
      case 30: // Weeks
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        break;
      case 40: // Months
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_MONTH, 1);
        break;
      case 50: // Years
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_YEAR, 1);
        break;
      default:
        break;
    }
    return cal.getTime();
  }

  /**
   * Prepare the start date of the next granularity unit after the given date.<br><br>
   * 
   * @param date the date to prepare
   * @return the result
   * 
   * @see #prepareDate(Date)
   */
  public Date prepareMaxDate(Date date)
  {
    // Calendar is lenient by default, so pushing a field past its range rolls into the next unit.
    // At SECOND, 10:15:59.400 gives 10:16:00.000, and at DAY, 31 December gives 1 January of the
    // next year.
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    switch (getType())
    {
      case 11: // Seconds
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, cal.get(Calendar.SECOND) + 1);
        break;
      case 12: // Minutes
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 1);
        break;
      case 13: // Hours
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR, cal.get(Calendar.HOUR) + 1);
        break;
      case 20: // Days
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
        break;
      case 30: // Weeks
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 7);
        break;
      case 40: // Months
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        // The day is set to 1 before the month moves. In the other order, 31 January would become
        // 31 February and roll into March. December rolls into January of the next year.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
        break;
      case 50: // Years
        cal.set(Calendar.MILLISECOND, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.DAY_OF_YEAR, 1);
        cal.set(Calendar.YEAR, cal.get(Calendar.YEAR) + 1);
        break;        
      default:
        break;
    }
    return cal.getTime();
  }

  /**
   * Gets the max date in the same granularity which is less than one granularity level higher.<br><br>
   * 
   * @param date the date to prepare
   * @return the result
   * 
   * @see #prepareMaxDate(Date)
   */
  public Date getMaxDateInSameGranularity(Date date)
  {
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    switch (getType())
    {
      case 11: // Seconds
        cal.set(Calendar.MILLISECOND, 999);
        break;
      case 12: // Minutes
        cal.set(Calendar.MILLISECOND, 999);
        cal.set(Calendar.SECOND, 59);
        break;
      case 13: // Hours
        cal.set(Calendar.MILLISECOND, 999);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        break;
      case 20: // Days
        cal.set(Calendar.MILLISECOND, 999);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        break;
      case 30: // Weeks
        cal.set(Calendar.MILLISECOND, 999);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        cal.add(Calendar.DAY_OF_MONTH, 6);
        break;
      case 40: // Months
        cal.set(Calendar.MILLISECOND, 999);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.DAY_OF_MONTH, DateHelper.getInstance().getDaysInMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)));
        break;
      case 50: // Years
        cal.set(Calendar.MILLISECOND, 999);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.DAY_OF_MONTH, DateHelper.getInstance().getDaysInMonth(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH)));
        break;        
      default:
        break;
    }
    return cal.getTime();
  }
  
  /**
   * Gets the time difference in ms.
   * 
   * @param timestamp the timestamp
   * @param dateGranularity the granularity to compare
   * @return the difference between the date
   */
  public long getTimeDiff(Date timestamp, DateGranularity dateGranularity)
  {
    // Both dates are first truncated. Example: MINUTE.getTimeDiff(10:37:20, HOUR) compares
    // 10:37:00 with 10:00:00 and returns 2,220,000 ms (37 minutes). The subtraction is reversed
    // when dateGranularity is not the coarser one.
    Date date = prepareDate(timestamp);
    long current = date.getTime();
    Date parentDate = dateGranularity.prepareDate(date);
    long toCompare = parentDate.getTime();
    
    if(dateGranularity.getType() > getType())
    {
      return current - toCompare;
    }
    return toCompare - current;
  }

  /**
   * Inits the granularity
   * 
   * @param granularity Id of granularity
   */
  protected void initGranularity(int granularity)
  {
    switch (granularity)
    {
      case 10: // Milliseconds
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        break;
      case 11: // Seconds
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        break;
      case 12: // Minutes
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        break;
      case 13: // Hours
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH");
        break;
      case 20: // Days
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        break;
      case 30: // Weeks
        // W is the week in the month, so a WEEK date formats like 2024-03(2).
        dateFormat = new SimpleDateFormat("yyyy-MM(W)");
        break;
      case 40: // Months
        dateFormat = new SimpleDateFormat("yyyy-MM");
        break;
      case 50: // Years
        dateFormat = new SimpleDateFormat("yyyy");
        break;
      default:
        // An unknown code gets the DAY pattern.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        break;
    }
  }
}
