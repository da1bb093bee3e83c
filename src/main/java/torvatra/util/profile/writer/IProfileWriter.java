package torvatra.util.profile.writer;

import torvatra.util.profile.ProfileConfig;
import torvatra.util.profile.statistic.ProfileStatisticSnapshot;

/**
 * A profile writer writes the report of a profile statistic snapshot.
 */
public interface IProfileWriter
{
    /**
     * Write the report of a statistic snapshot.
     * 
     * @param name the name of the statistic, used in the title
     * @param config the profile configuration
     * @param profileStatisticSnapshot the statistic snapshot
     */
    public void writeData(String name, ProfileConfig config, ProfileStatisticSnapshot profileStatisticSnapshot);
}
