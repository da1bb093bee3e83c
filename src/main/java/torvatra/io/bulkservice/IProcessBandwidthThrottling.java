package torvatra.io.bulkservice;

import torvatra.util.statistic.StatisticCounter;

/**
 * Limits the number of records per second a transfer thread processes.
 */
public interface IProcessBandwidthThrottling
{
    /**
     * Called once per processed record: sleeps if the bandwidth is exceeded.
     */
    void bandwidthCheck();

    /**
     * Returns the bandwidth in records per second, -1 for no limit.
     *
     * @return the bandwidth
     */
    long getBandwidth();

    /**
     * Sets the bandwidth in records per second, -1 (or any value &lt;= 0) for no limit.
     *
     * @param bandwidth the bandwidth
     */
    void setBandwidth(long bandwidth);

    /**
     * Sets the interval (ms) over which the bandwidth is measured.
     *
     * @param updateInterval the update interval
     */
    void setUpdateInterval(int updateInterval);

    /**
     * Returns the statistic of the sleep times (ms).
     *
     * @return the statistic
     */
    StatisticCounter getSleepStatisticCounter();

    /**
     * Returns the statistic of the measured bandwidth (records per second).
     *
     * @return the statistic
     */
    StatisticCounter getBandwidthStatisticCounter();
}
