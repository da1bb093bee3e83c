package torvatra.generator.dto.languagecontent.impl;

import java.io.File;

import torvatra.util.KeyValueHolder;
import torvatra.util.StringHelper;

/**
 * Implementation of the {@link AbstractLanguageFileContentImpl}.
 * 
 * Created content of a properties file in the form:<br>
 * 
 * <pre>
 * ##########################################################
 * #
 * # File         : fileName
 * # Date         : 01.01.1970
 * # Version      : 1.0
 * #
 * ##########################################################
 * key1 = value1
 * key2 = value2
 * ...
 * 
 * ##########################################################
 * # EOF
 * ##########################################################
 * </pre>
 */
public class LanguageFlatFileContentImpl extends AbstractLanguageFileContentImpl
{
    // column size
    private final static int COLUMN_WIDTH = 60;

    // here you can add more information to the header
    private int headerWidth = 14;

    // header line used (79x #)
    private String headerLine = StringHelper.prepareString(COLUMN_WIDTH + headerWidth + 5, '#').toString() + "\n";

    // empty header item
    private String emptyHeaderItem = "#\n";

    /**
     * Constructor
     * 
     * @param filename the filename to store
     * @param date the date to add to the file
     * @param version the version number to add to the file
     * @param validateSupport the validate support flag
     */
    public LanguageFlatFileContentImpl(String filename, String date, String version, boolean validateSupport)
    {
        // Header line width is 60 + 14 + 5 = 79 '#' characters, set when the fields are
        // initialised.
        super(filename, date, version, validateSupport);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getContent()
    {
        StringBuilder buffer = new StringBuilder();

        // create header
        buffer.append(createPropertiesFileHeader());

        // print content
        for (KeyValueHolder<String, String> k : getFileContent())
        {
            // Entries without a key, such as blank or comment lines, are written as the bare
            // value.
            if (k.getKey() != null)
            {
                buffer.append(k.getKey());
                buffer.append(" = ");
            }
            // A null value for a keyed entry prints as the text "null".
            buffer.append(k.getValue());
            buffer.append("\n");
        }

        // create footer
        buffer.append(createPropertiesFileFooter());

        return buffer.toString();
    }

    @Override
    public int hashCode()
    {
        return super.hashCode();
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        // The superclass already checks for null and for an exact class match, so the class check
        // below is never the deciding one.
        if (!super.equals(obj))
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        return true;
    }

    @Override
    public String toString()
    {
        return "LanguageFlatFileContent [" + super.toString() + "]";
    }

    /**
     * Creating a header for the file to store
     * 
     * @return the create header
     */
    protected String createPropertiesFileHeader()
    {
        StringBuilder out = new StringBuilder();

        out.append(this.headerLine);
        out.append(this.emptyHeaderItem);

        // Only the last path element goes in the header; a null filename makes the File
        // constructor throw.
        out.append(StringHelper.getFormatedHeaderData("# ", "File", headerWidth, new File(getFilename()).getName(), COLUMN_WIDTH, true, false, true));
        out.append(StringHelper.getFormatedHeaderData("# ", "Date", headerWidth, getDate(), COLUMN_WIDTH, true, false, true));
        // The version row is left out when the version is null or empty, while the date row is
        // always written.
        if ((getVersion() != null) && (!getVersion().isEmpty()))
        {
            out.append(StringHelper.getFormatedHeaderData("# ", "Version", headerWidth, getVersion(), COLUMN_WIDTH, true, false, true));
        }

        out.append(this.emptyHeaderItem);
        out.append(this.headerLine);

        return out.toString();
    }

    /**
     * Creating a footer for the file to store
     * 
     * @return the created footer
     */
    protected String createPropertiesFileFooter()
    {
        StringBuilder out = new StringBuilder();

        // The blank line separates the last entry from the closing banner.
        out.append("\n");
        out.append(this.headerLine);
        out.append("# EOF\n");
        out.append(this.headerLine);

        return out.toString();
    }

}
