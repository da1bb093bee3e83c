/*
 * Records the timing values of one profile marker in two forms at once: a histogram, and a counter
 * of count, minimum, maximum, sum and square sum. The histogram is keyed by the inner
 * ProfileDataIdentifier, which wraps the marker and serves as both histogram identifier and
 * marker. Data sets sort by descending average time, and ties are broken by marker name.
 */
package torvatra.util.profile.statistic;

import java.io.Serializable;

import torvatra.util.profile.IProfileMarker;
import torvatra.util.statistic.StatisticCounter;
import torvatra.util.statistic.aggregation.HistogramStatistic;
import torvatra.util.statistic.aggregation.HistogramValueClonerHelper;
import torvatra.util.statistic.aggregation.HistogramValueMedianHelper;
import torvatra.util.statistic.aggregation.IHistogramStatisticIdentifier;
import torvatra.util.statistic.aggregation.IHistogramValueCloner;

/**
 * This is a {@link torvatra.util.profile.ProfileResult} container to store all profile result data.
 *
 */
public class ProfileMarkerStatisticDataSet implements IProfileMarkerStatisticDataSet, Comparable<ProfileMarkerStatisticDataSet>, Serializable
{
    /** Serial Id. */
    private static final long serialVersionUID = -4639026563988661548L;
    
    /** Holds all statistic data for this entry. */
    private HistogramStatistic<ProfileDataIdentifier, Long> statistic;
    
    /** Stores the statistical counter. */
    private StatisticCounter statisticCounter;
    
    /** Stores the long value cloner. */
    private IHistogramValueCloner<Long> longValueCloner;
    
    /**
     * Default constructor.
     * 
     * @param identifier the identifier to add
     */
    public ProfileMarkerStatisticDataSet(IProfileMarker identifier)
    {
        // The histogram is keyed by the wrapped marker and uses the shared long median helper; the
        // long cloner kept below is what clone later uses to copy this histogram.
        this.statistic = new HistogramStatistic<ProfileDataIdentifier, Long>(new ProfileDataIdentifier(identifier), HistogramValueMedianHelper.getInstance().getLongValueMedian());
        this.statisticCounter = new StatisticCounter();
        this.longValueCloner = HistogramValueClonerHelper.getInstance().getLongValueCloner();
    }

    /* (non-Javadoc)
     * @see torvatra.util.profile.statistic.IProfileMarkerStatisticDataSet#getHistogram()
     */
    public HistogramStatistic<ProfileDataIdentifier, Long> getHistogram()
    {
        return statistic;
    }

    /* (non-Javadoc)
     * @see torvatra.util.profile.statistic.IProfileMarkerStatisticDataSet#getStatisticCounter()
     */
    public StatisticCounter getStatisticCounter()
    {
        return statisticCounter;
    }    
    
    /**
     * Adds a long value to the statistical data stored.
     * 
     * @param value the value to add
     */
    public void add(long value)
    {
        // Every value goes to both the counter and the histogram, so both hold the same number of
        // samples.
        statisticCounter.add(value);
        statistic.add(value);
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public ProfileMarkerStatisticDataSet clone()
    {
        // The histogram and counter built by this constructor are replaced by the next two
        // statements; only its long value cloner is kept.
        ProfileMarkerStatisticDataSet result = new ProfileMarkerStatisticDataSet(statistic.getHistogramIdentifier());
        result.statistic = this.statistic.clone(this.longValueCloner);
        // The counter is rebuilt from its five values rather than shared, so adding to the clone
        // leaves this counter unchanged.
        result.statisticCounter = new StatisticCounter(statisticCounter.getCounter(),statisticCounter.getMinValue(), statisticCounter.getMaxValue(),
                                               statisticCounter.getSum(), statisticCounter.getSquareSum());
        return result;
    }    
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "" + statistic.getHistogramIdentifier() + ":" + statisticCounter;
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(ProfileMarkerStatisticDataSet o)
    {
        if (o == null)
            return -1;
        
        // A higher average sorts first: with averages 5.0 and 3.0 this returns -1, so the 5.0 set
        // comes first; equal averages fall back to ordering by marker name.
        if (getStatisticCounter().getAverage() == o.getStatisticCounter().getAverage())
            return getHistogram().getHistogramIdentifier().compareTo(o.getHistogram().getHistogramIdentifier());
        
        if (getStatisticCounter().getAverage() > o.getStatisticCounter().getAverage())
            return -1;
        
        if (getStatisticCounter().getAverage() < o.getStatisticCounter().getAverage())
            return 1;
        
        // Reached only when an average is NaN, since then the equality and both comparisons above
        // are false.
        return -1;
    }
    
    /**
     * A non-static inner class, so each identifier keeps a reference to the data set that created
     * it; it delegates the marker name to the wrapped marker.
     */
    public class ProfileDataIdentifier implements IHistogramStatisticIdentifier<IProfileMarker>, IProfileMarker
    {
        IProfileMarker profileMarker;
        
        ProfileDataIdentifier(IProfileMarker profileMarker)
        {
            this.profileMarker = profileMarker;
        }

        /* (non-Javadoc)
         * @see torvatra.util.profile.IProfileMarker#getProfileMarkerName()
         */
        public String getProfileMarkerName()
        {
            return profileMarker.getProfileMarkerName();
        }

        /* (non-Javadoc)
         * @see torvatra.util.statistic.aggregation.IHistogramStatisticIdentifier#getType()
         */
        public IProfileMarker getType()
        {
            return profileMarker;
        }

        /* (non-Javadoc)
         * @see torvatra.util.statistic.aggregation.IHistogramStatisticIdentifier#compareTo(torvatra.util.statistic.aggregation.IHistogramStatisticIdentifier)
         */
        public int compareTo(IHistogramStatisticIdentifier<IProfileMarker> identifier)
        {
            // Compares the plain marker names with String ordering, so two identifiers with the
            // same name compare as 0.
            return profileMarker.getProfileMarkerName().compareTo(identifier.getType().getProfileMarkerName());
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#toString()
         */
        @Override
        public String toString()
        {
            // Concatenation with an empty string turns a null marker into the text "null" rather
            // than throwing.
            return "" + profileMarker;
        }
    }
    
}
