package torvatra.util;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ChristianHolidays provide all the information to calculate christian holidays and display them with internation translation.
 * 
 */
public class ChristianHolidays
{

  /** The resource bundle key for palmSunday */
  public static final String PALM_SUNDAY = "christianHoliday.palmSunday";

  /** The resource bundle key for goodFriday */
  public static final String GOODFRIDAY = "christianHoliday.goodFriday";

  /** The resource bundle key for easterSunday */
  public static final String EASTER_SUNDAY = "christianHoliday.easterSunday";

  /** The resource bundle key for easterMonday */
  public static final String EASTER_MONDAY = "christianHoliday.easterMonday";

  /** The resource bundle key for ascensionDay */
  public static final String ASCENSION_DAY = "christianHoliday.ascensionDay";

  /** The resource bundle key for whitSunday */
  public static final String WHIT_SUNDAY = "christianHoliday.whitSunday";

  /** The resource bundle key for whitMonday */
  public static final String WHIT_MONDAY = "christianHoliday.whitMonday";

  /** The resource bundle key for corpusChristi */
  public static final String CORPUS_CHRISTI = "christianHoliday.corpusChristi";

  /** The resource bundle key for christmas */
  public static final String CHRISTMAS = "christianHoliday.christmas";

  /** The resource bundle key for chritsmasDay */
  public static final String CHRISTMAS_DAY = "christianHoliday.chritsmasDay";

  /** The resource bundle key for boxingDay */
  public static final String BOXING_DAY = "christianHoliday.boxingDay";


  /** Singleton instance */
  private static Reference<ChristianHolidays> ref;

  /** The translations */
  private Map<Locale, Map<String, String>> translations;

  /**
   * Singleton constructor.
   */
  private ChristianHolidays()
  {
    // The translations are filled here, before getInstance hands the object out, so getDescription
    // never sees an empty map.
    init();
  }

  /**
   * Get the singleton instance of this class.
   * 
   * @return the instance
   */
  public static synchronized ChristianHolidays getInstance()
  {
    // Only a weak reference is kept. Once no caller holds the instance, the garbage collector may
    // clear it, and the next call builds a new one and runs init again. The method is synchronized
    // so two threads never build separate instances at the same time.
    ChristianHolidays instance = null;
    if (ref != null)
    {
      instance = ref.get();
    }
    if (instance == null)
    {
      instance = new ChristianHolidays();
      ref = new WeakReference<ChristianHolidays>(instance);
    }
    return instance;
  }

  /**
   * Calculates the easter sunday for a given year.
   * 
   * @param year the year to calculate
   * @return the easter sunday calculate from the given year
   */
  public Date getEasterSunday(int year)
  {
    // A .....= Year%19
    // B .....= Year%4
    // C .....= Year%7
    // D .....= (A*19+24)%30
    // E .....= (2*B+4*C+6*D+5)%7
    // DATE = (22+(E+D))
    // if DATE > 31 then DATE=DATE-31 & month = April
    // else month = March

    int a = year % 19;
    // Worked example for 2024: a = 10, b = 0, c = 1, d = 214 % 30 = 4, e = 33 % 7 = 5, day = 22 +
    // 9 = 31, so 31 March.
    int b = year % 4;
    int c = year % 7;
    int d = (a * 19 + 24) % 30;
    int e = (2 * b + 4 * c + 6 * d + 5) % 7;
    int day = 22 + (e + d);
    if (e == 6 && (d == 29 || (d == 28 && a > 10)))
    {
      day = day - 7;
    }
    // Months follow Calendar's zero-based numbering (2 = March), the same as the Calendar.DECEMBER
    // passed to createDate in getHolidays.
    int month = 2; // March
    // For 2025, d = 23 and e = 6, so day = 51, which becomes 51 - 31 = 20 April. Since d is at
    // most 29 and e at most 6, and the two exceptions above move 26 and 25 April back one week,
    // the result always lies between 22 March and 25 April.
    if (day > 31)
    {
      day = day - 31;
      month++; // April
    }
    return DateHelper.getInstance().createDate(year, month, day);
  }

  /**
   * Get all holidays from the current year.
   * 
   * @return the holidays from this year
   */
  public Map getHolidays()
  {
    Calendar cal = Calendar.getInstance();
    return getHolidays(cal.get(Calendar.YEAR));
  }

  /**
   * Get all holidays from the given year.
   * 
   * @param year the year for the holidays
   * 
   * @return a map with the corresponding dates and the key for the translation
   *         message
   */
  public Map<Date, String> getHolidays(int year)
  {
    Map<Date, String> dates = new NaturalOrderMap<Date, String>();
    Calendar cal = Calendar.getInstance();

    Date easterSunday = getEasterSunday(year);
    cal.setTime(easterSunday);
    // Movable feasts are offsets from Easter's day of year. With Easter between 22 March and 26
    // April, Easter - 7 and Easter + 60 stay inside the same year.
    int easterSundayDate = cal.get(Calendar.DAY_OF_YEAR);

    // The one Calendar is reused and each set replaces only the day, so every date keeps Easter
    // Sunday's time of day.
    cal.set(Calendar.DAY_OF_YEAR, easterSundayDate - 7);
    dates.put(cal.getTime(), PALM_SUNDAY);

    cal.set(Calendar.DAY_OF_YEAR, easterSundayDate - 2);
    dates.put(cal.getTime(), GOODFRIDAY);

    dates.put(easterSunday, EASTER_SUNDAY);

    cal.set(Calendar.DAY_OF_YEAR, easterSundayDate + 1);
    dates.put(cal.getTime(), EASTER_MONDAY);

    // Offsets of 39, 49, 50 and 60 days give the Thursday, Sunday, Monday and Thursday listed
    // here.
    cal.set(Calendar.DAY_OF_YEAR, easterSundayDate + 39);
    dates.put(cal.getTime(), ASCENSION_DAY);

    cal.set(Calendar.DAY_OF_YEAR, easterSundayDate + 49);
    dates.put(cal.getTime(), WHIT_SUNDAY);

    cal.set(Calendar.DAY_OF_YEAR, easterSundayDate + 50);
    dates.put(cal.getTime(), WHIT_MONDAY);

    cal.set(Calendar.DAY_OF_YEAR, easterSundayDate + 60);
    dates.put(cal.getTime(), CORPUS_CHRISTI);

    dates.put(DateHelper.getInstance().createDate(year, Calendar.DECEMBER, 24), CHRISTMAS);

    dates.put(DateHelper.getInstance().createDate(year, Calendar.DECEMBER, 25), CHRISTMAS_DAY);

    dates.put(DateHelper.getInstance().createDate(year, Calendar.DECEMBER, 26), BOXING_DAY);

    return dates;
  }

  /**
   * Gets the description for a holiday key to a specific locale
   * 
   * @param locale the locale
   * @param key the key for the holiday (use one of the constants)
   * 
   * @return the translation for the key at the given locale
   */
  public String getDescription(Locale locale, String key)
  {
    // Locale lookup is an exact match, so a locale with a country, such as Locale.GERMANY, finds
    // no entry and falls back to English. A null locale throws NullPointerException from
    // ConcurrentHashMap, and an unknown key returns null.
    Map<String, String> translation = translations.get(locale);
    if (translation == null)
    {
      translation = translations.get(Locale.ENGLISH);
    }
    return translation.get(key);
  }

  /**
   * Initialize the holidays translations.
   */
  private void init()
  {
    translations = new ConcurrentHashMap<Locale, Map<String, String>>();

    Map<String, String> germanTranslation = new ConcurrentHashMap<String, String>();
    germanTranslation.put(PALM_SUNDAY, "Palmsonntag");
    germanTranslation.put(GOODFRIDAY, "Karfreitag");
    germanTranslation.put(EASTER_SUNDAY, "Ostern");
    germanTranslation.put(EASTER_MONDAY, "Ostermontag");
    germanTranslation.put(ASCENSION_DAY, "Christi Himmelfahrt");
    germanTranslation.put(WHIT_SUNDAY, "Pfingsten");
    germanTranslation.put(WHIT_MONDAY, "Pfingstmontag");
    germanTranslation.put(CORPUS_CHRISTI, "Fronleichnam");
    germanTranslation.put(CHRISTMAS, "Weihnachten");
    germanTranslation.put(CHRISTMAS_DAY, "Weihnachtstag");
    germanTranslation.put(BOXING_DAY, "Weihnachtsfeiertag");
    translations.put(Locale.GERMAN, germanTranslation);

    Map<String, String> englishTranslation = new ConcurrentHashMap<String, String>();
    englishTranslation.put(PALM_SUNDAY, "Palm Sunday");
    englishTranslation.put(GOODFRIDAY, "Good Friday");
    englishTranslation.put(EASTER_SUNDAY, "Easter Sunday");
    englishTranslation.put(EASTER_MONDAY, "Easter Monday");
    englishTranslation.put(ASCENSION_DAY, "Ascension Day");
    englishTranslation.put(WHIT_SUNDAY, "Whit Sunday");
    englishTranslation.put(WHIT_MONDAY, "Whit Monday");
    englishTranslation.put(CORPUS_CHRISTI, "Corupus Christi");
    englishTranslation.put(CHRISTMAS, "Christmas");
    englishTranslation.put(CHRISTMAS_DAY, "Christmas Day");
    englishTranslation.put(BOXING_DAY, "Boxing Day");
    translations.put(Locale.ENGLISH, englishTranslation);
  }
}
