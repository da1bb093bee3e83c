package torvatra.util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Duration of date object.
 */
public class Duration implements Comparable, Serializable, Cloneable
{
    /** 
     * The serial version UID.
     */
    private static final long serialVersionUID = -5628824841029559828L;

    /**
     * The date format.
     */
    private SimpleDateFormat dateFormat;
    
    /**
     * The start of the duration.
     */
    private Date start;

    /**
     * The end of the duration.
     */
    private Date end;

    /**
     * Defaut constructor.
     * @param start the start of the duration (may be <code>null</code>)
     * @param end the end of the duration (may be <code>null</code>)
     */
    public Duration(Date start, Date end)
    {
        this.start = start;
        this.end = end;
    }

    /**
     * Returns the start of the duration.
     * @return the date.
     */
    public Date getStart()
    {
        return this.start;
    }
    
    /**
     * Returns the end of the duration.
     * @return the date.
     */
    public Date getEnd()
    {
        return this.end;
    }
    
    /**
     * Checks if this duration is before the given duration.
     * @param d the duration to compare.
     * @return <code>true</code> if this duration is before the given duration.
     */
    public boolean before(Duration d)
    {
        // Only start dates are compared here, while after compares only end dates. A null start or
        // end throws NullPointerException.
        return getStart().before(d.getStart());
    }

    /**
     * Checks if this duration is after the given duration.
     * @param d the duration to compare.
     * @return <code>true</code> if this duration is after the given duration.
     */
    public boolean after(Duration d)
    {
        return getEnd().after(d.getEnd());
    }
    
    /**
     * Checks if the given duration is in this duration (equal bounds included).
     * @param duration the duration to check.
     * @return <code>true</code> if the given duration is in this duration.
     */
    public boolean isInDuration(Duration duration)
    {
        // Both bounds are inclusive, so a duration is in itself. A null date on either side throws
        // NullPointerException.
        if (getStart().getTime() <= duration.getStart().getTime() && getEnd().getTime() >= duration.getEnd().getTime())
        {
            return true;
        }
        return false;
    }

    /**
     * Generates the hash code from this date.
     * @see java.lang.Object#hashCode()
     */
    @Override
	public int hashCode()
    {
        final int prime = 31;
        int hashCode = 1;
        // The same fields as equals are used, with the same null handling, so equal durations get
        // equal hash codes.
        hashCode = prime * hashCode + ((start == null) ? 0 : start.hashCode());
        hashCode = prime * hashCode + ((end == null) ? 0 : end.hashCode());
        
        return hashCode;
    }
    
    /**
     * Checks, if the duration is the same.
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
	public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null)
        {
            return false;
        }
        if (o.getClass() != getClass())
        {
            return false;
        }
        
        Duration castedObj = (Duration) o;
        return (start == null ? castedObj.start == null : start.equals(castedObj.start)) &&
               (end == null ? castedObj.end == null : end.equals(castedObj.end));
    }
    
    /**
     * Returns the string representation of this date.
     * @see java.lang.Object#toString()
     */
    @Override
	public String toString()
    {
        if (dateFormat == null)
        {
            // The formatter is created on first use and then kept. A clone made afterwards shares
            // this formatter with the original.
            dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss.SSS");
        }
        StringBuffer buffer = new StringBuffer();
        
        buffer.append("[Duration:");
        buffer.append(" start: ");
        buffer.append(start == null ? null : dateFormat.format(start));
        buffer.append(" end: ");
        buffer.append(end == null ? null : dateFormat.format(end));
        buffer.append("]");

        return buffer.toString();
    }

    /**
     * Cloning this duration.
     * @see java.lang.Object#clone()
     */
    @Override
	public Object clone()
    {
        Duration inst;
       try
        {
            inst = (Duration)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            InternalError ex = new InternalError("Could not clone object " + getClass().getName() + ": " + e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
        // super.clone copied only references. Copying the dates means changing one clone's dates
        // leaves the original's dates untouched.
        inst.start = (start == null ? null : (Date)inst.start.clone());
        inst.end = (end == null ? null : (Date)inst.end.clone());
        return inst;
    }

    /**
     * Compares this date to the other one.
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    @Override
	public int compareTo(Object oth)
    {
        if (this == oth)
        {
            return 0;
        }
        if (oth == null)
        {
            return 1;
        }
        if (oth.getClass() != getClass())
        {
            return 1;
        }
        Duration other = (Duration)oth;
        
        // Past equality, end dates are compared first. The result is 1 when this end is after the
        // other end. Equal ends are ordered by their start dates, with a null start first, and -1
        // is returned otherwise. Null or another class gives 1.
        if (equals(other))
        {
            return 0;
        }
        if (after(other))
        {
            return 1;
        }
        if (getEnd().equals(other.getEnd()))
        {
            if (getStart() == null)
            {
                return -1;
            }
            if (other.getStart() == null)
            {
                return 1;
            }
            return getStart().compareTo(other.getStart());
        }
        return -1;
    }
}
