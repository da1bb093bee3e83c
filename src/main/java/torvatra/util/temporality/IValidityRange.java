package torvatra.util.temporality;

import java.util.Date;

/**
 * A time range from a start date to an end date; a missing date leaves that side open.
 */
public interface IValidityRange
{
    /**
     * @return the start of the range, <code>null</code> if open
     */
    Date getStartDate();

    /**
     * @param startDate the start of the range, <code>null</code> for open
     */
    void setStartDate(Date startDate);

    /**
     * @return the end of the range, <code>null</code> if open
     */
    Date getEndDate();

    /**
     * @param endDate the end of the range, <code>null</code> for open
     */
    void setEndDate(Date endDate);
}
