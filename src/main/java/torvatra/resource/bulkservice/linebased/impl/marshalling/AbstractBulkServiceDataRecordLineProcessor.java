package torvatra.resource.bulkservice.linebased.impl.marshalling;

import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Locale;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineResourceInformation;
import torvatra.util.ByteArray;

/**
 * The settings shared by the line marshaller and unmarshaller: encoding, field separator, optional line and field delimiters,
 * timestamp format, Base64 for byte arrays, newline quoting and delimiter doubling, and the data structure of the lines.
 */
public abstract class AbstractBulkServiceDataRecordLineProcessor implements IBulkServiceDataRecordLineResourceInformation
{
    /** The encoding, <code>null</code> for the platform default. */
    private String encoding;

    /** The field separator. */
    private String dataSeparator;

    /** The start of a line, may be <code>null</code>. */
    private String startLine;

    /** The end of a line, may be <code>null</code>. */
    private String endLine;

    /** The start of a field, may be <code>null</code>. */
    private String startField;

    /** The end of a field, may be <code>null</code>. */
    private String endField;

    /** The timestamp format. */
    private String timeStampFormat;

    /** The locale of the timestamp format. */
    private Locale locale;

    /** The flag to convert byte arrays into Base64. */
    private boolean convertByteArrayIntoBase64;

    /** The flag to quote newlines. */
    private boolean quoteNewline;

    /** The flag to double delimiters inside fields. */
    private boolean doubleQuote;

    /** The data structure. */
    private IBulkServiceDataStructure bulkServiceDataStructure;

    /** The date format. */
    private DateFormat dateFormat;

    /** The decimal format. */
    private DecimalFormat decimalFormat;

    /**
     * Constructor.
     *
     * @param encoding the encoding, may be <code>null</code>
     * @param dataSeparator the field separator
     * @param startLine the start of a line, may be <code>null</code>
     * @param endLine the end of a line, may be <code>null</code>
     * @param startField the start of a field, may be <code>null</code>
     * @param endField the end of a field, may be <code>null</code>
     * @param timeStampFormat the timestamp format
     * @param locale the locale of the timestamp format
     * @param convertByteArrayIntoBase64 true to convert byte arrays into Base64
     * @param quoteNewline true to quote newlines inside fields
     * @param doubleQuote true to double the field delimiters inside fields
     */
    protected AbstractBulkServiceDataRecordLineProcessor(String encoding, String dataSeparator, String startLine, String endLine, String startField,
        String endField, String timeStampFormat, Locale locale, boolean convertByteArrayIntoBase64, boolean quoteNewline, boolean doubleQuote)
    {
        this.encoding = encoding;
        this.dataSeparator = dataSeparator;
        this.startLine = startLine;
        this.endLine = endLine;
        this.startField = startField;
        this.endField = endField;
        this.timeStampFormat = timeStampFormat;
        this.locale = locale;
        this.convertByteArrayIntoBase64 = convertByteArrayIntoBase64;
        this.quoteNewline = quoteNewline;
        this.doubleQuote = doubleQuote;
        // No constructor sets the data structure; it has to be set after construction.
        this.bulkServiceDataStructure = null;
        // One SimpleDateFormat serves the whole processor, so a processor must not be shared
        // between threads. A null timestamp format fails here with a NullPointerException, and an
        // invalid pattern with an IllegalArgumentException. A null locale means the default locale
        // at construction time.
        this.dateFormat = new SimpleDateFormat(timeStampFormat, locale == null ? Locale.getDefault() : locale);
        // The pattern gives up to 15 fraction digits and no trailing zeros. English symbols make
        // the decimal point '.' whatever the default locale. For example, 3.0 gives "3", 0.25
        // gives "0.25", and 1e-16 rounds to "0".
        this.decimalFormat = new DecimalFormat("0.###############", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        // Grouping is switched off explicitly, so 1234567 is written as "1234567" with no
        // separators.
        this.decimalFormat.setGroupingUsed(false);
    }

    /**
     * Constructor which takes the settings of another processor (not its data structure).
     *
     * @param processor the processor
     */
    protected AbstractBulkServiceDataRecordLineProcessor(AbstractBulkServiceDataRecordLineProcessor processor)
    {
        // Going through the main constructor gives the copy its own date and decimal format
        // instances, so the two processors share no formatter state. The copy's data structure
        // starts out null.
        this(processor.encoding, processor.dataSeparator, processor.startLine, processor.endLine, processor.startField, processor.endField,
            processor.timeStampFormat, processor.locale, processor.convertByteArrayIntoBase64, processor.quoteNewline, processor.doubleQuote);
    }

    /** {@inheritDoc} */
    @Override
    public String getEncoding()
    {
        return encoding;
    }

    /** {@inheritDoc} */
    @Override
    public String getDataSeparator()
    {
        return dataSeparator;
    }

    /** {@inheritDoc} */
    @Override
    public String getStartLine()
    {
        return startLine;
    }

    /** {@inheritDoc} */
    @Override
    public String getEndLine()
    {
        return endLine;
    }

    /**
     * Returns the start of a field.
     *
     * @return the start of a field or <code>null</code>
     */
    public String getStartField()
    {
        return startField;
    }

    /**
     * Returns the end of a field.
     *
     * @return the end of a field or <code>null</code>
     */
    public String getEndField()
    {
        return endField;
    }

    /**
     * Returns the format of timestamps (not thread-safe, like the processor).
     *
     * @return the date format
     */
    public DateFormat getDateFormat()
    {
        return dateFormat;
    }

    /**
     * Returns the format of decimal numbers: no grouping and '.' as decimal point, so they read back as Java numbers.
     *
     * @return the decimal format
     */
    public DecimalFormat getDecimalFormat()
    {
        return decimalFormat;
    }

    /**
     * Tells if byte arrays are converted into (or from) Base64.
     *
     * @return true for Base64
     */
    public boolean convertByteArrayIntoBase64()
    {
        return convertByteArrayIntoBase64;
    }

    /**
     * Tells if newlines inside fields are quoted (as the two characters \n and \r).
     *
     * @return true to quote newlines
     */
    public boolean quoteNewline()
    {
        return quoteNewline;
    }

    /**
     * Tells if field delimiters inside fields are doubled.
     *
     * @return true to double them
     */
    public boolean doubleQuote()
    {
        return doubleQuote;
    }

    /**
     * Returns the data structure of the lines.
     *
     * @return the data structure or <code>null</code>
     */
    public IBulkServiceDataStructure getBulkServiceDataStructure()
    {
        return bulkServiceDataStructure;
    }

    /**
     * Sets the data structure of the lines.
     *
     * @param bulkServiceDataStructure the data structure
     */
    public void setBulkServiceDataStructure(IBulkServiceDataStructure bulkServiceDataStructure)
    {
        this.bulkServiceDataStructure = bulkServiceDataStructure;
    }

    /**
     * Converts bytes into text with the encoding.
     *
     * @param data the bytes
     * @return the text or <code>null</code>
     */
    public String convertToString(ByteArray data)
    {
        if (data == null)
        {
            return null;
        }
        // The String constructor replaces bytes that are malformed in the charset rather than
        // failing.
        return new String(data.toBytes(), getCharset());
    }

    /**
     * Converts text into bytes with the encoding.
     *
     * @param data the text
     * @return the bytes
     */
    protected ByteArray convertToByteArray(String data)
    {
        // The text must not be null, unlike the input of convertToString.
        return new ByteArray(data.getBytes(getCharset()));
    }

    /**
     * Returns the charset of the encoding.
     *
     * @return the charset
     */
    private Charset getCharset()
    {
        // A null or blank encoding uses the platform default charset, so the same bytes may read
        // differently on different machines.
        if (encoding == null || encoding.trim().isEmpty())
        {
            return Charset.defaultCharset();
        }
        // An unknown or illegal encoding name throws at each conversion, not when the processor is
        // built.
        return Charset.forName(encoding);
    }
}
