package torvatra.resource.bulkservice.linebased.impl.marshalling;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataFieldDefinition;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.resource.bulkservice.linebased.IBulkServiceDataRecordLineMarshaller;
import torvatra.util.StringHelper;

/**
 * Builds a line from a record: start line, the fields (each between start and end field, as given by
 * {@link #createDataRow(long, int, IDataRecord, IDataField)}) joined by the separator, end line and newline. Without an end field
 * the start field closes a field as well.
 */
public abstract class AbstractBulkServiceDataRecordLineMarshaller extends AbstractBulkServiceDataRecordLineProcessor
    implements IBulkServiceDataRecordLineMarshaller<String>
{
    /** The newline. */
    private String newline;

    /**
     * Constructor.
     *
     * @param encoding the encoding, may be <code>null</code>
     * @param dataSeparator the field separator
     * @param startLine the start of a line, may be <code>null</code>
     * @param endLine the end of a line, may be <code>null</code>
     * @param startField the start of a field, may be <code>null</code>
     * @param endField the end of a field, may be <code>null</code>
     * @param newline the newline
     * @param timeStampFormat the timestamp format
     * @param locale the locale of the timestamp format
     * @param convertByteArrayIntoBase64 true to convert byte arrays into Base64
     * @param quoteNewline true to quote newlines inside fields
     * @param doubleQuote true to double the field delimiters inside fields
     */
    protected AbstractBulkServiceDataRecordLineMarshaller(String encoding, String dataSeparator, String startLine, String endLine,
        String startField, String endField, String newline, String timeStampFormat, Locale locale, boolean convertByteArrayIntoBase64,
        boolean quoteNewline, boolean doubleQuote)
    {
        super(encoding, dataSeparator, startLine, endLine, startField, endField, timeStampFormat, locale, convertByteArrayIntoBase64,
            quoteNewline, doubleQuote);
        this.newline = newline;
    }

    /**
     * Constructor which takes the settings of another processor.
     *
     * @param processor the processor
     * @param newline the newline
     */
    protected AbstractBulkServiceDataRecordLineMarshaller(AbstractBulkServiceDataRecordLineProcessor processor, String newline)
    {
        super(processor);
        this.newline = newline;
    }

    /**
     * Returns the newline.
     *
     * @return the newline
     */
    public String getNewline()
    {
        return newline;
    }

    /**
     * Returns the quoted newline: CR and LF written as the two characters \r and \n.
     *
     * @return the quoted newline
     */
    public String getQuotedNewline()
    {
        // For example, the newline "\r\n" becomes the four characters \r\n. The two replacements
        // cannot interfere, because neither inserted text holds a CR or LF.
        return StringHelper.replace(StringHelper.replace(newline, "\r", "\\r"), "\n", "\\n");
    }

    /** {@inheritDoc} */
    @Override
    public String marshallDataRecord(long totalRecords, IDataRecord dataRecord) throws BulkServiceDataRecordException
    {
        StringBuilder line = new StringBuilder();
        // A null or empty end field falls back to the start field, so a start field " gives
        // "value". If both are null the field has no delimiters.
        String endField = (getEndField() == null || getEndField().isEmpty()) ? getStartField() : getEndField();
        // Null line parts, delimiters and newline are skipped by append rather than written as
        // "null".
        append(line, getStartLine());
        List<IDataField> fieldList = dataRecord.getRecordFieldList();
        // A null field list still gives a line made of start line, end line and newline.
        for (int i = 0; fieldList != null && i < fieldList.size(); i++)
        {
            // The separator goes only between fields, never after the last one.
            if (i > 0)
            {
                append(line, getDataSeparator());
            }
            append(line, getStartField());
            // Any escaping of delimiters or newlines inside the value is left to createDataRow;
            // its text is appended as returned.
            line.append(createDataRow(dataRecord.getRecordNumber(), i, dataRecord, fieldList.get(i)));
            append(line, endField);
        }
        append(line, getEndLine());
        // The newline follows the end line. A null newline leaves the line unterminated.
        append(line, newline);
        return line.toString();
    }

    /** {@inheritDoc} */
    @Override
    public IDataRecord createHeaderLine()
    {
        IBulkServiceDataStructure structure = getBulkServiceDataStructure();
        // Without a data structure there are no field names, so there is no header line.
        if (structure == null)
        {
            return null;
        }
        List<IDataField> fieldList = new ArrayList<IDataField>();
        for (int i = 0; i < structure.getNumberOfDataFields(); i++)
        {
            String name = structure.getDataFieldDefinition(i).getFieldName();
            // Each header field is a nullable String field whose value is its own name, so it
            // marshals as text whatever the type of the data field.
            fieldList.add(new DataField(new DataFieldDefinition(name, true, String.class), name));
        }
        // The header record always has record number 0.
        return new DataRecord(0, fieldList);
    }

    /**
     * Converts a field into its text.
     *
     * @param recordNumber the record number
     * @param fieldNumber the field number (0-based)
     * @param dataRecord the record
     * @param dataField the field
     * @return the text
     * @throws BulkServiceDataRecordException if the field could not be converted
     */
    protected abstract String createDataRow(long recordNumber, int fieldNumber, IDataRecord dataRecord, IDataField dataField)
        throws BulkServiceDataRecordException;

    /**
     * Appends a text if it is not <code>null</code>.
     *
     * @param line the line
     * @param text the text
     */
    private static void append(StringBuilder line, String text)
    {
        if (text != null)
        {
            line.append(text);
        }
    }
}
