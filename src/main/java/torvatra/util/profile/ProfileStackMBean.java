package torvatra.util.profile;

/**
 * MBean for the {@link ProfileStack}.
 * 
 */
public interface ProfileStackMBean
{
  /**
   * Generate the statistic.
   */
  public void generateStatistic();

  /**
   * Reset the statistic data.
   */
  public void resetStatistic();
}
