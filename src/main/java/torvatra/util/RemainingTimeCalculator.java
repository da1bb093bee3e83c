package torvatra.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;

import torvatra.logger.Logger;
import torvatra.util.formatter.TimeDifferenceFormatter;

/**
 * Remaining time calculator<br><br>
 */
public class RemainingTimeCalculator
{
    private static Logger log = Logger.getLogger(RemainingTimeCalculator.class);

    // ----------------------------------------------------------------------------------
    
    private Date startTimestamp;        
    private Date endTimestamp;        
    private TimeDifferenceFormatter timeDifferenceFormatter = new TimeDifferenceFormatter();
    private NumberFormat formatter = new DecimalFormat("#0.0");
    
    /**
     * Create an empty object.
     */
    public RemainingTimeCalculator()
    {
        this(null);
    }

    /**
     * Create an object with the given start time.
     * @param startTime the currently start time of the task.
     */
    public RemainingTimeCalculator(Date startTime)
    {
        this.startTimestamp = startTime;
        this.endTimestamp = null;
    }
    
    
    /**
     * Start calculation.
     */
    public void start()
    {
        // Clearing the end timestamp makes the calculate methods estimate again instead of
        // returning the recorded end.
        this.startTimestamp = new Date();
        this.endTimestamp = null;
    }

    /**
     * End calculation.
     */
    public void end()
    {
        endTimestamp = new Date();
    }

    /**
     * Calculate the end time.
     * @param percentage the given percentage.
     * @return the calculated end time.
     */
    public Date calculateEndTime(double percentage)
    {
        return calculateEndTime(Calendar.getInstance().getTime(), percentage);        
    }
    
    /**
     * Calculate the end time.
     * @param timestamp the current timestamp.
     * @param inputPercentage the given percentage.
     * @return the calculated end time.
     */
    public Date calculateEndTime(Date timestamp, double inputPercentage)
    {
        // After end(), the recorded end time is returned whatever the arguments are.
        if (endTimestamp != null)
        {
            return endTimestamp;
        }
        // With no start time, the first call's timestamp becomes the start. Elapsed time is then
        // zero and the estimate equals the start.
        if (startTimestamp == null)
        {
            this.startTimestamp = timestamp;
            this.endTimestamp = null;
        }
        double percentage = inputPercentage;
        // Values above 100 are clamped. Values of zero or below are not adjusted.
        if (percentage > 100)
        {
            percentage = 100;
        }

        long now = timestamp.getTime();
        long diff = now - this.startTimestamp.getTime();

        // 10 seconds till 10% = 100 seconds till 100%
        long totalTime = RoundUtil.getInstance().roundToLong((diff / percentage) * 100); 
        // Total time is measured from the start. At 30000 ms elapsed and 25%, the total is 120000
        // ms, so the end is start plus 120000 ms.
        Date result = new Date(totalTime + this.startTimestamp.getTime());
        log.debug("Calculate end time (" + formatter.format(percentage) + "%): " + timeDifferenceFormatter.formatAsString(totalTime) + " -> " + DateHelper.getInstance().toDateString(result) + " (elapsed time: " + timeDifferenceFormatter.formatAsString(diff) + ")");
        return result;
    }
    
    /**
     * Calculate the remaining time.
     * @param percentage the given percentage.
     * @return the calculated remaining time.
     */
    public long calculateRemainingTime(double percentage)
    {
        return calculateRemainingTime(Calendar.getInstance().getTime(), percentage);
    }

    /**
     * Calculate the remaining time.
     * @param timestamp the current timestamp.
     * @param inputPercentage the given percentage.
     * @return the calculated remaining time.
     */
    public long calculateRemainingTime(Date timestamp, double inputPercentage)
    {
        long remainingTime = 0;
        long now = timestamp.getTime();
        double percentage = inputPercentage;
        if (percentage > 100)
        {
            percentage = 100;
        }
        Date endTime;
        long diff = 0;
        long totalTime = 0;

        // After end(), the remaining, elapsed and total times stay 0 and are logged as 0.
        if (endTimestamp == null)
        {
            // This call may set startTimestamp, so elapsed time must be read after it.
            endTime = calculateEndTime(timestamp, percentage);
            diff = now - this.startTimestamp.getTime();
            
            totalTime = endTime.getTime() - this.startTimestamp.getTime(); 
            // For example, 120000 ms total minus 30000 ms elapsed leaves 90000 ms.
            remainingTime = totalTime - diff;
        }
        else
        {
            endTime = endTimestamp;
        }
        
        log.debug("Calculate remaining time (" + formatter.format(percentage) + "%): " + timeDifferenceFormatter.formatAsString(remainingTime) + " (elapsed time: " + timeDifferenceFormatter.formatAsString(diff) + ", guessed end time: " + timeDifferenceFormatter.formatAsString(totalTime)  + " -> " + DateHelper.getInstance().toDateString(endTime) + ")");
        return remainingTime;
    }
}
