package torvatra.database;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import torvatra.logger.Logger;

/**
 * Helpers for values read from or written to a result set.
 */
public final class ResultSetUtil
{
    /** The class logger. */
    private static final Logger LOG = Logger.getLogger(ResultSetUtil.class);

    /**
     * No instances.
     */
    private ResultSetUtil()
    {
    }

    /**
     * Converts a timestamp into a plain date with the same milliseconds.
     * 
     * @param timestamp the timestamp or null
     * @return the date or null
     */
    public static Date getDate(Timestamp timestamp)
    {
        if (timestamp == null)
        {
            return null;
        }
        // A new date is built from the milliseconds, so later changes to the timestamp do not
        // reach it; nanoseconds finer than a millisecond are lost.
        return new Date(timestamp.getTime());
    }

    /**
     * Sets the milliseconds of the date to zero (the date is changed).
     * 
     * @param date the date or null
     * @param verbose true to log the change
     */
    public static void setMilisecondsToZero(Date date, boolean verbose)
    {
        if (date == null)
        {
            return;
        }
        // Only the millisecond field is cleared and all other fields are kept, e.g. 12:00:05.789
        // becomes 12:00:05.000.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();
        if (verbose && LOG.isDebugEnabled())
        {
            LOG.debug("Set milliseconds to zero: [" + date.getTime() + "] / [" + time + "].");
        }
        // The given date object is changed in place, so every holder of it sees the new time.
        date.setTime(time);
    }
}
