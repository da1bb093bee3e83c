package torvatra.util.profile.statistic;

import java.io.Serializable;
import java.util.Date;

import torvatra.util.profile.IProfileMarker;
import torvatra.util.profile.ProfileMarkerStackId;
import torvatra.util.statistic.StatisticData;

/**
 * This holds all profile statistic data (profile marker based and stack based).
 * This snapshot is serializable.
 * 
 */
public class ProfileStatisticSnapshot implements Serializable
{
    /** Serial Id. */
    private static final long serialVersionUID = 4561341989450571943L;
    
    /** Stores the statistic data per profile marker. */
    private StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet> statisticData;
    
    /** Stores the statistic data per profile stack. */
    private StatisticData<ProfileMarkerStackId, ProfileMarkerStackStatisticDataSet> stackStatisticData;
    
    /** Stores the snapshot time. */
    private Date snapshotTime;
    
    /** Stores the total time. */
    private double totalTime;
    
    /**
     * Default constructor.
     * 
     * @param statisticData Stores the statistic data per profile marker
     * @param stackStatisticData Stores the statistic data per profile stack
     * @param snapshotTime Stores the snapshot time
     * @param totalTime Stores the total time
     */
    public ProfileStatisticSnapshot(StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet> statisticData, StatisticData<ProfileMarkerStackId, ProfileMarkerStackStatisticDataSet> stackStatisticData, Date snapshotTime, double totalTime)
    {
        // The references are stored as given; the snapshot keeps whatever later changes are made
        // to the passed data.
        this.statisticData = statisticData;
        this.stackStatisticData = stackStatisticData;
        this.snapshotTime = snapshotTime;
        this.totalTime = totalTime;
    }    
        
    /**
     * @return the statisticData
     */
    public StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet> getProfileMarkerStatisticData()
    {
        return statisticData;
    }

    /**
     * @return the stackStatisticData
     */
    public StatisticData<ProfileMarkerStackId, ProfileMarkerStackStatisticDataSet> getProfileMarkerStackStatisticData()
    {
        return stackStatisticData;
    }   
        
    /**
     * @return the totalTime
     */
    public double getTotalTime()
    {
        return totalTime;
    }  
    
    /**
     * @return the snapshotTime
     */
    public Date getSnapshotTime()
    {
        return snapshotTime;
    }  
}
