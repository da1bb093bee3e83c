package torvatra.util;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Helper class for Date specific stuff.
 *
 */
public class DateHelper
{
    /**
     * Difference between Jan01-1601 and Jan01-1970 in MilliSeconds
     */
	private static final long EPOCH_DIFF = 11644473600000L; 
	
    /** 
     * Offset in days between the 1900 based day count and Jan 1, 1970. 
     */ 
	private static final int DAYS_BETWEEN_1900_AND_1970 = 25569;
    
    /**
     * Definition of the number of days per month (without leap year). 
     */
    private static final int [] MONTH_DAYS = new int [] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    /** 
     * Singleton. 
     */
    private static DateHelper instance = new DateHelper();

    /**
     * Getter for the instance.
     * 
     * @return the DateHelper singleton.
     */
    public static DateHelper getInstance() {
        // The instance is created when the class is initialised. No constructor is declared, so
        // the public default constructor can still create further instances.
        return instance;
    }

    /**
     * Will calculate the number of days in the given date (year, month).
     * 
     * @param year the year.
     * @param month the month (0-based).
     * @return the number of days in the month.
     */
    public int getDaysInMonth(int year, int month) {
        // The month is 0-based and must lie in 0..11. Any other value throws
        // ArrayIndexOutOfBoundsException from the table lookup.
        int days = MONTH_DAYS[month];

        // get leap year:
        if (month == 1 && isLeapYear(year))
        {
            days++;
        }
        return days;
    }

    /**
     * Will return the week number of the given date.
     * 
     * @param date the date.
     * @return the week number.
     */
    public int getWeekOfYear(Date date) {
        Calendar cal = Calendar.getInstance();
        // A null date leaves the calendar on the current time, so the current week is returned.
        // Week numbering follows the first-day-of-week and minimal-days rules of the default
        // locale.
        if (date != null)
        {
            cal.setTime(date);
        }
        return cal.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * Check if it is a leap year or not.
     *  
     * @param year the year to check.
     * @return <code>true</code> if it is a leap year in the sense of the gregorian calendar.
     */
    public boolean isLeapYear(int year) {
        // A year is a leap year if it divides by 4 but not by 100, or if it divides by 400. So
        // 2024 and 2000 are leap years and 1900 is not. The rule is applied to any year, including
        // years before the Gregorian switch.
        if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Create a date object based on the given parameters.<br>
     * This method will ignore the time.
     * 
     * @param year the year.
     * @param month the month, jan = 0.
     * @param day the day of month.
     * @return the date.
     */
    public Date createDate(int year, int month, int day) {
        // All time fields are set to zero, so the result is local midnight of that day.
        return createTimeStamp(year, month, day, 0, 0, 0, 0);
    }

    /**
     * Create a date object based on the given parameters.<br>
     * This method will use the current hour, min and second of the current system time.
     * 
     * @param year the year.
     * @param month the month, jan = 0.
     * @param day the day of month.
     * @return the date.
     */
    public Date createTimeStamp(int year, int month, int day) {
        // Only hour, minute and second are taken from now. Milliseconds are always 0.
        Calendar cal = Calendar.getInstance();
        return createTimeStamp(
        		year, month, day,
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), 0);
    }

    /**
     * Create a date object based on the given parameters.
     * 
     * @param year the year.
     * @param month the month, jan = 0.
     * @param day the day of month.
     * @param hour the hour.
     * @param min minutes.
     * @param sec seconds.
     * @param miliSec milli seconds.
     * @return the date.
     */
    public Date createTimeStamp(int year, int month, int day, int hour, int min, int sec, int miliSec) {
        // The calendar starts at the current time in the default zone, and every field is then
        // overwritten. Calendar is lenient by default, so out-of-range values roll over. For
        // example, month 12 of 2023 becomes January 2024, and day 0 becomes the last day of the
        // previous month.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, sec);
        cal.set(Calendar.MILLISECOND, miliSec);
        
        return cal.getTime();
    }

    
    /**
     * Converts a double value to a date.<br>
     * The integer part is the day count (1900 based), the fraction is the time of the day,
     * e.g. 43831.104131944 is 2:30 a.m. on Jan. 1, 2020.
     * 
     * @param timeOfDay the time of day as a double value (such as 43831.104131944).
     * @return the date.
     */
    public Date convertTimeofdayToDate(double timeOfDay) {
    	// Only exactly zero is rejected. Any other value, including a negative one, is accepted.
    	if (timeOfDay == 0)
    	{
    		throw new IllegalArgumentException("Invalid time of day input data!");
    	}
    	// This is the fraction of the day. For example, 43831.75 gives 0.75.
    	double timeValue = timeOfDay - (long) timeOfDay; 
        // Days since Jan 1, 1970: 43831 - 25569 = 18262.
        long dateValue = (long) timeOfDay - DAYS_BETWEEN_1900_AND_1970;

    	// 18262 * 86400000 = 1577836800000 ms, which is midnight UTC on Jan 1, 2020. Only the
    	// year, month and day of this instant are used, read in UTC.
    	long miliseconds = dateValue * 24 * 60 * 60 * 1000;
    	Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
    	cal.setTime(new Date(miliseconds));
    	
    	// Hour, minute and second are truncated and the leftover fraction carries into the next
    	// unit; the milliseconds are rounded, and 1000 rolls over into the next second. For
    	// example, 0.75 * 24 = 18.0 gives 18:00:00.000.
    	double val = timeValue * 24;
    	int hour = (int)val;
    	val = 60 * (val - hour);
    	int min = (int) val;
    	val = 60 * (val - min);
    	int sec = (int) val;
    	val = 1000 * (val - sec);
    	
        // The date comes from the UTC-based day count, while hour, minute, second and millisecond
        // are applied as local time.
        return createTimeStamp(
        		cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                hour, min, sec, (int) Math.round(val));
    }

    /**
     * Getting the date as double.
     * 
     * @param date the date.
     * @return the time of the day.
     */
    public double convertDateToTimeofday(Date date) {
    	if (date == null)
    	{
    		throw new IllegalArgumentException("Invalid input date!");
    	}
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The local time of day is built as a fraction of 24 hours, from the innermost unit
        // outward. For example, 06:00:00.000 gives 0.25 and 18:00 gives 0.75.
        double value = (cal.get(Calendar.MILLISECOND) / 1000.0);
        value += cal.get(Calendar.SECOND);
        value = value / 60;
        value += cal.get(Calendar.MINUTE);
        value = value / 60;
        value += cal.get(Calendar.HOUR_OF_DAY);
        value = value / 24;
        
        // The zone offset is added to the UTC epoch ms, the local time of day in ms is subtracted,
        // and the rest is divided into days. roundToLong absorbs the floating point error.
        double dateValue = RoundUtil.getInstance().roundToLong((cal.getTime().getTime()
        		+ cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET) - value * 24 * 60 * 60 * 1000)
        		/ (24 * 60 * 60 * 1000));
    	// This shifts the 1970 based day count back to the 1900 based one, the counterpart of the
    	// subtraction in convertTimeofdayToDate. For example, 18262 + 25569 = 43831.
    	dateValue += DAYS_BETWEEN_1900_AND_1970;
    	return dateValue + value;
    }

    // filetime : 64-bit signed integer value
    // (highDateTime << 32) + (unsigned int)lowDateTime

    /**
     * Converts Windows FILETIME (64-bit value representing the number of 100-nanosecond intervals 
     * since January 1, 1601 (UTC)) to java date:
     * 
     * @see http://support.microsoft.com/kb/167296/en-us
     * 
     * @param high the high order bytes.
     * @param low the low order bytes.
     * @return the corresponding date.
     */
    public Date filetimeToDate(final int high, final int low)
    {
        // Combine the low and high bytes to a 64-Bit Value.
        // Please note, that the lower bytes are signed values.
        // so make sure, to use the full 32bit value!
	    long filetime = ((long)high) << 32 | (low & 0xFFFFFFFFL);

        // we have 100-nanosecond intervals
        // First convert to milli seconds (divide by 10000).
	    final long msSince16010101 = filetime / 10000L;
        
        // The difference is the number of milliseconds from Jan 1 1601 to Jan 1 1970 (0101 base date)
        final long msSince19700101 = msSince16010101 - EPOCH_DIFF;

        // java dates are milliseconds since 1/1/1970
        final java.util.Date date = new java.util.Date(msSince19700101);
        // The division by 10000 truncates toward zero, so sub-millisecond ticks are dropped. The
        // mask on the low word keeps a negative int from sign-extending over the high word.
        return date;
    }
    
    /**
     * Converts a Date to a FileTime:
     * @see http://support.microsoft.com/kb/167296/en-us
     * 
     * @param date the date to encode.
     * @return the corresponding filetime.
     */
    public long dateToFileTime(final java.util.Date date) {
        // java dates are milliseconds since 1/January/1970
        
        final long msSince19700101 = date.getTime();

        // The difference is the number of milliseconds from Jan 1 1601 to Jan 1 1970 (0101 base date)
        final long msSince16010101 = msSince19700101 + EPOCH_DIFF;
                
        // we have 100-nanosecond intervals
        // 1ms   = 10000 intervals of 100 nanoseconds
        final long filetime = (msSince16010101) * 10000;

        // One ms is 10000 ticks. For example, Jan 1, 1970 UTC (0 ms) encodes as 11644473600000 *
        // 10000 = 116444736000000000. A null date throws NullPointerException at getTime.
        return filetime;
    }
    
    /**
     * Will convert a time given as a 8 byte string (little endian) to a date. 
     * 
     * @param data the data to convert.
     * @return the corresponding date.
     */
    public Date convertFileTime(ByteArray data)
    {
    	// Bytes 4..8 become the high word and bytes 0..4 the low word. This matches the order in
    	// which convertFileTime(Date) appends them: low word first.
    	return convertFileTime(data.toByteArray(4, 8), data.toByteArray(0, 4));
    }

    /**
     * Will convert a time given as two 4 byte strings (little endian) to a date. 
     * 
     * @param highBytes the high order bytes.
     * @param lowBytes the low order bytes.
     * @return the corresponding date.
     */
    public Date convertFileTime(ByteArray highBytes, ByteArray lowBytes)
    {
        // Each 4-byte group is read into one int. A negative low word is handled by the mask in
        // filetimeToDate.
        int highValue = ByteArray.toInteger(highBytes.toBytes());
        int lowValue = ByteArray.toInteger(lowBytes.toBytes());

        Date date = filetimeToDate(highValue, lowValue);
        
		// The decoded instant is passed through TimeZoneDate.calculateGMTDate before it is
		// returned.
		TimeZoneDate timezoneDate = new TimeZoneDate();
		return timezoneDate.calculateGMTDate(date);
    }

    /**
     * Will convert a given date to a filetime byte array.
     * 
     * @param date the date to convert.
     * @return the bytes of the corresponding filetimedate.
     **/
    public ByteArray convertFileTime(Date date) {
    	// convert date to GMT:
		TimeZoneDate timezoneDate = new TimeZoneDate();
    	// transform to from GMT:
		long diff = date.getTime() - timezoneDate.calculateGMTDate(date).getTime();
    	// Before encoding, the date is shifted by the difference between itself and
    	// calculateGMTDate(date).
    	Date convertedDate = new Date(date.getTime() + diff);

    	long filetime = dateToFileTime(convertedDate);

    	// Now convert the long back to the high - order and low - order 32 bits
        // First the high - order 32 bits.
        int high = (int) ((filetime >> 32) & 0xFFFFFFFFL);

        // Now the low - order 32 bits.
        int low = (int) (filetime & 0xFFFFFFFFL);

        // Now convert the int values to byte arrays.
        ByteArray data = new ByteArray();
        // The low-order word is appended before the high-order word, giving the 8-byte layout that
        // convertFileTime(ByteArray) reads back. The masks take bits 0..31 and 32..63 of filetime.
        data.append(ByteArray.toBytes(low));
        data.append(ByteArray.toBytes(high));
        
        return data;
    }

    /**
     * Reads a date in the form DD.MM.YYYY hh:mm:ss or
     * {@link #parseDate(String, String)} where the date and time is separated by an '@', 'T' (XML standard) or a space.
     * 
     * @param date the date to parse.
     * @return the corresponding date or <code>null</code> if no date is defined.
     * @throws IllegalArgumentException if the date is not parsable.
     */
    public Date parseDate(String date) {
        // Separators are tried in the order '@', then 'T', then a space. A separator at index 0 is
        // ignored. A 'T' anywhere after the first character selects the 'T' split when no '@' is
        // present. A null input reaches parseDate(date, " ") and gives null.
        if (date != null && date.indexOf('@') > 0)
        {
            return parseDate(date, "@");
        }
        else if (date != null && date.indexOf('T') > 0)
        {
            return parseDate(date, "T");
        }
        return parseDate(date, " ");
    }

    /**
     * Reads a date in the form DD.MM.YYYY hh:mm:ss where the date and time is separated by the given time separator.
     * 
     * @param date the date to parse.
     * @param timeSeparator the separator between date and time.
     * @return the corresponding date or <code>null</code> if no date is defined.
     * @throws IllegalArgumentException if the date is not parsable.
     */
    public Date parseDate(String date, String timeSeparator)
    {
        Date retVal = null;

        // Null, empty or blank input gives null rather than an exception.
        if (date != null && date.trim().length() != 0)
        {
            Calendar cal = Calendar.getInstance();
            // Any field missing from the input keeps the current date or time value; only
            // milliseconds default to 0. For example, "06.05.2004" keeps the current hour, minute
            // and second.
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            int hour = cal.get(Calendar.HOUR_OF_DAY);
            int minute = cal.get(Calendar.MINUTE);
            int second = cal.get(Calendar.SECOND);
            int miliSecond = 0;

            // check if we have a date and/or time:
            String dayStr = date;
            String hourStr = null;
                        
            int idx = date.indexOf(timeSeparator);
            // The split happens only at the first separator. When the separator is at index 0, the
            // whole string is treated as the date part.
            if (idx > 0)
            {
                dayStr = date.substring(0, idx);
                hourStr = date.substring(idx + 1);
            }
            List<String> splitList;
            String dateSep;
            // '.' takes precedence over '-'. If neither occurs after index 0, the date part is not
            // parsed and today's date is kept.
            if (dayStr.indexOf('.') > 0)
            {
                dateSep = ".";
            }
            else
            {
                dateSep = "-";
            }

            if (dayStr.indexOf(dateSep) > 0)
            {
                splitList = StringHelper.splitAsList(dayStr, dateSep);
                // Fewer than three parts throws. Parts after the third are ignored.
                if (splitList == null || splitList.size() <= 0 || splitList.size() < 3)
                {
                    throw new IllegalArgumentException("Invalid start date!");
                }
                else
                {
                    // convert strings to numbers:
                    try
                    {
                        // The order is day, month, year, and the month is converted to the 0-based
                        // Calendar month. For example, "06.05.2004" gives day 6, month 4, year
                        // 2004.
                        day = Integer.parseInt(splitList.get(0));
                        month = Integer.parseInt(splitList.get(1)) - 1;
                        year = Integer.parseInt(splitList.get(2));
                    }
                    catch (NumberFormatException e)
                    {
                        throw new IllegalArgumentException("Invalid start date: " + dayStr);
                    }
                }
            }
            // A first field above 31 is taken as the year. "2004.05.06" first parses as day 2004,
            // year 6, and is swapped to year 2004, day 6. The month stays in the middle, so the
            // accepted form is YYYY.MM.DD.
            if (day > 31)
            {
                // we got a special format 'YYYY.MM.DD':
                int y = year;
                year = day;
                day = y;
            }

            if (hourStr != null)
            {
                if (hourStr.indexOf(':') > 0)
                {
                    splitList = StringHelper.splitAsList(hourStr, ":");
                    if (splitList == null || splitList.size() <= 0 || splitList.size() < 1)
                    {
                        throw new IllegalArgumentException("Invalid start time: " + hourStr);
                    }
                    else
                    {
                        // convert strings to numbers:
                        try
                        {
                            hour = Integer.parseInt(splitList.get(0));
                            minute = Integer.parseInt(splitList.get(1));
                            // Once a time with ':' is given, seconds and milliseconds default to 0
                            // instead of the current values.
                            second = 0; // default value
                            miliSecond = 0;
                            if (splitList.size() > 2)
                            {
                                String secStr = splitList.get(2);
                                if (secStr.indexOf('.') > 0)
                                {
                                    splitList = StringHelper.splitAsList(secStr, ".");
                                    second = Integer.parseInt(splitList.get(0));
                                    if (splitList.size() > 1)
                                    {
                                        // The fraction is read as tenths, hundredths and
                                        // thousandths, so "15.5" and "15.500" both give 500 ms;
                                        // further digits are dropped.
                                        miliSecond = Integer.parseInt((splitList.get(1) + "000").substring(0, 3));
                                    }
                                }
                                else
                                {
                                    second = Integer.parseInt(secStr);
                                }
                            }
                        }
                        catch (NumberFormatException e)
                        {
                            throw new IllegalArgumentException("Invalid start time: " + hourStr);
                        }
                    }
                }
                else
                {
                    // convert strings to numbers:
                    try
                    {
                        // A time without ':' is read as whole hours only. For example, "14" gives
                        // 14:00:00.000.
                        hour = Integer.parseInt(hourStr);
                        minute = 0; // default value
                        second = 0; // default value
                        miliSecond = 0;
                    }
                    catch (NumberFormatException e)
                    {
                        throw new IllegalArgumentException("Invalid start time: " + hourStr);
                    }
                }
            }
            // increase two digit year: (i.e. 04 -> 2004, 87 -> 2087)
            if (year < 100)
            {
                // Any year below 100, including 0, is mapped into 2000..2099.
                year += 2000;
            }
            // Values are not range-checked here. The lenient calendar rolls them over, so
            // "31.04.2004" becomes May 1.
            retVal = createTimeStamp(year, month, day, hour, minute, second, miliSecond);
        }
        return retVal;
    }

    /**
     * Returns a string representation of the given date for use in XML and other exchange formats.
     * <br>The format looks like: dd.MM.yyyy@HH:mm:ss
     * 
     * @param date the date.
     * @return Returns the <code>String</code> or an empty string if the date is <code>null</code>.
     */
    public String toDateString(Date date) {
    	return toDateString(date, "@");
    }

    /**
     * Returns a string representation of the given date for use in XML and other exchange formats.
     * <br>The format looks like: dd.MM.yyyyCHH:mm:ss, where "C" character is a field seperator (sep).
     * 
     * @param date the date.
     * @param sep the separator between date and time.
     * @return Returns the <code>String</code> or an empty string if the date is <code>null</code>.
     */
    public String toDateString(Date date, String sep) {
    	// sep is quoted in the pattern, so it is always written literally.
    	SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy"
    			+ (sep.isEmpty() ? "" : "'" + sep.replace("'", "''") + "'") + "HH:mm:ss");
        if (date == null)
        {
            return "";
        }
        // The date is formatted in the default time zone. Milliseconds are not written, so
        // parseDate on the result gives back whole seconds.
        return "" + format.format(date);
    }

    /**
     * Converts a <code>LocalDateTime</code> api to the corresponding epoche seconds.
     * 
     * @param dateToConvert the date and time.
     * @return the epoche seconds in the system default time zone.
     */
    public long convertToEpoche(LocalDateTime dateToConvert) {
        // For a local time inside a daylight-saving gap, the zone rules move it forward. Inside an
        // overlap, the earlier offset is used.
        return dateToConvert.atZone(ZoneId.systemDefault()).toEpochSecond();
    }
    /**
     * Converts a <code>LocalDateTime</code> api to the corresponding <code>Date</code> api.
     * 
     * @param dateToConvert the date and time.
     * @return the corresponding date.
     */
    public Date convertToLocalDateTime(LocalDateTime dateToConvert) {
        // use the system default time zone
        Instant instant = dateToConvert.atZone(ZoneId.systemDefault()).toInstant();
        //Date instance
        return Date.from(instant);
    }

    /**
     * Converts a <code>Date</code> to a <code>LocalDateTime</code> api.
     * 
     * @param dateToConvert the date and time.
     * @return the corresponding LocalDateTime.
     */
    public LocalDateTime convertToLocalDateTime(Date dateToConvert) {
        // This uses the system default zone, the same zone as
        // convertToLocalDateTime(LocalDateTime), so the two methods map between each other except
        // across daylight-saving gaps and overlaps.
        return LocalDateTime.ofInstant(dateToConvert.toInstant(), ZoneId.systemDefault());
     }
    
    /**
     * Will create a list of 7 dates (day 0 = sunday -> day 6 = saturday)
     * of the week the given date belongs to.
     *  
     * @param startDate the date to use.
     * @return the list with the days. 
     */
    public List<Date> getWeekDays(Date startDate)
    {
        List<Date> result = new ArrayList<Date>();

        // get the first day of the week (based on the given date (startDate)):
        Calendar cal = Calendar.getInstance();
        cal.setTime(startDate);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK); // 1=sunday, 7=saturday
        // This is the number of days back to Sunday, whatever first day of week the locale uses.
        // For example, Wednesday (4) steps back 3 days.
        int startDay = dayOfWeek - 1; // number of days since sunday -> we start with sunday
        if (startDay > 0)
        {
            // A DAY_OF_YEAR below 1 rolls into the previous year because the calendar is lenient.
            // For example, Tuesday Jan 2 steps back to Sunday Dec 31.
            cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) - startDay);
        }
        
        // now add the next days:
        for (int i = 1; i <= 7; i++)
        {
            // The time of day of startDate is kept in all seven dates. getTime creates a new Date
            // each time, so the list entries do not share an object.
            result.add(cal.getTime());            
            // Past the last day of the year, the lenient calendar rolls into January.
            cal.set(Calendar.DAY_OF_YEAR, cal.get(Calendar.DAY_OF_YEAR) + 1);
        }
        
        return result;
    }
    
    /**
     * The callback interface.
     * 
     * @see DateHelper#traverseCalendar(CalendarCallback, Date, Date)
     */
    public interface CalendarCallback {

        /**
         * Creates a year entry.
         * 
         * @param year the year to create.
         */
        public void createYearEntry(int year);
        
        /**
         * Creates a month entry of the given year.
         * 
         * @param year the year to use.
         * @param month the month to create.
         */
        public void createMonthEntry(int year, int month);
        
        /**
         * Creates a day entry for the given year, month.
         * 
         * @param year the year.
         * @param month the month.
         * @param day the day of the month to create.
         */
        public void createDayEntry(int year, int month, int day);
        
        /**
         * Creates a hour entry for the given year, month, day, ....
         * 
         * @param year the year.
         * @param month the month.
         * @param day the day of month.
         * @param hour the hour to create.
         */
        public void createHourEntry(int year, int month, int day, int hour);
       
        /**
         * Creates a minute entry for the given year, month, day, hour, ....
         * 
         * @param year the year.
         * @param month the month.
         * @param day the day of month.
         * @param hour the hour.
         * @param min the min. 
         */
        public void createMinuteEntry(int year, int month, int day, int hour, int min);

        /**
         * Creates a second entry for the given year, month, day, hour, min, ....
         * 
         * @param year the year.
         * @param month the month.
         * @param day the day of month.
         * @param hour the hour.
         * @param min the min. 
         * @param sec the current second.
         */
        public void createSecondEntry(int year, int month, int day, int hour, int min, int sec);
    }

    /**
     * Traverse the given time period and call the call back method for each
     * year, month, day, hour, minute, second of the given time period.
     * 
     * @param callback the call back methods to execute.
     * @param startDate the start date of the time period.
     * @param endDate the end date of the time period.
     */
    public void traverseCalendar(CalendarCallback callback, Date startDate, Date endDate)
    {
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);

        // Fields are read in the default time zone, and milliseconds are ignored. Months are
        // passed to the callback 0-based and days 1-based. If startYear is after endYear, no
        // callback is made.
        int startYear = startCal.get(Calendar.YEAR);
        int endYear = endCal.get(Calendar.YEAR);

        int startMonth = startCal.get(Calendar.MONTH);
        int endMonth = endCal.get(Calendar.MONTH);

        int startDay = startCal.get(Calendar.DAY_OF_MONTH);
        int endDay = endCal.get(Calendar.DAY_OF_MONTH);

        int startHour = startCal.get(Calendar.HOUR_OF_DAY);
        int endHour = endCal.get(Calendar.HOUR_OF_DAY);

        int startMin = startCal.get(Calendar.MINUTE);
        int endMin = endCal.get(Calendar.MINUTE);

        int startSec = startCal.get(Calendar.SECOND);
        int endSec = endCal.get(Calendar.SECOND);

        int iterateMonth;
        int maxEndMonth;
        int iterateDay;
        int maxEndDay;
        int iterateHour;
        int maxEndHour;
        int iterateMin;
        int maxEndMin;
        int iterateSec;
        int maxEndSec;
        
        // the first and last unit of each level is limited by the start and end date:
        for (int year = startYear; year <= endYear; year++)
        {
            iterateMonth = 0;
            maxEndMonth = 11;
            if (year == startYear)
            {
                iterateMonth = startMonth;
            }
            if (year == endYear)
            {
                maxEndMonth = endMonth;
            }
            for (int month = iterateMonth; month <= maxEndMonth; month++)
            {
                iterateDay = 1;
                // Months between the first and last one run to their full length, with February
                // checked for leap years.
                maxEndDay = DateHelper.getInstance().getDaysInMonth(year, month);
                if (year == startYear && month == startMonth)
                {
                    iterateDay = startDay;
                }
                if (year == endYear && month == endMonth)
                {
                    maxEndDay = endDay;
                }
                // Bounds are inclusive at every level. A period from 00:00:00 to 23:59:59 on one
                // day produces 86400 second callbacks.
                for (int day = iterateDay; day <= maxEndDay; day++)
                {
                    iterateHour = 0;
                    maxEndHour = 23;
                    if (year == startYear && month == startMonth && day == startDay)
                    {
                        iterateHour = startHour;
                    }
                    if (year == endYear && month == endMonth && day == endDay)
                    {
                        maxEndHour = endHour;
                    }
                    for (int hour = iterateHour; hour <= maxEndHour; hour++)
                    {
                        iterateMin = 0;
                        maxEndMin = 59;
                        if (year == startYear && month == startMonth && day == startDay
                            && hour == startHour)
                        {
                            iterateMin = startMin;
                        }
                        if (year == endYear && month == endMonth && day == endDay
                            && hour == endHour)
                        {
                            maxEndMin = endMin;
                        }
                        for (int minute = iterateMin; minute <= maxEndMin; minute++)
                        {
                            iterateSec = 0;
                            maxEndSec = 59;
                            if (year == startYear && month == startMonth && day == startDay
                                && hour == startHour && minute == startMin)
                            {
                                iterateSec = startSec;
                            }
                            if (year == endYear && month == endMonth && day == endDay
                                && hour == endHour && minute == endMin)
                            {
                                maxEndSec = endSec;
                            }
                            for (int sec = iterateSec; sec <= maxEndSec; sec++)
                            {
                                // Callbacks come child-first: all seconds of a minute, then that
                                // minute, and so on up. A year entry comes only after all its
                                // months.
                                callback.createSecondEntry(year, month, day, hour, minute, sec);
                            }
                            callback.createMinuteEntry(year, month, day, hour, minute);
                        }
                        callback.createHourEntry(year, month, day, hour);
                    }
                    callback.createDayEntry(year, month, day);
                }
                callback.createMonthEntry(year, month);
            }
            callback.createYearEntry(year);
         }
    }
}
