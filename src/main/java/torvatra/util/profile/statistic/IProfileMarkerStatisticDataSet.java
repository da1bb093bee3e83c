package torvatra.util.profile.statistic;

import torvatra.util.statistic.StatisticCounter;
import torvatra.util.statistic.aggregation.HistogramStatistic;

/**
 * The general statistical profile information.
 * 
 */
public interface IProfileMarkerStatisticDataSet
{
    /**
     * @return Returns the histogram
     */
    public HistogramStatistic<ProfileMarkerStatisticDataSet.ProfileDataIdentifier, Long> getHistogram();
    
    /**
     * @return Returns the statistic counter statistic data
     */
    public StatisticCounter getStatisticCounter();
}
