/*
 * Checks date, text and byte utilities against hand-worked results. The date part covers parsing
 * several formats, leap years, Easter and the holiday map in date order, Windows file times,
 * durations, time zone texts and granularity rounding. The text part covers "{}" parameters with
 * escapes and "${...}" property expansion, including an unclosed placeholder guarded by a timeout.
 * The byte part covers a byte diff, a serialization round trip and the priority list. Each test
 * builds its own input and shares no state.
 */
package torvatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.junit.Test;

/**
 * Job "Date, text and byte utilities": the first commit's utilities give their documented results on chosen
 * input, with the core classes (ByteArray, StringHelper, NaturalOrderMap, ...) under them.
 */
public class DateTextByteUtilitiesTest
{
    /**
     * Dates: parsing, leap years, Easter and the holidays in their order, file times, durations and zone texts.
     */
    @Test
    public void dates()
    {
        DateHelper helper = DateHelper.getInstance();
        Calendar cal = Calendar.getInstance();
        // The day.month.year form with a full time, read back field by field through a `Calendar`.
        cal.setTime(helper.parseDate("06.05.2004 13:14:15"));
        assertEquals(Arrays.asList(2004, Calendar.MAY, 6, 13, 14, 15),
                     Arrays.asList(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
                                   cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND)));
        // the YYYY.MM.DD form and the two digit year
        assertEquals(helper.createDate(2004, Calendar.MAY, 6), helper.parseDate("2004.05.06 00:00"));
        // Dashes, an "@" between date and time, and the two-digit year 04 read as 2004.
        assertEquals(helper.createDate(2004, Calendar.MAY, 6), helper.parseDate("06-05-04@00:00"));
        // 2000 is divisible by 400 and so a leap year; 1900 is divisible by 100 but not 400, so it
        // is not.
        assertEquals(29, helper.getDaysInMonth(2000, Calendar.FEBRUARY));
        assertEquals(28, helper.getDaysInMonth(1900, Calendar.FEBRUARY));

        Date now = new Date(1700000000000L);
        assertEquals(now, helper.convertFileTime(helper.convertFileTime(now)));
        // File time counts 100-nanosecond ticks from 1601-01-01, so the Java epoch maps to
        // 116444736000000000.
        assertEquals(116444736000000000L, helper.dateToFileTime(new Date(0)));

        ChristianHolidays holidays = ChristianHolidays.getInstance();
        assertEquals(helper.createDate(2024, Calendar.MARCH, 31), holidays.getEasterSunday(2024));
        assertEquals(helper.createDate(2025, Calendar.APRIL, 20), holidays.getEasterSunday(2025));
        // the two exceptions of the Gauss rule
        assertEquals(helper.createDate(2076, Calendar.APRIL, 19), holidays.getEasterSunday(2076));
        assertEquals(helper.createDate(2049, Calendar.APRIL, 18), holidays.getEasterSunday(2049));
        Map<Date, String> h = holidays.getHolidays(2024);
        // The values come out in date order, from Palm Sunday to Boxing Day.
        List<String> keys = new ArrayList<String>(h.values());
        assertEquals(Arrays.asList(ChristianHolidays.PALM_SUNDAY, ChristianHolidays.GOODFRIDAY,
                                   ChristianHolidays.EASTER_SUNDAY, ChristianHolidays.EASTER_MONDAY,
                                   ChristianHolidays.ASCENSION_DAY, ChristianHolidays.WHIT_SUNDAY,
                                   ChristianHolidays.WHIT_MONDAY, ChristianHolidays.CORPUS_CHRISTI,
                                   ChristianHolidays.CHRISTMAS, ChristianHolidays.CHRISTMAS_DAY,
                                   ChristianHolidays.BOXING_DAY), keys);
        // Easter 2024 falls on 31 March; Whit Monday is 50 days later, on 20 May.
        assertEquals(ChristianHolidays.WHIT_MONDAY, h.get(helper.createDate(2024, Calendar.MAY, 20)));

        // Months here are 0-based: 0 is January, 11 December and 4 May.
        Duration year = new Duration(helper.createDate(2024, 0, 1), helper.createDate(2024, 11, 31));
        Duration may = new Duration(helper.createDate(2024, 4, 1), helper.createDate(2024, 4, 31));
        assertTrue(year.isInDuration(may));
        assertFalse(may.isInDuration(year));
        // The whole year compares as greater than May.
        assertEquals(1, year.compareTo(may));

        // With `true` the offset is written as four digits of hours and minutes; with `false` as
        // hours only, without a leading zero.
        assertEquals("GMT-0500", TimeZoneDate.getTimeZoneInfo(TimeZone.getTimeZone("GMT-05:00"), true));
        assertEquals("GMT-5", TimeZoneDate.getTimeZoneInfo(TimeZone.getTimeZone("GMT-05:00"), false));
        assertEquals("GMT+0530", TimeZoneDate.getTimeZoneInfo(TimeZone.getTimeZone("GMT+05:30"), true));
        // From +01:00 to +03:00 the difference is 2 hours, 7200000 ms.
        assertEquals(2 * 3600000L, TimeZoneDate.getTimeZoneDifference(TimeZone.getTimeZone("GMT+01:00"),
                                                                      TimeZone.getTimeZone("GMT+03:00")));
    }

    /**
     * Granularities on an afternoon time start at midnight of their unit, and the XML 'T' separator is written.
     */
    @Test
    public void granularityAndSeparator()
    {
        DateHelper helper = DateHelper.getInstance();
        Date d = helper.createTimeStamp(2024, Calendar.MARCH, 14, 15, 30, 0, 0);
        // The afternoon time 15:30 is moved back to midnight of its day, and for `MONTH` to the
        // first of the month.
        assertEquals(helper.createDate(2024, Calendar.MARCH, 14), DateGranularity.DAY.prepareDate(d));
        assertEquals(helper.createDate(2024, Calendar.MARCH, 1), DateGranularity.MONTH.prepareDate(d));
        // `prepareMaxDate` for `YEAR` gives midnight on the first day of the next year.
        assertEquals(helper.createDate(2025, Calendar.JANUARY, 1), DateGranularity.YEAR.prepareMaxDate(d));
        // The given separator replaces the blank between date and time.
        assertEquals("14.03.2024T15:30:00", helper.toDateString(d, "T"));
    }

    /**
     * An unclosed placeholder around a closed one at the end of the input ends the expansion.
     */
    @Test(timeout = 10000)
    public void unclosedPlaceholderEnds()
    {
        Properties prop = new Properties();
        prop.setProperty("port", "8080");
        // The closed "${port}" is expanded to 8080, and the unclosed "${b" stays as text; the
        // timeout fails the test if the expansion never ends.
        assertEquals("a${b8080", new PropertyByteArrayExpander(prop, false).expand("a${b${port}"));
    }

    /**
     * Text: "{}" parameters with escapes, and "${...}" properties through the byte parser.
     */
    @Test
    public void textExpansion()
    {
        ParameterExpander pe = ParameterExpander.getInstance();
        // "\{}" is printed as "{}" and takes no parameter, so the second "{}" gets 2.
        assertEquals("a=1, b={}, c=2", pe.expand("a={}, b=\\{}, c={}", new Object[] {1, 2}));
        // Surplus parameters are appended without a separator: 1 fills "{}" and 2 follows, giving
        // "x 12".
        assertEquals("x 12", pe.expand("x {}", new Object[] {1, 2}));
        // A "{}" with no parameter left stays as it is.
        assertEquals("1 {}", pe.expand("{} {}", new Object[] {1}));

        Properties prop = new Properties();
        prop.setProperty("host", "example");
        prop.setProperty("port", "8080");
        PropertyByteArrayExpander expander = new PropertyByteArrayExpander(prop, false);
        // "${HOST}" finds the property "host", so names match ignoring case; the unknown "${path}"
        // is left unchanged.
        assertEquals("http://example:8080/${path}", expander.expand("http://${HOST}:${port}/${path}"));
    }

    /**
     * Bytes and objects: diff of two byte arrays, serialize round trip, and the priority list order.
     *
     * @throws Exception on error
     */
    @Test
    public void bytesAndObjects() throws Exception
    {
        Diff diff = new Diff("bytes");
        diff.diff("abcd".getBytes(), "abXcd".getBytes());
        assertEquals(1, diff.getDifferences().count());
        DiffEntry e = diff.getDifferences().getDiffEntry(0);
        // Inserting "X" at position 2 gives an empty first range 2-2 and the range 2-3 in the
        // second array, with exclusive ends.
        assertEquals(Arrays.asList(2, 2, 2, 3), Arrays.asList(e.getStart1(), e.getEnd1(), e.getStart2(), e.getEnd2()));
        assertNull(e.getBuffer1());
        assertEquals(new ByteArray("X"), e.getBuffer2());
        // The same `Diff` object is reused, and the new comparison replaces the earlier
        // differences.
        diff.diff(new ByteArray("same"), new ByteArray("same"));
        assertTrue(diff.getDifferences().isEmpty());

        NaturalOrderMap<String, Integer> map = new NaturalOrderMap<String, Integer>();
        map.put("z", 1);
        map.put("a", 2);
        Object copy = SerializeObject.getInstance().deSerialize(SerializeObject.getInstance().serialize(map));
        // The copy keeps insertion order "z" before "a" rather than sorting.
        assertEquals(Arrays.asList("z", "a"), ((NaturalOrderMap<?, ?>)copy).keySet());

        // The asserted order puts priority 1 ahead of 3.
        PriorityList<String> list = new PriorityList<String>(3);
        list.addLast("low", 3);
        list.addLast("high", 1);
        // `addFirst` puts "urgent" before "high", which shares priority 1.
        list.addFirst("urgent", 1);
        assertEquals(Arrays.asList("urgent", "high", "low"), list.getAll());
        assertEquals("urgent", list.removeFirst());
        // `removeLast` takes "low" from the lowest priority, leaving only "high".
        assertEquals("low", list.removeLast());
        assertEquals(1, list.size());
    }
}
