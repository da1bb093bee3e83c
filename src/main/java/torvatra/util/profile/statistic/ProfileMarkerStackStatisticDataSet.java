package torvatra.util.profile.statistic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import torvatra.util.profile.IProfileMarker;
import torvatra.util.profile.ProfileResult;
import torvatra.util.statistic.StatisticCounter;
import torvatra.util.statistic.aggregation.HistogramStatistic;

/**
 * This is a {@link ProfileResult} container to store all profile result data including the StackTrace for statistical access.
 *
 */
public class ProfileMarkerStackStatisticDataSet implements IProfileMarkerStatisticDataSet, Comparable<ProfileMarkerStackStatisticDataSet>, Serializable
{
    /** Serial Id. */
    private static final long serialVersionUID = 3055265386244734146L;
    
    /** Stores the element index inside the tree. */
    private int index = 0;
    
    /** Stores the profile statistic information. */
    private ProfileMarkerStatisticDataSet statistic = null;
    
    /** Stores all children statistic information. */    
    private List<ProfileMarkerStackStatisticDataSet> children = null;
    
    /**
     * Default constructor.
     * 
     * @param profileMarker The profile marker to use as key for the data set
     */
    public ProfileMarkerStackStatisticDataSet(IProfileMarker profileMarker)
    {
        // A root data set takes index 0; child indexes are handed out by add in depth-first order.
        this(0, profileMarker);
    }
    
    /**
     * Default constructor.
     * 
     * @param profileMarker The profile marker to use as key for the data set
     * @param index the index position inside the tree structure
     */
    public ProfileMarkerStackStatisticDataSet(int index, IProfileMarker profileMarker)
    {
        this.index = index;
        this.statistic = new ProfileMarkerStatisticDataSet(profileMarker);
        this.children = null;
    }
    
    /**
     * @return the {@link ProfileMarkerStatisticDataSet} attached to this {@link ProfileMarkerStackStatisticDataSet}
     */
    public ProfileMarkerStatisticDataSet getProfileMarkerStatisticDataSet()
    {
        return this.statistic;
    }
    
    /* (non-Javadoc)
     * @see torvatra.util.profile.statistic.IProfileMarkerStatisticDataSet#getHistogram()
     */
    public HistogramStatistic<ProfileMarkerStatisticDataSet.ProfileDataIdentifier, Long> getHistogram()
    {
        return statistic.getHistogram();
    }

    /* (non-Javadoc)
     * @see torvatra.util.profile.statistic.IProfileMarkerStatisticDataSet#getStatisticCounter()
     */
    public StatisticCounter getStatisticCounter()
    {
        return statistic.getStatisticCounter();
    }
    
    /* (non-Javadoc)
     * @see java.lang.Object#clone()
     */
    @Override
    public ProfileMarkerStackStatisticDataSet clone()
    {
        // The constructor's fresh statistic is replaced at once by a clone of the existing one,
        // keeping the same marker.
        ProfileMarkerStackStatisticDataSet result = new ProfileMarkerStackStatisticDataSet(index, statistic.getHistogram().getHistogramIdentifier().getType());
        result.statistic = this.statistic.clone();
        // A null children list stays null in the copy, and a non-null list is copied deeply, child
        // by child.
        if (children != null)
        {
            result.children = new ArrayList<ProfileMarkerStackStatisticDataSet>();
            for (ProfileMarkerStackStatisticDataSet child : children)
            {
                result.children.add(child.clone());
            }
        }
        return result;
    }
    
    /**
     * @return the children statistical data
     */
    public List<ProfileMarkerStackStatisticDataSet> getChildren()
    {
        // Returns the live list, which stays null until a result with children has been added.
        return this.children;
    }
    
    /**
     * Adds a {@link ProfileResult} to the statistic.
     * 
     * @param result the profile result
     */
    public void add(ProfileResult result)
    {
        add(this, result, 0);
    }

    /* (non-Javadoc)
     * @see java.lang.Comparable#compareTo(java.lang.Object)
     */
    public int compareTo(ProfileMarkerStackStatisticDataSet o)
    {
        // Higher indexes sort first and null sorts before everything; equal indexes compare as 0.
        if (o == null)
            return -1;
        
        if (index == o.index)
            return 0;
        
        if (index > o.index)
            return -1;
        
        if (index < o.index)
            return 1;
        
        // This cannot be reached, as the three checks above cover every pair of ints.
        return -1;
    }

    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
        return "" + index + ": " + statistic.getHistogram() + " / " + children;
    }
    
    
    /**
     * This adds one step to the profiling marker statistic tree.
     * 
     * @param set the profiling marker statistic data set to add to
     * @param result the profiling marker result to add
     * @param idx the current index
     * @return the last index used, or 0 if nothing was added
     */
    protected int add(ProfileMarkerStackStatisticDataSet set, ProfileResult result, int idx)
    {
        if (result == null || result.getProfileMarker() == null)
            return 0;
        
        // The tree must always receive results of the same shape; a marker name differing from
        // this node's name is rejected.
        if (!set.getHistogram().getHistogramIdentifier().getProfileMarkerName().equals(result.getProfileMarker().getProfileMarkerName()))
            throw new IllegalStateException("Invalid profile marker: was expecting [" + set.getHistogram().getHistogramIdentifier().getProfileMarkerName() + "], instead got [" + result.getProfileMarker().getProfileMarkerName() + "]!");
        
        // Each visited node takes the next index, so numbering runs in pre-order. For a root with
        // two leaf children the indexes are 0, 1 and 2, and the call returns 3.
        int currentIndex = idx + 1;

        // The node's own total time is recorded before any child is visited.
        set.statistic.add(result.getTotalTime());
        
        if (result.getChildenProfileList() != null)
        {
            if (set.children == null)
                set.children = new ArrayList<ProfileMarkerStackStatisticDataSet>();
                       
            for (int i = 0; i < result.getChildenProfileList().size(); i++)
            {
                IProfileMarker profileMarker = result.getChildenProfileList().get(i).getProfileMarker();
                // Children are matched by position, not by name, so a later result with an extra
                // child grows the list, while one with fewer children leaves the later nodes
                // untouched.
                if (set.children.size() <= i || set.children.get(i) == null)
                {
                    // A new child gets the index current at this point in the walk, which becomes
                    // fixed the first time that position is seen.
                    set.children.add(new ProfileMarkerStackStatisticDataSet(currentIndex, profileMarker));
                }
                IProfileMarker childProfileMarker = set.children.get(i).getHistogram().getHistogramIdentifier().getType();
                // A child of the same position but with another marker name fails the whole add
                // after the earlier nodes have already been updated.
                if (!profileMarker.getProfileMarkerName().equals(childProfileMarker.getProfileMarkerName()))
                    throw new IllegalStateException("Invalid child profile marker: was expecting [" + childProfileMarker.getProfileMarkerName() + "], instead got [" + profileMarker.getProfileMarkerName() + "]!");
                
                // The returned index carries on to the next sibling, so the numbering stays
                // consecutive across subtrees.
                currentIndex = set.children.get(i).add(set.children.get(i), result.getChildenProfileList().get(i), currentIndex);
            }
        }
            
        return currentIndex;
    }
}
