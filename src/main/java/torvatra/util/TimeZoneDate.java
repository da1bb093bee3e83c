package torvatra.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Little converter class to convert dates to/from timezones.
 */
public class TimeZoneDate implements Serializable
{
  // serialVersionUID
  private static final long serialVersionUID = 3258134673782486073L;

  /** The version id. */
  public final static String VERSION = "$Revision: 1.3 $";

  /** Default GMT name. */
  private static final String GMT = "GMT";

  /** Milli seconds per hour. */
  private static final int MILLIS_PER_HOUR = 3600000;

  /** Milli seconds per minute. */
  private static final int MILLIS_PRE_MINUTE = 60000;

  /** The (default) timestamp format. */
  public static final String DEFAULT_TIMESTAMP_FORMAT = "yyyy.MM.dd-HH:mm:ss.SSS";

  /** Default GMT time zone. (Don't modify!) */
  private TimeZone timeZoneGMT = TimeZone.getTimeZone("UTC");

  /**
   * Return the given date to the given time zone, based on the GMT.
   * <p>
   * <b>Attention</b> : Don't modify the given date, because the date parm is only internal modified. In case of error
   * the date is consistent.
   * 
   * @param date The source date, based on the system's time zone.
   * @param timeZone The target time zone.
   * @return Returns the converted date.
   */
  public Date calculateDateToTimeZone(Date date, TimeZone timeZone)
  {
    // Note: date.setTimezone(..) is not supported. So you have to divide with the correct timeZone.
    // Don't try something else.
    // calculate the correct date for given time zone
    long diff = timeZone.getOffset(date.getTime()) - TimeZone.getDefault().getOffset(date.getTime());

    // calculate the diff time
    return new Date(date.getTime() + diff);
  }

  /**
   * Return the given date to the given time zone, based on the GMT.
   * <p>
   * <b>Attention</b> : Don't modify the given date, because the date parm is only internal modified. In case of error
   * the date is consistent.
   * 
   * @param date The source date.
   * @param timeZone The source time zone.
   * @return Returns the converted date.
   */
  public Date calculateDateFromTimeZone(Date date, TimeZone timeZone)
  {
    // Note: date.setTimezone(..) is not supported. So you have to divide with the correct timeZone.
    // Don't try something else.
    // calculate the correct date for given time zone
    long diff = timeZone.getOffset(date.getTime()) - TimeZone.getDefault().getOffset(date.getTime());

    // calculate the diff time
    return new Date(date.getTime() - diff);
  }

  /**
   * Return the given date from the given time zone to the own (or given) one, based on GMT.
   * <p>
   * <b>Attention</b> : Don't modify the given calendar, because the calendar is only internal modified. In case of
   * error the calendar is consistent.
   * 
   * @param calendar The source calendar, based on the system's time zone.
   * @param timeZone The targte time zone.
   * @return Returns the converted date.
   */
  public Calendar calculateDate(Calendar calendar, TimeZone timeZone)
  {
    // change to time zone
    Calendar cal = calculateGMTDate(calendar);

    // switch to new time zone
    cal.setTimeZone(timeZone);

    // calculate timezone seconds
    cal.add(Calendar.MILLISECOND, cal.get(Calendar.ZONE_OFFSET));

    // calculate the daylight saving effects
    cal.add(Calendar.MILLISECOND, cal.get(Calendar.DST_OFFSET));

    // The instant moves by the target zone's total offset minus the default zone's. E.g. default
    // UTC and a target one hour ahead moves it by 3600000 ms. The caller's calendar is not
    // changed.
    return cal;
  }

  /**
   * Calculate the GMT timezone (time zone id 0).
   * <p>
   * <b>Attention</b> : Don't modify the given date, because the date parm is only internal modified. In case of error
   * the date is consistent.
   * 
   * @param date The source date.
   * @return Returns the converted date.
   */
  public Date calculateGMTDate(Date date)
  {
    // Only the instant of date is used; date itself is left unchanged and a new Date is returned.
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(date);
    return calculateGMTDate(calendar).getTime();
  }

  /**
   * Calculate the GMT timezone (time zone id 0).
   * <p>
   * <b>Attention</b> : Don't modify the given calendar, because the calendar is only internal modified. In case of
   * error the calendar is consistent.
   * 
   * @param calendar The source calendar.
   * @return Returns the converted date.
   */
  public Calendar calculateGMTDate(Calendar calendar)
  {
    // A fresh calendar in the default zone is used, so the caller's calendar is never changed and
    // its own zone is ignored. The offsets subtracted below are the default zone's.
    Calendar cal = Calendar.getInstance();
    cal.setTime(calendar.getTime());

    // This subtracts the default zone's raw offset, e.g. 3600000 ms for a zone one hour ahead. The
    // daylight offset below is then read at the already shifted instant.
    cal.add(Calendar.MILLISECOND, -1 * cal.get(Calendar.ZONE_OFFSET));

    // calculate the daylight saving effects
    cal.add(Calendar.MILLISECOND, -1 * cal.get(Calendar.DST_OFFSET));

    // change to time zone
    cal.setTimeZone(timeZoneGMT);

    // The zone (timeZoneGMT, which is UTC) is set last, so it keeps the shifted instant and only
    // changes how the fields are reported.
    return cal;
  }

  /**
   * Calculate the time difference between two given time zones.
   * 
   * @param timeZone1 The first time zone.
   * @param timeZone2 The second time zone.
   * @return Returns the time zone difference in milliseconds.
   */
  public static long getTimeZoneDifference(TimeZone timeZone1, TimeZone timeZone2)
  {
    // Both calendars share one instant, so both offsets are read at the same moment. Daylight
    // saving is therefore taken as of now, not as of any date later converted with the result.
    Date date = new Date();
    Calendar cal1 = Calendar.getInstance();
    cal1.setTime(date);
    // Setting the zone after the time keeps the instant and only changes which offsets get()
    // reports.
    cal1.setTimeZone(timeZone1);

    // calculate timezone seconds
    cal1.add(Calendar.MILLISECOND, -1 * cal1.get(Calendar.ZONE_OFFSET));

    // calculate the daylight saving effects
    cal1.add(Calendar.MILLISECOND, -1 * cal1.get(Calendar.DST_OFFSET));

    Calendar cal2 = Calendar.getInstance();
    cal2.setTime(date);
    cal2.setTimeZone(timeZone2);

    // calculate timezone seconds
    cal2.add(Calendar.MILLISECOND, -1 * cal2.get(Calendar.ZONE_OFFSET));

    // calculate the daylight saving effects
    cal2.add(Calendar.MILLISECOND, -1 * cal2.get(Calendar.DST_OFFSET));

    // Each calendar was moved back by its own zone's total offset, so the result is
    // offset(timeZone2) - offset(timeZone1). E.g. timeZone1 UTC and timeZone2 one hour ahead: (t -
    // 0) - (t - 3600000) = 3600000.
    return cal1.getTime().getTime() - cal2.getTime().getTime();
  }

  /**
   * Returns the offset of this time zone from GMT at the current time. If daylight saving time is in effect at the
   * current time, the offset value is adjusted with the amount of daylight saving.
   * 
   * @param timeZone The time zone.
   * @param fillupZeros If set to true, than the time parts will fillup with zeros (for sorting based on strings).
   * @return Returns the offset of this time zone from GMT (in the format +/-xx), or an empty string in case of an
   * empty timeZone.
   */
  public static String getTimeZoneInfo(TimeZone timeZone, boolean fillupZeros)
  {
    // A null zone yields an empty string rather than "GMT".
    if (timeZone == null)
    {
      return "";
    }

    char sign = '+';
    Calendar cal = Calendar.getInstance(timeZone);
    // This is the offset at the current moment, raw zone plus daylight saving. E.g. 3600000 +
    // 3600000 = 7200000 for a zone one hour ahead of GMT during summer time.
    int value = cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
    StringBuffer buffer = new StringBuffer();
    buffer.append(GMT);

    // The sign is split off so the hour math below works on a non-negative value, e.g. -18000000
    // becomes '-' and 18000000.
    if (value < 0)
    {
      sign = '-';
      value = -value;
    }

    // Only whole hours count here, e.g. 18000000 / 3600000 = 5 gives "GMT-5" without zero fill.
    // Below one hour, zero included, nothing is appended and the result stays plain "GMT".
    int num = value / MILLIS_PER_HOUR;
    if (num > 0)
    {
      buffer.append(sign);
      if ((fillupZeros) && (num < 10))
      {
        buffer.append('0');
      }
      buffer.append(num);
      num = value % MILLIS_PER_HOUR / MILLIS_PRE_MINUTE;
      if ((fillupZeros) && (num < 10))
      {
        buffer.append('0');
      }
      if (fillupZeros)
      {
        buffer.append(num);
      }
    }
    return buffer.toString();
  }
}
