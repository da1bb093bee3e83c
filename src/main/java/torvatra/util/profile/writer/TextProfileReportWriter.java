package torvatra.util.profile.writer;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Locale;

/**
 * Writes a profile report as plain text: titles are underlined, the table columns have a fixed width, histograms are
 * drawn with bars of <code>#</code> (one per two percent).
 */
public class TextProfileReportWriter implements IProfileReportWriter
{
    /** The width of a value column. */
    private static final int COLUMN_WIDTH = 14;

    /** The indent of one nesting level. */
    private static final String INDENT = "  ";

    /** The output. */
    private final PrintWriter out;

    /** The current row. */
    private final StringBuilder row = new StringBuilder();

    /**
     * Constructor.
     * 
     * @param writer the output; it is closed by {@link #close()}
     */
    public TextProfileReportWriter(Writer writer)
    {
        // PrintWriter never throws on write failures; they only show up through checkError in
        // close.
        this.out = new PrintWriter(writer);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#close()
     */
    @Override
    public void close()
    {
        // A row without a last element is still pending; it is written here so it is not lost.
        if (row.length() > 0)
        {
            newRow();
        }
        out.close();
        // checkError after close covers every earlier write and the close itself, so any failure
        // of the report surfaces once, here.
        if (out.checkError())
        {
            throw new IllegalStateException("Could not write the profile report!");
        }
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendTitle(java.lang.String)
     */
    @Override
    public void appendTitle(String title)
    {
        appendUnderlinedLine(title, '=');
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendSubTitle(java.lang.String)
     */
    @Override
    public void appendSubTitle(String subTitle)
    {
        appendUnderlinedLine(subTitle, '-');
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendInformation(java.lang.String, java.lang.String)
     */
    @Override
    public void appendInformation(String name, String value)
    {
        appendLine(name + ": " + value);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendInformation(java.lang.String, int)
     */
    @Override
    public void appendInformation(String name, int value)
    {
        appendLine(name + ": " + value);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendInformation(java.lang.String, long)
     */
    @Override
    public void appendInformation(String name, long value)
    {
        appendLine(name + ": " + value);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#newRow()
     */
    @Override
    public void newRow()
    {
        out.println(row.toString());
        row.setLength(0);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendTableHeaderElement(java.lang.String, boolean)
     */
    @Override
    public void appendTableHeaderElement(String name, boolean last)
    {
        appendCell(pad(name), last);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendTableHeaderNameElement(java.lang.String, boolean)
     */
    @Override
    public void appendTableHeaderNameElement(String name, boolean last)
    {
        appendCell(name, last);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendTableElement(int, long, boolean)
     */
    @Override
    public void appendTableElement(int indent, long value, boolean last)
    {
        appendCell(pad(Long.toString(value)), false);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendTableElement(int, double, boolean)
     */
    @Override
    public void appendTableElement(int indent, double value, boolean last)
    {
        appendCell(pad(format(value)), false);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendTableElement(int, java.lang.Number, boolean)
     */
    @Override
    public void appendTableElement(int indent, Number value, boolean last)
    {
        // Null is shown as "-", Double and Float get one fraction digit, and any other Number uses
        // its own toString.
        String text;
        if (value == null)
        {
            text = "-";
        }
        else if (value instanceof Double || value instanceof Float)
        {
            text = format(value.doubleValue());
        }
        else
        {
            text = value.toString();
        }
        appendCell(pad(text), false);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendTableElement(int, java.lang.String, boolean)
     */
    @Override
    public void appendTableElement(int indent, String value, boolean last)
    {
        StringBuilder text = new StringBuilder();
        // Each nesting level adds two spaces. An indent of 0 or less adds none, and the name cell
        // is not padded.
        for (int i = 0; i < indent; i++)
        {
            text.append(INDENT);
        }
        text.append(value);
        appendCell(text.toString(), false);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendDetailTitle(java.lang.String, java.lang.String)
     */
    @Override
    public void appendDetailTitle(String name, String information)
    {
        appendLine(name);
        appendLine(INDENT + information);
    }

    /**
     * @see torvatra.util.profile.writer.IProfileReportWriter#appendHistogramElement(long, java.lang.String, double)
     */
    @Override
    public void appendHistogramElement(long counter, String identifier, double percentFactor)
    {
        // percentFactor turns a count into percent, e.g. 25 values with factor 0.5 give 12.5%, and
        // round(12.5 / 2) = 6 '#'.
        double percent = counter * percentFactor;
        StringBuilder bar = new StringBuilder();
        for (int i = 0; i < Math.round(percent / 2); i++)
        {
            bar.append('#');
        }
        // Locale.ROOT keeps '.' as the decimal separator whatever the default locale is.
        appendLine(String.format(Locale.ROOT, "%s%-20s %10d %6.1f%% %s", INDENT, identifier, counter, percent, bar));
    }

    /**
     * Append a cell to the current row; a last cell ends the row.
     * 
     * @param text the cell text
     * @param last true to end the row
     */
    private void appendCell(String text, boolean last)
    {
        // Cells are separated by one space, with none before the first cell of a row.
        if (row.length() > 0)
        {
            row.append(' ');
        }
        row.append(text);
        if (last)
        {
            newRow();
        }
    }

    /**
     * Write a line of its own (after the current row, if any).
     * 
     * @param line the line
     */
    private void appendLine(String line)
    {
        // A pending table row is finished first so the line does not run into it.
        if (row.length() > 0)
        {
            newRow();
        }
        out.println(line);
    }

    /**
     * Write an underlined line.
     * 
     * @param line the line
     * @param underline the underline character
     */
    private void appendUnderlinedLine(String line, char underline)
    {
        appendLine(line);
        StringBuilder buffer = new StringBuilder();
        // The underline has as many characters as the title.
        for (int i = 0; i < line.length(); i++)
        {
            buffer.append(underline);
        }
        out.println(buffer.toString());
    }

    /**
     * @param text a cell text
     * @return the text right aligned in a value column
     */
    private static String pad(String text)
    {
        // For example, "42" becomes 12 spaces followed by "42". Text longer than 14 characters is
        // not cut, so it shifts the rest of the row.
        return String.format(Locale.ROOT, "%" + COLUMN_WIDTH + "s", text);
    }

    /**
     * @param value a value
     * @return the value with one fraction digit
     */
    private static String format(double value)
    {
        // Locale.ROOT keeps '.' as separator, e.g. 3.14159 gives "3.1".
        return String.format(Locale.ROOT, "%.1f", value);
    }
}
