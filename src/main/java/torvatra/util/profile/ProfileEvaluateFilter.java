package torvatra.util.profile;

/**
 * Selects the profile markers whose statistic is taken into a statistic snapshot (see
 * {@link ProfileStack#generateStatistic(ProfileEvaluateFilter)}). A stack statistic is taken if the marker of its root
 * is selected. This filter selects all markers; override {@link #isSelected(IProfileMarker)} to select others.
 */
public class ProfileEvaluateFilter
{
  /**
   * Constructor.
   */
  public ProfileEvaluateFilter()
  {
  }

  /**
   * Check if the statistic of a marker is taken into the snapshot.
   * 
   * @param profileMarker the profile marker
   * @return true to take it
   */
  public boolean isSelected(IProfileMarker profileMarker)
  {
    // Every marker is selected here; a subclass narrows the snapshot by returning false.
    return true;
  }
}
