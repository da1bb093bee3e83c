package torvatra.util.profile.writer;

/**
 * Writes the elements of one profile report in an output format (used by {@link AbstractProfileWriter}). A report
 * consists of titles, information lines, tables (rows of header and value elements, ended by {@link #newRow()}) and
 * histograms.
 */
public interface IProfileReportWriter
{
    /**
     * Finish the report and release the output.
     */
    public void close();

    /**
     * @param title the report title
     */
    public void appendTitle(String title);

    /**
     * @param subTitle the title of a report section
     */
    public void appendSubTitle(String subTitle);

    /**
     * @param name the name of the information
     * @param value the value
     */
    public void appendInformation(String name, String value);

    /**
     * @param name the name of the information
     * @param value the value
     */
    public void appendInformation(String name, int value);

    /**
     * @param name the name of the information
     * @param value the value
     */
    public void appendInformation(String name, long value);

    /**
     * End the current row (an empty row if nothing was appended to it).
     */
    public void newRow();

    /**
     * @param name a header element of a value column
     * @param last true for the last element of the header row, which ends the row
     */
    public void appendTableHeaderElement(String name, boolean last);

    /**
     * @param name a header element of a name column
     * @param last true for the last element of the header row, which ends the row
     */
    public void appendTableHeaderNameElement(String name, boolean last);

    /**
     * @param indent the nesting level of the row
     * @param value the value
     * @param last true for the last element of the row
     */
    public void appendTableElement(int indent, long value, boolean last);

    /**
     * @param indent the nesting level of the row
     * @param value the value
     * @param last true for the last element of the row
     */
    public void appendTableElement(int indent, double value, boolean last);

    /**
     * @param indent the nesting level of the row
     * @param value the value, may be null
     * @param last true for the last element of the row
     */
    public void appendTableElement(int indent, Number value, boolean last);

    /**
     * @param indent the nesting level of the row
     * @param value the value (a name)
     * @param last true for the last element of the row
     */
    public void appendTableElement(int indent, String value, boolean last);

    /**
     * @param name the title of a histogram
     * @param information the summary of the histogram
     */
    public void appendDetailTitle(String name, String information);

    /**
     * @param counter the number of values in the histogram class
     * @param identifier the histogram class
     * @param percentFactor the factor that turns a counter into percent of all values
     */
    public void appendHistogramElement(long counter, String identifier, double percentFactor);
}
