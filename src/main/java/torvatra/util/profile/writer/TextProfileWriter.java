package torvatra.util.profile.writer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import torvatra.logger.Logger;
import torvatra.util.profile.ProfileConfig;
import torvatra.util.profile.statistic.ProfileStatisticSnapshot;

/**
 * Writes the profile statistic report as a text file (see {@link TextProfileReportWriter}) named
 * <code>profile-&lt;statistic name&gt;.txt</code>, where characters other than letters, digits, '.', '_' and '-' of the
 * name become '_'. The file is written into the directory <code>profile.statisticPath</code> (default: the current
 * directory).
 */
public class TextProfileWriter extends AbstractProfileWriter
{
    /** Logger */
    private static final Logger LOG = Logger.getLogger(TextProfileWriter.class);

    /** The profile configuration. */
    private final ProfileConfig profileConfig;

    /**
     * Constructor.
     * 
     * @param profileConfig the profile configuration
     */
    public TextProfileWriter(ProfileConfig profileConfig)
    {
        super();
        this.profileConfig = profileConfig;
    }

    /**
     * @param name the statistic name
     * @return the report file
     */
    private File getReportFile(String name)
    {
        // Separators and other characters become '_', e.g. "db/query 1" gives
        // "profile-db_query_1.txt", so the file stays directly in statisticPath. Names that differ
        // only in replaced characters share one file, and the later report overwrites it.
        return new File(getProfileConfig().getProperty("profile.statisticPath", "."), "profile-" + name.replaceAll("[^A-Za-z0-9._-]", "_") + ".txt");
    }

    /**
     * @see torvatra.util.profile.writer.AbstractProfileWriter#getProfileReportWriter(java.lang.String,
     *      torvatra.util.profile.ProfileConfig, torvatra.util.profile.statistic.ProfileStatisticSnapshot)
     */
    @Override
    protected IProfileReportWriter getProfileReportWriter(String name, ProfileConfig config, ProfileStatisticSnapshot profileStatisticSnapshot)
    {
        File file = getReportFile(name);
        LOG.info("Write the profile statistic to [" + file.getPath() + "]");
        try
        {
            if (file.getParentFile() != null)
            {
                // The result of mkdirs is not checked; if the directory is missing,
                // FileOutputStream fails and the IOException is wrapped below.
                file.getParentFile().mkdirs();
            }
            // Explicit UTF-8 keeps the report independent of the platform charset. The report
            // writer owns the stream and closes it in close().
            return new TextProfileReportWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8));
        }
        catch (IOException e)
        {
            throw new IllegalStateException("Could not open the profile report [" + file.getPath() + "]: " + e.getMessage(), e);
        }
    }

    /**
     * @see torvatra.util.profile.writer.AbstractProfileWriter#getProfileConfig()
     */
    @Override
    protected ProfileConfig getProfileConfig()
    {
        return profileConfig;
    }
}
