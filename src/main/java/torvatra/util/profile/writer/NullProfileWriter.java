package torvatra.util.profile.writer;

import torvatra.util.profile.ProfileConfig;
import torvatra.util.profile.statistic.ProfileStatisticSnapshot;

/**
 * This class writes the report to nothing.
 *
 */
public class NullProfileWriter implements IProfileWriter
{
    /** The version identifier: $Revision: 1.5 $ */
    public final static String VERSION = "$Revision: 1.5 $";

    /**
     * Default constructor.
     */
    public NullProfileWriter()
    {
        // empty
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeData(String reportName, ProfileConfig config, ProfileStatisticSnapshot profileStatisticSnapshot)
    {
        // empty
    }
}
