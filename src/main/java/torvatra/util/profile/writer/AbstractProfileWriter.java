package torvatra.util.profile.writer;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import torvatra.logger.Logger;
import torvatra.util.formatter.TimeDifferenceFormatter;
import torvatra.util.profile.IProfileMarker;
import torvatra.util.profile.ProfileConfig;
import torvatra.util.profile.ProfileMarkerStackId;
import torvatra.util.profile.filter.ProfileMarkerStatisticDataSetFilterConfiguration;
import torvatra.util.profile.statistic.ProfileMarkerStackStatisticDataSet;
import torvatra.util.profile.statistic.ProfileMarkerStatisticDataSet;
import torvatra.util.profile.statistic.ProfileMarkerStatisticDataSet.ProfileDataIdentifier;
import torvatra.util.profile.statistic.ProfileStatisticSnapshot;
import torvatra.util.statistic.StatisticCounter;
import torvatra.util.statistic.StatisticData;
import torvatra.util.statistic.StatisticNodeData;
import torvatra.util.statistic.aggregation.HistogramStatistic;

/**
 * Base class of the profile writers
 */
public abstract class AbstractProfileWriter implements IProfileWriter
{
    /**
     * The logger to use
     */
    private static final Logger log = Logger.getLogger(AbstractProfileWriter.class);

    /**
     * The profile data formatter
     */
    private DecimalFormat deciamalFormatter = new DecimalFormat("##.#");

    /**
     * Time formatter
     */
    private TimeDifferenceFormatter timeDiffFormatter;

    /**
     * Constructor
     */
    public AbstractProfileWriter()
    {
        // Always one fraction digit and no grouping: 3 becomes "3.0" and 1234.56 becomes "1234.6".
        deciamalFormatter.setMinimumFractionDigits(1);
        deciamalFormatter.setGroupingUsed(false);
        timeDiffFormatter = new TimeDifferenceFormatter();
    }

    /**
     * @see IProfileWriter#writeData(String,ProfileConfig,ProfileStatisticSnapshot)
     */
    @Override
    public synchronized void writeData(String name, ProfileConfig config, ProfileStatisticSnapshot profileStatisticSnapshot)
    {
        // A null snapshot writes nothing, and no report writer is created. The method is
        // synchronized because the DecimalFormat held by this instance is not thread-safe and is
        // shared by all reports.
        if (profileStatisticSnapshot != null)
        {
            IProfileReportWriter writer = getProfileReportWriter(name, config, profileStatisticSnapshot);
            createProfileReport(writer, config, name, profileStatisticSnapshot);
            writer.close();
        }
    }

    /**
     * Get the profile report writer instance
     * @param name the name to use as statistic title
     * @param config the configuration to use
     * @param profileStatisticSnapshot the profile statistic
     * @return the report writer instance
     */
    protected abstract IProfileReportWriter getProfileReportWriter(String name, ProfileConfig config, ProfileStatisticSnapshot profileStatisticSnapshot);

    /**
     * Write the profile information report
     * @param writer the writer to use
     * @param config the configuration to use
     * @param name the name to use
     * @param profileStatisticSnapshot the profile to write
     */
    protected void createProfileReport(IProfileReportWriter writer, ProfileConfig config, String name, ProfileStatisticSnapshot profileStatisticSnapshot)
    {
        log.debug("Create profile reporting...");

        if (profileStatisticSnapshot == null)
        {
            return;
        }

        // create message
        boolean detailInformationEnabled = config.getPropertyAsBoolean("profile.statisticDetail", "true");
        boolean flowInformationEnabled = config.getPropertyAsBoolean("profile.enableStatisticStack", "false");
        // The sort orders are read from getProfileConfig(), while the two switches above come from
        // the passed config.
        ProfileMarkerStatisticDataSetFilterConfiguration filterConfig = ProfileMarkerStatisticDataSetFilterConfiguration.parse(getProfileConfig().getProperty("profile.sortOrder", "most_expensive + std_dev"));
        ProfileMarkerStatisticDataSetFilterConfiguration filterDetailConfig = ProfileMarkerStatisticDataSetFilterConfiguration.parse(getProfileConfig().getProperty("profile.sortOrderDetail", "most_expensive(50%) + std_dev(50%) + call_num(>5)"));
        ProfileMarkerStatisticDataSetFilterConfiguration filterStackConfig = ProfileMarkerStatisticDataSetFilterConfiguration.parse(getProfileConfig().getProperty("profile.stackSortOrder", "most_expensive"));
        String sortOrderInfo = ""+filterConfig.toConfiguration();
        // The bracket part is added only for enabled sections whose order differs from the summary
        // order. With both differing, the text reads "<summary> (detail: <detail>, flow:
        // <stack>)". With only detail differing, it reads "<summary> (detail: <detail>)".
        if ((detailInformationEnabled && !filterConfig.equals(filterDetailConfig)) || (flowInformationEnabled && !filterConfig.equals(filterStackConfig)))
        {
            sortOrderInfo += " (";
            // Evaluated first so the detail part knows whether a ", " separator must follow it.
            boolean stack = flowInformationEnabled && !filterConfig.equals(filterStackConfig);

            if (detailInformationEnabled && !filterConfig.equals(filterDetailConfig))
            {
                sortOrderInfo += "detail: "+filterDetailConfig.toConfiguration();
                
                // any stack following?
                if (stack)
                {
                    sortOrderInfo += ", ";
                }
            }
            if (stack)
            {
                sortOrderInfo += "flow: "+filterStackConfig.toConfiguration();
            }
            sortOrderInfo += ")";
        }

        // The table header is written even when the snapshot holds no marker data, which gives an
        // empty table.
        addProfileTitle(writer, profileStatisticSnapshot, getTitle(config, name), sortOrderInfo);
        writer.appendSubTitle(getProfileConfig().getProperty("profile.statisticSummaryTitle", "Profile marker statistic summary"));
        writer.newRow();
        addProfileDataSetTableHeader(writer);

        // add profile data
        if (profileStatisticSnapshot.getProfileMarkerStatisticData() != null)
        {
            List<ProfileMarkerStatisticDataSet> profileMarkerStatisticDataSetList = prepareProfileMarkerStatisticDataSetList(profileStatisticSnapshot.getProfileMarkerStatisticData().getData(), filterConfig);

            if (profileMarkerStatisticDataSetList != null)
            {
                for (ProfileMarkerStatisticDataSet p : profileMarkerStatisticDataSetList)
                {
                    addProfileDataSummaryRecord(writer, p);
                }
            }

            if (detailInformationEnabled)
            {
                // When both orders are equal, the summary list is reused, including a null result,
                // instead of filtering twice.
                if (!filterConfig.equals(filterDetailConfig))
                {
                    profileMarkerStatisticDataSetList = prepareProfileMarkerStatisticDataSetList(profileStatisticSnapshot.getProfileMarkerStatisticData().getData(), filterDetailConfig);
                }
                if (profileMarkerStatisticDataSetList != null)
                {
                    addProfileDataSetDetail(writer, config, profileMarkerStatisticDataSetList);
                }
            }
        }

        // add profile stack data
        if (flowInformationEnabled && profileStatisticSnapshot.getProfileMarkerStackStatisticData() != null)
        {
            // Not null-checked here; addProfileStackDataSetDetail returns early on a null list.
            List<ProfileMarkerStackStatisticDataSet> profileMarkerStatisticDataSetList = prepareProfileMarkerStackStatisticDataSetList(profileStatisticSnapshot.getProfileMarkerStackStatisticData().getData(), filterStackConfig);
            addProfileStackDataSetDetail(writer, config, profileMarkerStatisticDataSetList);
        }
    }

    /**
     * Create the profile data title
     * @param writer the writer to use
     * @param profileStatisticSnapshot the profile to write
     * @param title the title to add
     * @param orderType the order to add
     */
    protected void addProfileTitle(IProfileReportWriter writer, ProfileStatisticSnapshot profileStatisticSnapshot, String title, String orderType)
    {
        StatisticData<IProfileMarker, ProfileMarkerStatisticDataSet> profileMarkerStatisticData = profileStatisticSnapshot.getProfileMarkerStatisticData();

        writer.appendTitle(title);
        writer.appendInformation("Total profile time", timeDiffFormatter.formatAsString(profileStatisticSnapshot.getTotalTime()));
        // profiles counts every node, while totalCalls skips nodes without data or without a
        // counter.
        int profiles = 0;
        long totalCalls = 0;
        if (profileMarkerStatisticData != null)
        {
            profiles = profileMarkerStatisticData.size();
            for (StatisticNodeData<IProfileMarker, ProfileMarkerStatisticDataSet> s : profileMarkerStatisticData.getData())
            {
                if (s.getData() != null && s.getData().getStatisticCounter() != null)
                {
                    totalCalls += s.getData().getStatisticCounter().getCounter();
                }
            }
        }
        writer.appendInformation("Total profiles", profiles);
        writer.appendInformation("Total calls", totalCalls);
        writer.appendInformation("Sort order", orderType);
        writer.newRow();
        writer.newRow();
    }

    /**
     * Create the profile data summary
     * @param writer the writer to use
     * @param p the value to write
     */
    protected void addProfileDataSummaryRecord(IProfileReportWriter writer, ProfileMarkerStatisticDataSet p)
    {
        // Column order must match the header written by addProfileDataSetTableHeader, and only the
        // last element passes true. The cast requires the histogram identifier to be a
        // ProfileDataIdentifier.
        writer.appendTableElement(0, p.getStatisticCounter().getCounter(), false);
        writer.appendTableElement(0, p.getStatisticCounter().getAverage(), false);
        writer.appendTableElement(0, p.getHistogram().getPercentil(25), false);
        writer.appendTableElement(0, p.getHistogram().getMedian(), false);
        writer.appendTableElement(0, p.getHistogram().getPercentil(75), false);
        writer.appendTableElement(0, p.getStatisticCounter().getStandardDeviation(), false);
        writer.appendTableElement(0, p.getStatisticCounter().getMinValue(), false);
        writer.appendTableElement(0, p.getStatisticCounter().getMaxValue(), false);
        writer.appendTableElement(0, p.getHistogram().getHistogramIdentifier().getProfileMarkerName(), true);
        writer.newRow();
    }

    /**
     * Create the profile data summary
     * @param idx the indent level to use
     * @param writer the writer to use
     * @param p the value to write
     */
    protected void addProfileDataSummaryRecord(int idx, IProfileReportWriter writer, ProfileMarkerStackStatisticDataSet p)
    {
        // Same columns as the flat summary row, indented by idx for the stack depth.
        writer.appendTableElement(idx, p.getStatisticCounter().getCounter(), false);
        writer.appendTableElement(idx, p.getStatisticCounter().getAverage(), false);
        writer.appendTableElement(idx, p.getHistogram().getPercentil(25), false);
        writer.appendTableElement(idx, p.getHistogram().getMedian(), false);
        writer.appendTableElement(idx, p.getHistogram().getPercentil(75), false);
        writer.appendTableElement(idx, p.getStatisticCounter().getStandardDeviation(), false);
        writer.appendTableElement(idx, p.getStatisticCounter().getMinValue(), false);
        writer.appendTableElement(idx, p.getStatisticCounter().getMaxValue(), false);
        writer.appendTableElement(idx, p.getHistogram().getHistogramIdentifier().getProfileMarkerName(), true);
        writer.newRow();
    }

    /**
     * Create the profile data details
     * @param writer the writer to use
     * @param config the profile configuration to use
     * @param profileMarkerStatisticDataSetList the profile value to write
     */
    protected void addProfileDataSetDetail(IProfileReportWriter writer, ProfileConfig config, List<ProfileMarkerStatisticDataSet> profileMarkerStatisticDataSetList)
    {
        boolean addedTitle = false;
        if (profileMarkerStatisticDataSetList == null)
        {
            return;
        }
        for (ProfileMarkerStatisticDataSet profileDataSet : profileMarkerStatisticDataSetList)
        {
            // The subtitle is written only before the first data set, so an empty list adds
            // nothing to the report.
            if (!addedTitle)
            {
                writer.newRow();
                writer.newRow();
                writer.newRow();
                writer.appendSubTitle(getProfileConfig().getProperty("profile.statisticHistogramTitle", "Profile marker histogram summary"));
                writer.newRow();
                addedTitle = true;
            }
            addProfileDataHistogram(writer, profileDataSet.getStatisticCounter(), profileDataSet.getHistogram());
        }
    }

    /**
     * Create the profile data details
     * @param writer the writer to use
     * @param config the profile configuration to use
     * @param profileMarkerStatisticDataSetList the profile value to write
     */
    protected void addProfileStackDataSetDetail(IProfileReportWriter writer, ProfileConfig config, List<ProfileMarkerStackStatisticDataSet> profileMarkerStatisticDataSetList)
    {
        boolean addedTitle = false;
        if (profileMarkerStatisticDataSetList == null)
        {
            return;
        }
        for (ProfileMarkerStackStatisticDataSet profileStackData : profileMarkerStatisticDataSetList)
        {
            int threshold = config.getPropertyAsInteger("profile.enableStatisticStack", "false");
            if (profileStackData.getStatisticCounter().getCounter() < threshold)
            {
                continue;
            }

            // The subtitle is written lazily, so nothing appears when every entry is skipped.
            if (!addedTitle)
            {
                writer.newRow();
                writer.newRow();
                writer.newRow();
                writer.appendSubTitle(getProfileConfig().getProperty("profile.statisticStackSummaryTitle",  "Profile stack statistic summary"));
                writer.newRow();
                addedTitle = true;
            }

            // Each stack with children gets its own table header. Entries whose children are null
            // produce no rows.
            if (profileStackData.getChildren() != null)
            {
                addProfileDataSetTableHeader(writer);
                addProfileMarkerStackStatisticDataSet(0, writer, profileStackData);
                writer.newRow();
            }
        }
    }

    /**
     * Collect the data sets of the given nodes and filter them
     * @param set the statistic nodes
     * @param filterConfig the filter configuration to use
     * @return the filtered data sets
     */
    protected List<ProfileMarkerStatisticDataSet> prepareProfileMarkerStatisticDataSetList(Set<StatisticNodeData<IProfileMarker, ProfileMarkerStatisticDataSet>> set, ProfileMarkerStatisticDataSetFilterConfiguration filterConfig)
    {
        List<ProfileMarkerStatisticDataSet> profileMarkerStatisticDataSetList = new ArrayList<ProfileMarkerStatisticDataSet>();
        for (StatisticNodeData<IProfileMarker, ProfileMarkerStatisticDataSet> p : set)
        {
            // The set gives no guaranteed order; the rows follow the list returned by filter.
            profileMarkerStatisticDataSetList.add(p.getData());
        }

        return filterConfig.filter(profileMarkerStatisticDataSetList);
    }

    /**
     * Collect the stack data sets of the given nodes and filter them
     * @param set the statistic nodes
     * @param filterConfig the filter configuration to use
     * @return the filtered stack data sets
     */
    protected List<ProfileMarkerStackStatisticDataSet> prepareProfileMarkerStackStatisticDataSetList(Set<StatisticNodeData<ProfileMarkerStackId, ProfileMarkerStackStatisticDataSet>> set, ProfileMarkerStatisticDataSetFilterConfiguration filterConfig)
    {
        List<ProfileMarkerStackStatisticDataSet> profileMarkerStatisticDataSetList = new ArrayList<ProfileMarkerStackStatisticDataSet>();
        for (StatisticNodeData<ProfileMarkerStackId, ProfileMarkerStackStatisticDataSet> p : set)
        {
            profileMarkerStatisticDataSetList.add(p.getData());
        }

        return filterConfig.filter(profileMarkerStatisticDataSetList);
    }

    /** 
     * Create the profile data details
     * @param idx the indent level to use
     * @param writer the writer to use
     * @param profileData the profile marker stack
     */
    protected void addProfileMarkerStackStatisticDataSet(int idx, IProfileReportWriter writer, ProfileMarkerStackStatisticDataSet profileData)
    {
        // Depth-first: a node's row comes before its children, and each child is one indent level
        // deeper. Recursion depth equals the depth of the marker stack.
        addProfileDataSummaryRecord(idx, writer, profileData);
        if (profileData.getChildren() != null)
        {
            for (ProfileMarkerStackStatisticDataSet p : profileData.getChildren())
            {
                addProfileMarkerStackStatisticDataSet(idx+1, writer, p);
            }
        }
    }

    /**
     * Add the profile statistic header to the given writer
     * @param writer the writer to use
     */
    protected void addProfileDataSetTableHeader(IProfileReportWriter writer)
    {
        // Only the unit label changes; the values are written as recorded.
        boolean profileInNanoSeconds = getProfileConfig().getPropertyAsBoolean("profile.profileInNanoSeconds", "false");
        String timeSort;
        if (profileInNanoSeconds)
        {
            timeSort = "ns";
        }
        else
        {
            timeSort = "ms";
        }
        writer.appendTableHeaderElement("call num", false);
        writer.appendTableHeaderElement("avg ["+timeSort+"]", false);
        writer.appendTableHeaderElement("q25 ["+timeSort+"]", false);
        writer.appendTableHeaderElement("median ["+timeSort+"]", false);
        writer.appendTableHeaderElement("q75 ["+timeSort+"]", false);
        writer.appendTableHeaderElement("std dev["+timeSort+"]", false);
        writer.appendTableHeaderElement("min ["+timeSort+"]", false);
        writer.appendTableHeaderElement("max ["+timeSort+"]", false);
        writer.appendTableHeaderNameElement("profile marker", true);
    }

    /**
     * Add a profile data histogram title
     * @param writer the writer to use
     * @param statisticCounter the statistic counter with the main information
     * @param histogram the histogram statistic to add
     */
    protected void addProfileDataHistogramTitel(IProfileReportWriter writer, StatisticCounter statisticCounter, HistogramStatistic<ProfileDataIdentifier, Long> histogram)
    {
        double average = statisticCounter.getAverage();
        double stv = statisticCounter.getStandardDeviation();
        Long from = (long)Math.floor(average - stv);
        if (from < 0)
        {
            from = 0L;
        }
        // The call number in the title is the sum of the histogram bucket counters, not the
        // counter of the statistic.
        long totalValue = 0;
        for (HistogramStatistic<ProfileDataIdentifier, Long>.HistogramDataValue value : histogram.getHistogramDataValues())
        {
            totalValue += value.getCounter();
        }
        boolean profileInNanoSeconds = getProfileConfig().getPropertyAsBoolean("profile.profileInNanoSeconds", "false");
        String timeSort;
        if (profileInNanoSeconds)
        {
            timeSort = "ns";
        }
        else
        {
            timeSort = "ms";
        }
        String titleInfo = "call num:"+totalValue+", "+
                           "avg:"+format(statisticCounter.getAverage())+timeSort+", "+
                           "q25:"+format(histogram.getPercentil(25))+timeSort+", "+
                           "median:"+format(histogram.getMedian())+timeSort+", "+
                           "q75:"+format(histogram.getPercentil(75))+timeSort+", "+
                           "std dev:"+format(statisticCounter.getStandardDeviation())+timeSort+", "+
                           "min:"+format(Double.valueOf(statisticCounter.getMinValue()))+timeSort+", "+
                           "max:"+format(Double.valueOf(statisticCounter.getMaxValue()))+timeSort;
        writer.appendDetailTitle(histogram.getHistogramIdentifier().getProfileMarkerName(), titleInfo);
    }

    /**
     * Add a profile data histogram 
     * @param writer the writer to use
     * @param statisticCounter the main statistic with the information
     * @param histogram the histogram value to add
     */
    protected void addProfileDataHistogram(IProfileReportWriter writer, StatisticCounter statisticCounter, HistogramStatistic<ProfileDataIdentifier, Long> histogram)
    {
        addProfileDataHistogramTitel(writer, statisticCounter, histogram);
        // range of average +/- standard deviation
        double average = statisticCounter.getAverage();
        double stv = statisticCounter.getStandardDeviation();
        // The shown range is average plus or minus the standard deviation, floored. With average
        // 12.4 and standard deviation 5.1, from = floor(7.3) = 7 and to = floor(17.5) = 17. Only
        // the lower bound is clamped to 0.
        Long from = (long)Math.floor(average - stv);
        Long to = (long)Math.floor(average + stv);
        if (from < 0)
        {
            from = 0L;
        }

        long minValue = 0;
        long maxValue = 0;
        long totalValue = 0;
        for (HistogramStatistic<ProfileDataIdentifier, Long>.HistogramDataValue value : histogram.getHistogramDataValues())
        {
                   // Bounds are inclusive: a bucket equal to from or to counts as neither below
                   // nor above. Every bucket adds to totalValue.
                   if (value.getDataValueIdentifier() < from)
                   {
                       minValue += value.getCounter();
                   }
                   else
                   if (value.getDataValueIdentifier() > to)
                   {
                       maxValue += value.getCounter();
                   }
                   totalValue += value.getCounter();
        }

        // write values
        double percentFactor = (double)100 / totalValue;
        if (statisticCounter.getCounter() == 1)
        {
            // A single call writes just its one bucket, without the "<from" and ">to" rows. This
            // requires the histogram to hold at least one value.
            HistogramStatistic<ProfileDataIdentifier, Long>.HistogramDataValue value = histogram.getHistogramDataValues().get(0);
            writer.appendHistogramElement(value.getCounter(), prepare(""+value.getDataValueIdentifier()), percentFactor);
        }
        else
        {
            addProfileDataHistogram(writer, histogram, from, to, minValue, maxValue, percentFactor);
        }
        writer.newRow();
    }

    /**
     * Add a profile data histogram; values with a small share are merged into ranges
     * @param writer the writer to use
     * @param histogrammStatistic the main histogramm statistic
     * @param from the lower bound of the values to show
     * @param to the upper bound of the values to show
     * @param minValue the number of values below the lower bound
     * @param maxValue the number of values above the upper bound
     * @param percentFactor the factor to convert a counter into a percentage
     */
    @SuppressWarnings("boxing")
    protected void addProfileDataHistogram(IProfileReportWriter writer, HistogramStatistic<ProfileDataIdentifier, Long> histogrammStatistic, Long from, Long to, long minValue, long maxValue, double percentFactor)
    {
        // min value
        writer.appendHistogramElement(minValue, prepare("<" + from), percentFactor);

        Long fromIdentifier = null;
        Long lastIdentifier = null;
        Long fromCounter = null;
        // real values
        for (HistogramStatistic<ProfileDataIdentifier, Long>.HistogramDataValue value : histogrammStatistic.getHistogramDataValues())
        {
            // Buckets outside [from, to] were already counted into minValue or maxValue by the
            // caller and are skipped here.
            if (from <= value.getDataValueIdentifier() && value.getDataValueIdentifier() <= to)
            {
                // Buckets holding at most 1% of all calls (after flooring) are merged with the
                // following small buckets instead of getting their own row. With percentFactor
                // 0.5, a counter of 3 gives floor(1.5) = 1 and is merged, while a counter of 4
                // gives 2 and is written alone.
                int percentage = (int)Math.floor(percentFactor * value.getCounter());
                if (percentage <= 1)
                {
                    if (fromIdentifier == null)
                    {
                        fromIdentifier = value.getDataValueIdentifier();
                        lastIdentifier = value.getDataValueIdentifier();
                        fromCounter = value.getCounter();
                        continue;
                    }

                    // The pending range grows until its combined share passes 1%, then it is
                    // written with the current bucket as its end. Buckets 10, 11 and 12 with
                    // counters 2, 1 and 2 at factor 0.5 add up to 5 calls, floor(2.5) = 2, and
                    // give one row " 10..12".
                    lastIdentifier = value.getDataValueIdentifier();
                    fromCounter += value.getCounter();
                    percentage = (int)Math.floor(percentFactor * fromCounter);
                    if (percentage > 1)
                    {
                        writer.appendHistogramElement(fromCounter, prepare(" " + fromIdentifier + ".." + value.getDataValueIdentifier()), percentFactor);
                        fromIdentifier = null;
                        lastIdentifier = null;
                        fromCounter = null;
                    }
                }
                else
                {
                    // A pending range of small buckets is written before the larger bucket, so
                    // rows keep the iteration order of the histogram values.
                    if (fromIdentifier != null)
                    {
                        String identifier = "" + lastIdentifier;
                        if (fromIdentifier != lastIdentifier)
                        {
                            identifier = fromIdentifier + ".." + lastIdentifier;
                        }
                        writer.appendHistogramElement(fromCounter, prepare(" " + identifier), percentFactor);
                        fromIdentifier = null;
                        lastIdentifier = null;
                        fromCounter = null;
                    }
                    writer.appendHistogramElement(value.getCounter(), prepare(" " + value.getDataValueIdentifier()), percentFactor);
                }
            }
        }
        // Small buckets still pending when the loop ends are written here, before the ">to" row.
        if (fromIdentifier != null)
        {
            String identifier = "" + lastIdentifier;
            if (fromIdentifier != lastIdentifier)
            {
                identifier = fromIdentifier + ".." + lastIdentifier;
            }
            writer.appendHistogramElement(fromCounter, prepare(" " + identifier), percentFactor);
            fromIdentifier = null;
            lastIdentifier = null;
            fromCounter = null;
        }
        // max value
        writer.appendHistogramElement(maxValue, prepare(">" + to), percentFactor);
    }

    /**
     * Prepare the identifier for writing
     * @param identifier the identifier to write
     * @return the converted identifier
     */
    protected String prepare(String identifier)
    {
        // Appends the unit label, so "<7" becomes "<7ms", or "<7ns" when
        // profile.profileInNanoSeconds is true.
        boolean profileInNanoSeconds = getProfileConfig().getPropertyAsBoolean("profile.profileInNanoSeconds", "false");
        String timeSort;
        if (profileInNanoSeconds)
        {
            timeSort = "ns";
        }
        else
        {
            timeSort = "ms";
        }
        // append the time unit to the identifier
        StringBuilder buffer = new StringBuilder();
        buffer.append(identifier);
        buffer.append(timeSort);
        return buffer.toString();
    }

    /**
     * Get the title
     * @param c the configuration to use
     * @param name the name to use as title
     * @return the title
     */
    protected String getTitle(ProfileConfig c, String name)
    {
        // With the default prefix and the name "main", the title reads "Profile statistic: main".
        String title = c.getProperty("profile.statisticTitle", "Profile statistic:");
        title = title + " " + name;
        return title;
    }

    /**
     * Format the number
     * @param number the number to format
     * @return the formatted value
     */
    protected String format(Number number)
    {
        // A null number yields an empty string, so a missing value leaves its slot in the detail
        // title blank.
        if (number == null)
        {
            return "";
        }
        return getDecimalFormatter().format(number);
    }

    /**
     * Every format() call goes through this getter, so a subclass can override it to change the
     * number output.
     */
    protected DecimalFormat getDecimalFormatter()
    {
        return deciamalFormatter;
    }

    /**
     * Gets the profile config instance
     * @return the profile configuration
     */
    protected abstract ProfileConfig getProfileConfig();
    
}
