package torvatra.util.profile.impl;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import torvatra.logger.Logger;
import torvatra.util.profile.IProfileFlowIdentifier;
import torvatra.util.profile.IProfileMarker;
import torvatra.util.profile.ProfileConfig;
import torvatra.util.profile.ProfileEvaluateFilter;
import torvatra.util.profile.ProfileMarkerStackId;
import torvatra.util.profile.ProfileResult;
import torvatra.util.profile.statistic.ProfileMarkerStackStatisticDataSet;
import torvatra.util.profile.statistic.ProfileMarkerStatisticDataSet;
import torvatra.util.profile.statistic.ProfileStatisticSnapshot;
import torvatra.util.statistic.StatisticData;
import torvatra.util.statistic.StatisticNodeData;

/**
 * Runs the profile timers of the flows (see {@link ProfileTimerHolder}) and gathers their statistic.<br>
 * Keys read from the configuration:
 * <ul>
 * <li><code>profile.profileInNanoSeconds</code>: measure in nano seconds instead of milli seconds, default false.</li>
 * <li><code>profile.enableStatistic</code>: gather the time of each ended marker per marker, default false.</li>
 * <li><code>profile.enableStatisticStack</code>: also gather the times per marker structure of the root results,
 * default false.</li>
 * </ul>
 */
public class ProfileData implements Serializable
{
    /** Serial Id. */
    private static final long serialVersionUID = 6155870963233812461L;

    /** Logger */
    private static final Logger LOG = Logger.getLogger(ProfileData.class);

    /** Measure in nano seconds. */
    private volatile boolean profileInNanoSeconds = false;

    /** Gather the statistic per marker. */
    private volatile boolean enableStatistic = false;

    /** Gather the statistic per marker structure. */
    private volatile boolean enableStatisticStack = false;

    /** The statistic per marker; also the lock of all statistic data. */
    private final StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet> statistic = new StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet>();

    /** The statistic per marker structure. */
    private final StatisticData<ProfileMarkerStackId, ProfileMarkerStackStatisticDataSet> stackStatistic = new StatisticData<ProfileMarkerStackId, ProfileMarkerStackStatisticDataSet>();

    /** The sum of the total times of the gathered root results in milli seconds. */
    private double totalTime = 0;

    /**
     * Constructor.
     */
    public ProfileData()
    {
    }

    /**
     * Take the settings of a configuration.
     * 
     * @param config the configuration
     */
    public void setConfig(ProfileConfig config)
    {
        // The three flags are written one by one, so a thread reading between these lines may see
        // a mix of old and new settings. A change to the unit affects only timers started
        // afterwards, because each timer takes the unit when it is created.
        profileInNanoSeconds = config.getPropertyAsBoolean("profile.profileInNanoSeconds", "false");
        enableStatistic = config.getPropertyAsBoolean("profile.enableStatistic", "false");
        enableStatisticStack = config.getPropertyAsBoolean("profile.enableStatisticStack", "false");
    }

    /**
     * Start a marker in a flow of the current thread; it is nested into the current marker of the flow.
     * 
     * @param flowIdentifier the flow identifier
     * @param profileMarker the profile marker
     */
    public void startProfiling(IProfileFlowIdentifier flowIdentifier, IProfileMarker profileMarker)
    {
        ProfileTimer timer = new ProfileTimer(profileMarker, profileInNanoSeconds);
        // The timer joins the flow before its start time is set, so the work of joining is not
        // counted in the marker.
        ProfileTimerHolder.joinFlow(flowIdentifier, timer);
        timer.setStartTime();
    }

    /**
     * End a marker in a flow of the current thread. Markers started inside it and not ended are marked invalid. When
     * the root marker of the flow ends, the flow is closed.
     * 
     * @param flowIdentifier the flow identifier
     * @param profileMarker the profile marker (compared by name)
     * @return the ended result, or {@link ProfileResult#EMPTY_PROFILE_RESULT} if the marker is not open in the flow
     */
    public ProfileResult endProfiling(IProfileFlowIdentifier flowIdentifier, IProfileMarker profileMarker)
    {
        // The search runs from the innermost open marker outwards, by name. A marker may therefore
        // be ended by another instance of the same name, and when a name is open twice, the
        // innermost one is ended.
        ProfileTimer current = ProfileTimerHolder.getCurrentProfileTimer(flowIdentifier);
        ProfileTimer timer = current;
        while (timer != null && !profileMarker.getProfileMarkerName().equals(timer.getProfileMarker().getProfileMarkerName()))
        {
            timer = timer.getParent();
        }

        // If the marker is not open, the flow is left as it is and any open markers stay open.
        if (timer == null)
        {
            if (current == null)
            {
                // no open flow: drop the empty thread entry created by the lookup
                ProfileTimerHolder.removeFlow(flowIdentifier);
            }
            LOG.warn("Profile marker [" + profileMarker.getProfileMarkerName() + "] was not started in the profile flow [" + (flowIdentifier != null ? flowIdentifier.getFlowIdentifier() : null) + "]!");
            return ProfileResult.EMPTY_PROFILE_RESULT;
        }

        // The end time is taken before the warnings below are logged, so their cost is not counted
        // in the ended marker.
        timer.setEndTime();
        // Every marker from the innermost up to, but not including, the ended one is invalidated.
        // For example, with a, b and c open, ending a invalidates c and then b.
        for (ProfileTimer t = current; t != timer; t = t.getParent())
        {
            LOG.warn("Profile marker [" + t.getProfileMarker().getProfileMarkerName() + "] was not ended before [" + timer.getProfileMarker().getProfileMarkerName() + "]!");
            t.invalidateEndTime();
        }

        // The flow goes on at the parent. Ending the root closes the flow, so no thread entry is
        // left behind.
        ProfileTimer parent = timer.getParent();
        if (parent == null)
        {
            ProfileTimerHolder.removeFlow(flowIdentifier);
        }
        else
        {
            ProfileTimerHolder.changeParentProfileTimer(flowIdentifier, parent);
        }

        // Only the ended marker is added here; nested markers were added when they ended
        // themselves, and invalidated ones would be skipped in addStatistic anyway.
        if (enableStatistic)
        {
            addStatistic(timer, parent == null);
        }
        return timer;
    }

    /**
     * End the current (innermost open) marker of a flow of the current thread.
     * 
     * @param flowIdentifier the flow identifier
     * @return the ended result, or {@link ProfileResult#EMPTY_PROFILE_RESULT} if the flow is not open
     */
    public ProfileResult endLast(IProfileFlowIdentifier flowIdentifier)
    {
        ProfileTimer current = ProfileTimerHolder.getCurrentProfileTimer(flowIdentifier);
        if (current == null)
        {
            // As in endProfiling, the thread entry created by the lookup is dropped; here no
            // warning is logged.
            ProfileTimerHolder.removeFlow(flowIdentifier);
            return ProfileResult.EMPTY_PROFILE_RESULT;
        }
        // The search in endProfiling starts at current, so it finds current itself and never an
        // outer marker of the same name.
        return endProfiling(flowIdentifier, current.getProfileMarker());
    }

    /**
     * Take a copy of the statistic.
     * 
     * @param filter the filter selecting the markers, null for all
     * @return the snapshot, or null if the statistic is disabled
     */
    public ProfileStatisticSnapshot cloneStatistic(ProfileEvaluateFilter filter)
    {
        // When the statistic is disabled, null is returned rather than an empty snapshot, so
        // callers must test for null.
        if (!enableStatistic)
        {
            return null;
        }

        // Both copies and totalTime are read under the one lock that addStatistic and
        // resetStatistic use, so the snapshot shows a single point in time.
        synchronized (statistic)
        {
            StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet> markerData = new StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet>();
            for (StatisticNodeData<IProfileMarker, ProfileMarkerStatisticDataSet> node : statistic.getData())
            {
                if (filter == null || filter.isSelected(node.getKey()))
                {
                    markerData.put(node.getKey(), node.getData().clone());
                }
            }

            StatisticData<ProfileMarkerStackId, ProfileMarkerStackStatisticDataSet> stackData = new StatisticData<ProfileMarkerStackId, ProfileMarkerStackStatisticDataSet>();
            for (StatisticNodeData<ProfileMarkerStackId, ProfileMarkerStackStatisticDataSet> node : stackStatistic.getData())
            {
                // Stack entries are selected by the marker of their root, as described in
                // ProfileEvaluateFilter.
                if (filter == null || filter.isSelected(node.getData().getHistogram().getHistogramIdentifier().getType()))
                {
                    stackData.put(node.getKey(), node.getData().clone());
                }
            }

            return new ProfileStatisticSnapshot(markerData, stackData, new Date(), totalTime);
        }
    }

    /**
     * Take a copy of the statistic of some markers.
     * 
     * @param profileMarkerSet the markers
     * @return the statistic of those markers which have one
     */
    public StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet> cloneStatistic(Set<IProfileMarker> profileMarkerSet)
    {
        StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet> result = new StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet>();
        synchronized (statistic)
        {
            // Markers without data are left out, so the result may have fewer entries than the
            // set. enableStatistic is not checked here.
            for (IProfileMarker profileMarker : profileMarkerSet)
            {
                ProfileMarkerStatisticDataSet dataSet = statistic.get(profileMarker);
                if (dataSet != null)
                {
                    result.put(profileMarker, dataSet.clone());
                }
            }
        }
        return result;
    }

    /**
     * Remove all gathered statistic data.
     */
    public void resetStatistic()
    {
        // All three are cleared under one lock, so a snapshot never sees them only partly cleared.
        synchronized (statistic)
        {
            statistic.clear();
            stackStatistic.clear();
            totalTime = 0;
        }
    }

    /**
     * Add an ended result to the statistic.
     * 
     * @param result the ended result
     * @param isRoot true if it is the root result of its flow
     */
    private void addStatistic(ProfileResult result, boolean isRoot)
    {
        // An invalid result adds nothing: not to its marker's data, to totalTime or to the stack
        // statistic.
        if (result.isInvalid())
        {
            return;
        }

        synchronized (statistic)
        {
            // The lookup and the insertion happen under one lock, so two threads ending the same
            // marker cannot create two data sets.
            ProfileMarkerStatisticDataSet dataSet = statistic.get(result.getProfileMarker());
            if (dataSet == null)
            {
                dataSet = new ProfileMarkerStatisticDataSet(result.getProfileMarker());
                statistic.put(result.getProfileMarker(), dataSet);
            }
            dataSet.add(result.getTotalTime());

            if (isRoot)
            {
                // Only roots add to totalTime, so nested times are not counted twice. Nano seconds
                // are divided by 1,000,000; for example, 2,500,000 ns adds 2.5 ms.
                totalTime += result.isProfileInNanoSeconds() ? result.getTotalTime() / 1000000.0 : result.getTotalTime();
                // A stack entry needs every nested result to be valid. A tree with one invalid
                // child still counts in the marker statistic and totalTime, but not here.
                if (enableStatisticStack && isValidTree(result))
                {
                    // Roots with the same marker structure share one data set, keyed by the
                    // structure string.
                    ProfileMarkerStackId stackId = new ProfileMarkerStackId(result);
                    ProfileMarkerStackStatisticDataSet stackDataSet = stackStatistic.get(stackId);
                    if (stackDataSet == null)
                    {
                        stackDataSet = new ProfileMarkerStackStatisticDataSet(result.getProfileMarker());
                        stackStatistic.put(stackId, stackDataSet);
                    }
                    stackDataSet.add(result);
                }
            }
        }
    }

    /**
     * @param result a result
     * @return true if the result and all nested results are valid
     */
    private static boolean isValidTree(ProfileResult result)
    {
        if (result.isInvalid())
        {
            return false;
        }
        if (result.getChildenProfileList() != null)
        {
            for (ProfileResult child : result.getChildenProfileList())
            {
                if (!isValidTree(child))
                {
                    return false;
                }
            }
        }
        return true;
    }
}
