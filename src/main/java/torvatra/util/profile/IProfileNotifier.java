package torvatra.util.profile;

import torvatra.util.profile.statistic.ProfileMarkerStatisticDataSet;
import torvatra.util.statistic.StatisticData;

/**
 * A profile notifier receives each ended root profile result (see {@link ProfileStack#addProfileNotifier(IProfileNotifier)}).
 */
public interface IProfileNotifier
{
  /**
   * Called when a root profile result has ended.
   * 
   * @param result the ended root profile result
   * @param statisticData a copy of the statistic of all markers inside the result (empty if the statistic is
   *          disabled)
   */
  public void profileCall(ProfileResult result, StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet> statisticData);

  /**
   * Called when the statistic was reset.
   */
  public void resetStatistic();
}
