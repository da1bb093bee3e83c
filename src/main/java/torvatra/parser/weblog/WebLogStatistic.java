/*
 * Sorts web log records into five request statistics: one each for status below 400, 400 to 499,
 * and 500 and above, one for every counted record, and one for records slower than a threshold.
 * Single records come in through add(WebLogData). Whole statistics are merged with
 * add(WebLogStatistic), which widens the time window and merges the buckets pair by pair. The
 * start and last-update times mark the period the data covers, and clear empties all buckets and
 * restarts that period. clone gives the copy its own cloned buckets instead of sharing them.
 */
package torvatra.parser.weblog;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import torvatra.util.statistic.IStatisticCounter;

/**
 * Statistic data about the web log file.
 * 
 */
public class WebLogStatistic implements IStatisticCounter<WebLogStatistic>, Cloneable, Serializable
{
    /** The date formatter. */
	private static SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy@HH:mm:ss");
	
	private static final long serialVersionUID = -2926371692456032165L;

	/** The start request time (milliseconds since 01.01.1970).*/
	private long startMeasuring = 0L;
    /** The last update time (milliseconds since 01.01.1970).*/
    private long lastUpdate = 0L;
    
    private String name = null;
    /**
     * Limit in milliseconds for the long-runs bucket. A value of zero or less turns that bucket
     * off, as add checks it before testing any record.
     */
    private long longRunThreshold = 0L;
    
    /**
     * Each accepted record goes into one of the three status buckets, always into the summary, and
     * into the long-runs bucket only when it exceeds the threshold.
     */
    private WebStatistic clientErrorStatus = null;
    private WebStatistic serverErrorStatus = null;
    private WebStatistic successfulStatus = null;
    private WebStatistic summaryStatus = null;
    private WebStatistic longRunsStatus = null;
    
    public WebLogStatistic(String name, long longRunThreshold, int cacheSize)
    {
    	this.name = name;
    	this.startMeasuring = System.currentTimeMillis();
    	this.longRunThreshold = longRunThreshold; // milliseconds * 1000000 = nano seconds!
    	// -1 means that nothing has been added yet. A merge takes the larger value, so any real
    	// update time replaces it.
    	this.lastUpdate = -1;
    	
    	longRunsStatus = new WebStatistic("LONG RUNS", cacheSize);
    	summaryStatus = new WebStatistic("SUMMARY", cacheSize);
    	clientErrorStatus = new WebStatistic("CLIENT ERRORS", cacheSize);
    	serverErrorStatus = new WebStatistic("SERVER ERRORS", cacheSize);
    	successfulStatus = new WebStatistic("SUCCESSFUL REQUESTS", cacheSize);
    }
    
    /**
     * Returns the name of this statistic object.
     * 
     * @return see above.
     */
    public String getName()
    {
        return name;
    }
    
	/** {@inheritDoc}*/
	public void clear()
	{
		clientErrorStatus.clear();
		serverErrorStatus.clear();
		successfulStatus.clear();
		summaryStatus.clear();
		longRunsStatus.clear();
    	// Unlike the constructor, clear sets lastUpdate to the current time instead of -1.
    	this.startMeasuring = System.currentTimeMillis();
    	this.lastUpdate = System.currentTimeMillis();
	}
	
	/** 
	 * Adds the current web log data to the statistic. 
	 * @param data the data to add.
	 */
	public void add(WebLogData data)
	{
		// Records with status -1 or with no from-link are dropped completely. They change no
		// bucket and do not move lastUpdate.
		if (data.getStatus() == -1)
		{
			return;
		}
		if (data.getFromLink() == null)
		{
		    return;
		}
		
		// Ranges are chosen by upper bound: 302 counts as successful, 404 as client error, and 503
		// as server error. Any status below 400 falls in the successful bucket.
		if (data.getStatus() < 400)
		{
			successfulStatus.add(data);
		}
		else if (data.getStatus() < 500)
		{
			clientErrorStatus.add(data);
		}
		else
		{
			serverErrorStatus.add(data);
		}
		
		if (longRunThreshold > 0)
		{
		    // The response time is divided by 1,000,000 as a double, so fractions are kept. With a
		    // threshold of 500, a response time of 750,000,000 gives 750.0 and counts as a long
		    // run. 500,000,000 gives exactly 500.0 and does not, because the test is strictly
		    // greater.
		    if ( (data.getResponseTime() > 0) && ((data.getResponseTime() / 1000000D) > longRunThreshold))
		    {
		        longRunsStatus.add(data);
		    }
		}
		
		summaryStatus.add(data);

		// The update time is the wall-clock time of the add, not a time taken from the record.
		lastUpdate = System.currentTimeMillis();
	}
	
	/** {@inheritDoc}*/
	public void add(WebLogStatistic data)
	{
		if (data == null)
		{
			return;
		}
		
		// The merged window covers both inputs. For example, starts of 1000 and 800 give 800, and
		// last updates of -1 and 5000 give 5000. The name and the long-run threshold are not
		// merged, so this instance keeps its own.
		startMeasuring = Math.min(startMeasuring, data.startMeasuring);
		lastUpdate = Math.max(lastUpdate, data.lastUpdate);
		
		// Buckets are merged category by category, so long runs from the other statistic only
		// reach this long-runs bucket, never the status buckets.
		longRunsStatus.add(data.longRunsStatus);
		successfulStatus.add(data.successfulStatus);
		clientErrorStatus.add(data.clientErrorStatus);
		serverErrorStatus.add(data.serverErrorStatus);
		summaryStatus.add(data.summaryStatus);
	}

	/**
	 * Returns the start measure time. 
	 * @return see above.
	 */
	public long getStartMeasuring()
	{
		return startMeasuring;
	}

	/**
	 * Returns the time of the last update. 
	 * @return see above.
	 */
	public long getLastUpdate()
	{
		return lastUpdate;
	}
	
	/**
	 * Returns the statistic for requests with successful HTTP status (e.g. 200). 
	 * @return see above.
	 */
	public WebStatistic getSuccessfulStatusStatistic()
	{
		return successfulStatus;
	}

	/**
	 * Returns the statistic for requests with client HTTP status (e.g. 4**). 
	 * @return see above.
	 */
	public WebStatistic getClientStatusStatistic()
	{
		return clientErrorStatus;
	}
	
	/**
	 * Returns the statistic for requests with server HTTP status (e.g. 5**). 
	 * @return see above.
	 */
	public WebStatistic getServerStatusStatistic()
	{
		return serverErrorStatus;
	}
	
	/**
	 * Returns the statistic for requests which have a long running time. 
	 * @return see above.
	 */
	public WebStatistic getLongRunsStatistic()
	{
	    return longRunsStatus;
	}
	
	/**
	 * Returns the statistic for all requests (including successful, server and client requests). 
	 * @return see above.
	 */
	public WebStatistic getSummaryStatistic()
	{
		return summaryStatus;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        // Uses the same fields that equals compares, timestamps included. Two statistics with the
        // same counts but different start or update times therefore differ.
        result = prime * result + ((clientErrorStatus == null) ? 0 : clientErrorStatus.hashCode());
        result = prime * result + (int) (lastUpdate ^ (lastUpdate >>> 32));
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + (int) (longRunThreshold ^ (longRunThreshold >>> 32));
        result = prime * result + ((serverErrorStatus == null) ? 0 : serverErrorStatus.hashCode());
        result = prime * result + (int) (startMeasuring ^ (startMeasuring >>> 32));
        result = prime * result + ((successfulStatus == null) ? 0 : successfulStatus.hashCode());
        result = prime * result + ((summaryStatus == null) ? 0 : summaryStatus.hashCode());
        result = prime * result + ((longRunsStatus == null) ? 0 : longRunsStatus.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        WebLogStatistic other = (WebLogStatistic) obj;
        // Equality requires the same timestamps, threshold and name as well as equal buckets. Two
        // statistics built from the same records at different moments are not equal.
        if (lastUpdate != other.lastUpdate)
        {
            return false;
        }
        if (longRunThreshold != other.longRunThreshold)
        {
            return false;
        }
        if (name == null)
        {
            if (other.name != null)
            {
                return false;
            }
        }
        else if (!name.equals(other.name))
        {
            return false;
        }
        if (clientErrorStatus == null)
        {
            if (other.clientErrorStatus != null)
            {
                return false;
            }
        }
        else if (!clientErrorStatus.equals(other.clientErrorStatus))
        {
            return false;
        }
        if (serverErrorStatus == null)
        {
            if (other.serverErrorStatus != null)
            {
                return false;
            }
        }
        else if (!serverErrorStatus.equals(other.serverErrorStatus))
        {
            return false;
        }
        if (startMeasuring != other.startMeasuring)
        {
            return false;
        }
        if (successfulStatus == null)
        {
            if (other.successfulStatus != null)
            {
                return false;
            }
        }
        else if (!successfulStatus.equals(other.successfulStatus))
        {
            return false;
        }
        if (summaryStatus == null)
        {
            if (other.summaryStatus != null)
            {
                return false;
            }
        }
        else if (!summaryStatus.equals(other.summaryStatus))
        {
            return false;
        }
        if (longRunsStatus == null)
        {
            if (other.longRunsStatus != null)
            {
                return false;
            }
        }
        else if (!longRunsStatus.equals(other.longRunsStatus))
        {
            return false;
        }
        return true;
    }

    /* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// Both times use the shared "dd.MM.yyyy@HH:mm:ss" formatter, so a lastUpdate of -1 prints
		// as a moment just before the epoch. The buckets print in this order: successful, client
		// errors, server errors, long runs, summary.
		return ("" +
				name 
				+ "(START:" + formatter.format(new Date(startMeasuring)) + "/ UPDATE:"
				+ formatter.format(new Date(lastUpdate)) + "): \n" + successfulStatus.toString()
				+ "\n"
				+ "\n" + clientErrorStatus.toString()
				+ "\n"
				+ "\n" + serverErrorStatus.toString()
				+ "\n"
				+ "\n" + longRunsStatus.toString()
				+ "\n"
				+ "\n" + summaryStatus.toString());
	}

    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public WebLogStatistic clone()
    {
        WebLogStatistic inst = null;
        
        try
        {
            // super.clone copies the primitive fields and the bucket references. The code below
            // replaces each bucket with its own clone, so the copy does not share bucket objects
            // with this one.
            inst = (WebLogStatistic)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // The class implements Cloneable, so Object.clone will not throw here. If it ever did,
            // the exception would be rethrown as an InternalError that keeps the original stack
            // trace.
            InternalError ex =  new InternalError("Could not clone object " + getClass().getName() + ": " + e.getMessage());
            ex.setStackTrace(e.getStackTrace());
            throw ex;
        }
        
        inst.name = name;
        inst.startMeasuring = startMeasuring;
        inst.lastUpdate = lastUpdate;
        inst.longRunThreshold = longRunThreshold;
        if (clientErrorStatus != null)
        {
            inst.clientErrorStatus = clientErrorStatus.clone();
        }
        if (serverErrorStatus != null)
        {
            inst.serverErrorStatus = serverErrorStatus.clone();
        }
        if (successfulStatus != null)
        {
            inst.successfulStatus = successfulStatus.clone();
        }
        if (summaryStatus != null)
        {
            inst.summaryStatus = summaryStatus.clone();
        }
        if (longRunsStatus != null)
        {
            inst.longRunsStatus = longRunsStatus.clone();
        }

        return inst;
    }
	
	
}
