package torvatra.util;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * This class contains a simple date class, which does not contain any time value (unlike
 * Date.equals(Date), two dates of the same day with different times are equal).<br><br>
 * 
 */
public final class SimpleDate implements Comparable, Serializable
{

    /**
     * Serializable
     */
    private static final long serialVersionUID = 3256437019239790391L;

    /**
     * The version of this class.
     */
    public static final String VERSION = "$Revision: 1.14 $";

    /**
     * One day in ms
     */
    public static final long ONE_DAY = 1000 * 60 * 60 * 24;
    
    private Date date;

    /**
     * Equality, ordering and hashing use only day of year and year, computed once in init.
     */
    private int dayOfYear;

    private int year;

    /**
     * Create the object with the current date.
     */
    public SimpleDate()
    {
        init(new Date());
    }

    /**
     * Create the object.
     * 
     * @param date
     *            the date to set.
     */
    public SimpleDate(Date date)
    {
        init(date);
    }

    /**
     * Return the currently set date.
     * @return the date.
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * Set a new date.
     * 
     * @param date
     *            the new date.
     */
    public void setDate(Date date)
    {
        init(date);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        if (date != null)
        {
            return date.toString();
        }
        return super.toString();
    }
    
    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int PRIME = 1000003;
        int result = 0;
        // Built from the same two fields as equals, so equal dates share a hash code.
        result = PRIME * result + dayOfYear;
        result = PRIME * result + year;
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object oth)
    {
        if(this == oth)
        {
            return true;
        }
        if(oth == null)
        {
            return false;
        }
        SimpleDate other;
        // A plain Date argument is wrapped first, so a SimpleDate equals any Date on the same
        // calendar day.
        if(oth instanceof Date)
        {
            // CHECKSTYLE IGNORE AvoidDoubleCast FOR 1 LINE
            other = new SimpleDate((Date)oth);
        }
        else if(oth.getClass() != getClass())
        {
            return false;
        }
        else
        {
            other = (SimpleDate)oth;
        }
        if(dayOfYear != other.dayOfYear)
        {
            return false;
        }
        if(year != other.year)
        {
            return false;
        }
        return true;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
    public int compareTo(Object oth)
    {
        if(this == oth)
        {
            return 0;
        }
        // Null, and any argument that is neither Date nor SimpleDate, sorts before this date.
        if(oth == null)
        {
            return 1;
        }
        SimpleDate other;
        if(oth instanceof Date)
        {
            // CHECKSTYLE IGNORE AvoidDoubleCast FOR 1 LINE
            other = new SimpleDate((Date)oth);
        }
        else if(oth.getClass() != getClass())
        {
            return 1;
        }
        else
        {
            other = (SimpleDate)oth;
        }
        // Comparing the year before the day of year gives chronological order.
        if(year > other.year)
        {
            return 1;
        }
        if(year < other.year)
        {
            return -1;
        }
        if(dayOfYear > other.dayOfYear)
        {
            return 1;
        }
        if(dayOfYear < other.dayOfYear)
        {
            return -1;
        }
        return 0;
    }
    
    private void init(Date d)
    {
        // The day comes from the default time zone at init time, and a later zone change does not
        // recompute it.
        Calendar cal = Calendar.getInstance();
        // A null date throws NullPointerException here, before any field is written, so the object
        // keeps its previous state.
        cal.setTime(d);
        // The Date is stored without copying. Mutating it changes getDate but not the cached day
        // and year.
        this.date = d;

        dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        year = cal.get(Calendar.YEAR);
    }
}
