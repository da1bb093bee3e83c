package torvatra.resource.bulkservice.linebased.impl.marshalling;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import torvatra.io.bulkservice.IBulkServiceDataStructure;
import torvatra.io.bulkservice.IDataField;
import torvatra.io.bulkservice.IDataFieldDefinition;
import torvatra.io.bulkservice.IDataRecord;
import torvatra.io.bulkservice.IFailedDataRecord;
import torvatra.io.bulkservice.dto.DataField;
import torvatra.io.bulkservice.dto.DataRecord;
import torvatra.io.bulkservice.dto.FailedDataRecord;
import torvatra.io.bulkservice.exception.BulkServiceDataFieldException;
import torvatra.io.bulkservice.exception.BulkServiceDataRecordException;
import torvatra.util.ByteArray;

/**
 * Splits a line into its fields and converts them with {@link #convertData(int, ByteArray, IDataFieldDefinition)}, by the field
 * definition of the same position in the data structure. The start and end line are removed; a field which begins with the start
 * field delimiter ends at the next end field delimiter which is not doubled (the separator inside it is no separator), the
 * delimiters are removed and doubled delimiters are left for the conversion.<br>
 * A field which cannot be converted fails the record: the {@link BulkServiceDataRecordException} holds the record with the raw text
 * of all fields.
 */
public abstract class AbstractBulkServiceDataRecordLineUnmarshaller extends AbstractBulkServiceDataRecordLineProcessor
{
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
     * @param convertByteArrayIntoBase64 true to decode byte arrays from Base64
     * @param quoteNewline true to turn quoted newlines back into newlines
     * @param doubleQuote true to turn doubled field delimiters back into single ones
     */
    protected AbstractBulkServiceDataRecordLineUnmarshaller(String encoding, String dataSeparator, String startLine, String endLine,
        String startField, String endField, String timeStampFormat, Locale locale, boolean convertByteArrayIntoBase64, boolean quoteNewline,
        boolean doubleQuote)
    {
        super(encoding, dataSeparator, startLine, endLine, startField, endField, timeStampFormat, locale, convertByteArrayIntoBase64,
            quoteNewline, doubleQuote);
    }

    /**
     * Constructor which takes the settings of another processor.
     *
     * @param processor the processor
     */
    protected AbstractBulkServiceDataRecordLineUnmarshaller(AbstractBulkServiceDataRecordLineProcessor processor)
    {
        super(processor);
    }

    /**
     * Turns a line into a record.
     *
     * @param totalRecords the record number
     * @param data the line
     * @return the record
     * @throws BulkServiceDataRecordException if a field could not be converted
     */
    public IDataRecord unmarshallDataRecord(long totalRecords, ByteArray data) throws BulkServiceDataRecordException
    {
        // The line must not be null. convertToString passes null through, and split would then
        // fail on it.
        List<String> rawFieldList = split(convertToString(data));
        IBulkServiceDataStructure structure = getBulkServiceDataStructure();
        // The record gets as many fields as the longer of line and data structure. For example, a
        // structure of 4 fields and the line "a;b" give fields 2 and 3 a null raw text, so
        // convertData decides whether they may be missing.
        int count = rawFieldList.size();
        if (structure != null && structure.getNumberOfDataFields() > count)
        {
            count = structure.getNumberOfDataFields();
        }
        List<IDataField> fieldList = new ArrayList<IDataField>(count);
        for (int i = 0; i < count; i++)
        {
            IDataFieldDefinition definition = (structure == null) ? null : structure.getDataFieldDefinition(i);
            // The raw text is encoded back into bytes with the same charset for convertData.
            ByteArray rawField = (i < rawFieldList.size()) ? convertToByteArray(rawFieldList.get(i)) : null;
            try
            {
                fieldList.add(convertData(i, rawField, definition));
            }
            catch (BulkServiceDataFieldException e)
            {
                // The failed record is rebuilt from the raw text of every field on the line, not
                // from the fields converted so far. Fields are named by their definition, else by
                // position.
                List<IDataField> rawRecord = new ArrayList<IDataField>(rawFieldList.size());
                for (int j = 0; j < rawFieldList.size(); j++)
                {
                    IDataFieldDefinition def = (structure == null) ? null : structure.getDataFieldDefinition(j);
                    String name = (def == null) ? ("" + j) : def.getFieldName();
                    rawRecord.add(new DataField(name, rawFieldList.get(j), -1L, -1L, -1L, true));
                }
                // The failing field and its number come from the field exception, not from this
                // loop.
                throw new BulkServiceDataRecordException(e.getMessage(), e, new FailedDataRecord(new Date(), null, null,
                    new DataRecord(totalRecords, rawRecord), e.getFieldNumner(), e.getFailedDataField(),
                    IFailedDataRecord.DataRecordFailureStatus.UNMARSHALLING, e.getMessage()));
            }
        }
        return new DataRecord(totalRecords, fieldList);
    }

    /**
     * Splits a line into the raw text of its fields.
     *
     * @param text the line
     * @return the raw fields
     */
    protected List<String> split(String text)
    {
        String line = text;
        // The start and end line are each removed once, and only if present. A line without them
        // is split as it is.
        if (getStartLine() != null && !getStartLine().isEmpty() && line.startsWith(getStartLine()))
        {
            line = line.substring(getStartLine().length());
        }
        if (getEndLine() != null && !getEndLine().isEmpty() && line.endsWith(getEndLine()))
        {
            line = line.substring(0, line.length() - getEndLine().length());
        }
        String separator = getDataSeparator();
        // An empty start field counts as none, so no field is read as quoted.
        String open = (getStartField() == null || getStartField().isEmpty()) ? null : getStartField();
        // Without an end field, the start field also closes a field.
        String close = (getEndField() == null || getEndField().isEmpty()) ? open : getEndField();
        List<String> result = new ArrayList<String>();
        int pos = 0;
        while (true)
        {
            // A field is quoted only if the delimiter stands right at its beginning. A delimiter
            // later in the field is plain text.
            if (open != null && line.startsWith(open, pos))
            {
                pos += open.length();
                StringBuilder field = new StringBuilder();
                while (true)
                {
                    int idx = line.indexOf(close, pos);
                    // Without a closing delimiter the rest of the line is one field, separators
                    // included, and it is the last field.
                    if (idx < 0)
                    {
                        field.append(line.substring(pos));
                        pos = line.length();
                        break;
                    }
                    // With doubling, a doubled delimiter is kept in full and the search goes on
                    // after it. For example, "a""b" gives the raw field a""b, and the pairs are
                    // left for the conversion.
                    if (doubleQuote() && line.startsWith(close, idx + close.length()))
                    {
                        field.append(line, pos, idx + 2 * close.length());
                        pos = idx + 2 * close.length();
                        continue;
                    }
                    field.append(line, pos, idx);
                    pos = idx + close.length();
                    break;
                }
                result.add(field.toString());
                // Text between the closing delimiter and the next separator is dropped. For
                // example, "a"x;b gives a and b.
                int idx = line.indexOf(separator, pos);
                if (idx < 0)
                {
                    // A quoted last field ends the line; no empty field follows it.
                    break;
                }
                pos = idx + separator.length();
            }
            else
            {
                // The separator must not be empty, or indexOf would return pos and the loop would
                // never advance.
                int idx = line.indexOf(separator, pos);
                if (idx < 0)
                {
                    // The part after the last separator is a field even when empty. So "a;" gives
                    // a and an empty field, and an empty line gives one empty field.
                    result.add(line.substring(pos));
                    break;
                }
                result.add(line.substring(pos, idx));
                pos = idx + separator.length();
            }
        }
        return result;
    }

    /**
     * Converts the raw text of a field into a field.
     *
     * @param fieldNumber the field number (0-based)
     * @param dataField the raw text, <code>null</code> if the line has no such field
     * @param fieldDefinition the field definition, <code>null</code> if the data structure has none
     * @return the field
     * @throws BulkServiceDataFieldException if the field could not be converted
     */
    protected abstract IDataField convertData(int fieldNumber, ByteArray dataField, IDataFieldDefinition fieldDefinition)
        throws BulkServiceDataFieldException;
}
