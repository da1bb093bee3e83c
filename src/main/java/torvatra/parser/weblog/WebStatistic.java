package torvatra.parser.weblog;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import torvatra.util.statistic.StatisticCounter;

/**
 * Statistic of a group of web log records: the number of requests, the response times, the bytes
 * sent and the most recent records (as many as the cache size).
 * 
 */
public class WebStatistic implements Cloneable, Serializable
{
	private static final long serialVersionUID = -8301265243781950316L;

	private String name = null;
	private int cacheSize = 0;
	/** The response times in nanoseconds. */
	private StatisticCounter responseTimeStatistic = null;
	private long bytes = 0L;
	/** The most recent records, oldest first. */
	private LinkedList<WebLogData> lastRequests = null;

	/**
	 * Creates an empty statistic.
	 * 
	 * @param name the name of the statistic.
	 * @param cacheSize how many of the most recent records are kept (0 or less for none).
	 */
	public WebStatistic(String name, int cacheSize)
	{
		this.name = name;
		this.cacheSize = cacheSize;
		// Counter and list are created by clear(), so they are never null after construction.
		clear();
	}

	/**
	 * Removes all data.
	 */
	public void clear()
	{
		// clear() keeps the name and the cache size.
		responseTimeStatistic = new StatisticCounter();
		bytes = 0L;
		lastRequests = new LinkedList<WebLogData>();
	}

	/**
	 * Adds a record.
	 * 
	 * @param data the record.
	 */
	public void add(WebLogData data)
	{
		if (data == null)
		{
			return;
		}
		// The response time counter also supplies the request count returned by getCounter().
		responseTimeStatistic.add(data.getResponseTime());
		bytes += data.getBytes();
		remember(data);
	}

	/**
	 * Adds the data of another statistic; its recent records count as more recent than these.
	 * 
	 * @param statistic the other statistic.
	 */
	public void add(WebStatistic statistic)
	{
		// An empty statistic is skipped, so the min and max of an empty counter never enter the
		// merge.
		if ((statistic == null) || (statistic.getCounter() == 0))
		{
			return;
		}
		StatisticCounter o = statistic.responseTimeStatistic;
		StatisticCounter c = responseTimeStatistic;
		// When this statistic is empty, the other's values are taken as they are, for the same
		// reason.
		if (c.getCounter() == 0)
		{
			responseTimeStatistic = new StatisticCounter(o.getCounter(), o.getMinValue(), o.getMaxValue(), o.getSum(), o.getSquareSum());
		}
		else
		{
			// Counts, sums and square sums add up, while min and max combine. Example: {2, min 5,
			// max 9, sum 14} plus {1, min 3, max 3, sum 3} gives {3, 3, 9, 17}.
			responseTimeStatistic = new StatisticCounter(c.getCounter() + o.getCounter(), Math.min(c.getMinValue(), o.getMinValue()),
			                                             Math.max(c.getMaxValue(), o.getMaxValue()), c.getSum() + o.getSum(),
			                                             c.getSquareSum() + o.getSquareSum());
		}
		bytes += statistic.bytes;
		// The other's records are appended after these. Beyond this statistic's cache size, the
		// oldest of these are dropped first.
		for (WebLogData data : statistic.lastRequests)
		{
			remember(data);
		}
	}

	/**
	 * Keeps a record as the most recent one, dropping the oldest beyond the cache size.
	 * 
	 * @param data the record.
	 */
	private void remember(WebLogData data)
	{
		if (cacheSize <= 0)
		{
			return;
		}
		lastRequests.add(data);
		while (lastRequests.size() > cacheSize)
		{
			lastRequests.removeFirst();
		}
	}

	/**
	 * Returns the name. 
	 * @return see above.
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * Returns the number of requests. 
	 * @return see above.
	 */
	public long getCounter()
	{
		return responseTimeStatistic.getCounter();
	}

	/**
	 * Returns the statistic of the response times (nanoseconds). 
	 * @return see above.
	 */
	public StatisticCounter getResponseTimeStatistic()
	{
		return responseTimeStatistic;
	}

	/**
	 * Returns the number of bytes sent. 
	 * @return see above.
	 */
	public long getBytes()
	{
		return bytes;
	}

	/**
	 * Returns the most recent records, oldest first. 
	 * @return see above.
	 */
	public List<WebLogData> getLastRequests()
	{
		return lastRequests;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = (name == null) ? 0 : name.hashCode();
		result = prime * result + cacheSize;
		// Only values that equals also compares are used, so equal statistics get equal hash
		// codes.
		result = prime * result + Long.hashCode(getCounter());
		result = prime * result + Long.hashCode(responseTimeStatistic.getSum());
		result = prime * result + Long.hashCode(bytes);
		result = prime * result + lastRequests.hashCode();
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
		if ((obj == null) || (getClass() != obj.getClass()))
		{
			return false;
		}
		WebStatistic other = (WebStatistic) obj;
		StatisticCounter c = responseTimeStatistic;
		StatisticCounter o = other.responseTimeStatistic;
		return ((name == null) ? (other.name == null) : name.equals(other.name)) && (cacheSize == other.cacheSize)
			&& (c.getCounter() == o.getCounter()) && (c.getMinValue() == o.getMinValue()) && (c.getMaxValue() == o.getMaxValue())
			&& (c.getSum() == o.getSum()) && (c.getSquareSum() == o.getSquareSum()) && (bytes == other.bytes)
			&& lastRequests.equals(other.lastRequests);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StatisticCounter c = responseTimeStatistic;
		// Nanoseconds divided by 1,000,000 give milliseconds, e.g. 2,500,000 ns shows as 2.5.
		return name + ": requests=" + c.getCounter() + ", bytes=" + bytes + ", response time (ms) min=" + (c.getMinValue() / 1000000D)
			+ ", max=" + (c.getMaxValue() / 1000000D) + ", avg=" + (c.getAverage() / 1000000D);
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#clone()
	 */
	@Override
	public WebStatistic clone()
	{
		try
		{
			WebStatistic inst = (WebStatistic) super.clone();
			StatisticCounter c = responseTimeStatistic;
			// The clone gets its own counter and list, so adding to it leaves this statistic
			// unchanged. The records themselves are shared.
			inst.responseTimeStatistic = new StatisticCounter(c.getCounter(), c.getMinValue(), c.getMaxValue(), c.getSum(), c.getSquareSum());
			inst.lastRequests = new LinkedList<WebLogData>(lastRequests);
			return inst;
		}
		catch (CloneNotSupportedException e)
		{
			throw new InternalError("Could not clone object " + getClass().getName() + ": " + e.getMessage(), e);
		}
	}
}
