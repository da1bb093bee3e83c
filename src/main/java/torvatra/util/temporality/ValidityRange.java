package torvatra.util.temporality;

import java.io.Serializable;
import java.util.Date;

/**
 * Default implementation of {@link IValidityRange}.
 */
public class ValidityRange implements IValidityRange, Serializable
{
    /** The serial version id */
    private static final long serialVersionUID = -4261783570924193380L;

    /**
     * The dates are kept as given and returned as is. Date is mutable, so later changes by a
     * caller show in the range.
     */
    private Date startDate;
    private Date endDate;

    /**
     * Constructor of a range that is open on both sides.
     */
    public ValidityRange()
    {
        // null on both sides means the range is open at start and end.
        this(null, null);
    }

    /**
     * Constructor.
     * 
     * @param startDate the start of the range, <code>null</code> for open
     * @param endDate the end of the range, <code>null</code> for open
     */
    public ValidityRange(Date startDate, Date endDate)
    {
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * {@inheritDoc}
     */
    public Date getStartDate()
    {
        return startDate;
    }

    /**
     * {@inheritDoc}
     */
    public void setStartDate(Date startDate)
    {
        this.startDate = startDate;
    }

    /**
     * {@inheritDoc}
     */
    public Date getEndDate()
    {
        return endDate;
    }

    /**
     * {@inheritDoc}
     */
    public void setEndDate(Date endDate)
    {
        this.endDate = endDate;
    }

    /**
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        // An open side prints as "null".
        return "[" + startDate + " - " + endDate + "]";
    }
}
